/*
 * Shows the replay button and up to two related videos once playback has finished. Each time show
 * runs, it fills the two text views from the relate listener and stores each PlayData as that
 * view's tag. onClick then sends the tag with MSG_RELATE, or sends MSG_REPLAY for the replay
 * button.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

import java.util.List;

/**
 * 播放器View播放完成: replay, and the first two related videos.
 */
public class PlayDoneView extends AbstractPlayView implements View.OnClickListener {
    /**
     * Fixed at two, which caps how many related videos appear whatever getRelate returns.
     */
    private final TextView[] mRelateViews = new TextView[2];
    /**
     * Read on each show, so a listener set later still takes effect the next time the view
     * appears.
     */
    private IBusiness.RelateListener mRelateListener;

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_done, parent);
        parent.findViewById(R.id.done_replay).setOnClickListener(this);
        mRelateViews[0] = parent.findViewById(R.id.done_relate_1);
        mRelateViews[1] = parent.findViewById(R.id.done_relate_2);
        for (TextView view : mRelateViews) {
            view.setOnClickListener(this);
        }
        return parent.findViewById(R.id.player_done_ctrl_layout);
    }

    public void setRelateListener(IBusiness.RelateListener listener) {
        mRelateListener = listener;
    }

    /**
     * Fills the related videos each time it shows.
     */
    @Override
    public void show() {
        List<PlayData> relate = mRelateListener == null ? null : mRelateListener.getRelate();
        for (int i = 0; i < mRelateViews.length; i++) {
            // Example: with one related video, slot 0 shows its title while slot 1 gets a null tag
            // and is hidden; with no listener or a null list, both slots are hidden.
            PlayData data = relate != null && i < relate.size() ? relate.get(i) : null;
            mRelateViews[i].setTag(data);
            mRelateViews[i].setText(data == null ? null : data.getTitle());
            mRelateViews[i].setVisibility(data == null ? View.GONE : View.VISIBLE);
        }
        // Slots are filled before the inherited show runs.
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done_replay) {
            sendMessage(IMessageController.MSG_REPLAY);
        } else if (v.getTag() instanceof PlayData) {
            sendMessage(IMessageController.MSG_RELATE, (PlayData) v.getTag());
        }
    }

    @Override
    public void reset() {
    }
}
