/*
 * Inflates the done-with-share layout into the parent and returns its root as this view. Its
 * replay and share buttons send MSG_REPLAY and MSG_SHARE through the inherited sendMessage.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.message.IMessageController;

/**
 * 播放器View播放完成: replay and share.
 */
public class PlayDoneShareView extends AbstractPlayView implements View.OnClickListener {
    private View mShare;

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_done_share, parent);
        parent.findViewById(R.id.done_share_replay).setOnClickListener(this);
        // Kept so setShareVisibility can hide it later; the replay button needs no field.
        mShare = parent.findViewById(R.id.done_share);
        mShare.setOnClickListener(this);
        return parent.findViewById(R.id.player_done_share_ctrl_layout);
    }

    /**
     * Works only after initViews has set mShare; GONE also frees the button's space in the layout.
     */
    public void setShareVisibility(boolean visible) {
        mShare.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done_share_replay) {
            sendMessage(IMessageController.MSG_REPLAY);
        } else if (v.getId() == R.id.done_share) {
            sendMessage(IMessageController.MSG_SHARE);
        }
    }

    @Override
    public void reset() {
    }
}
