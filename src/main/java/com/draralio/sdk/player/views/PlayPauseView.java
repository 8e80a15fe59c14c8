/*
 * Inflates the play/pause layout and sends MSG_PLAY_PAUSE or MSG_FULL_SCREEN for its two buttons.
 * The player state drives the button icon through setPlayState, and setData copies the video's
 * title into the title view.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

/**
 * 播放器View播放暂停: the play/pause button, the full-screen button and the title
 * (shown by the small style).
 */
public class PlayPauseView extends AbstractPlayView implements View.OnClickListener {
    private ImageView mPlayPause;
    private TextView mTitle;

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_play_pause, parent);
        mPlayPause = parent.findViewById(R.id.play_pause);
        mTitle = parent.findViewById(R.id.play_title);
        mPlayPause.setOnClickListener(this);
        parent.findViewById(R.id.play_full_screen).setOnClickListener(this);
        return parent.findViewById(R.id.player_play_pause_ctrl_layout);
    }

    /**
     * 2 playing: the button pauses; 3 paused: the button plays.
     */
    public void setPlayState(int state) {
        // Any state but 2 shows the play icon, for example 3 paused or 6 complete.
        mPlayPause.setImageResource(state == 2 ? R.drawable.yl_mp_ic_pause : R.drawable.yl_mp_ic_play);
    }

    @Override
    public void setData(PlayData data) {
        // The inherited data is stored first, even when the title cannot be set.
        super.setData(data);
        // setData may come before initViews has found the title view, or with null data; in that
        // case the title is left as it was.
        if (mTitle != null && data != null) {
            mTitle.setText(data.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause) {
            sendMessage(IMessageController.MSG_PLAY_PAUSE);
        } else if (v.getId() == R.id.play_full_screen) {
            sendMessage(IMessageController.MSG_FULL_SCREEN);
        }
    }

    @Override
    public void reset() {
    }
}
