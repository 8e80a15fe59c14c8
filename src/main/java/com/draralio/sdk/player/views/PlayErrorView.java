/*
 * Inflates the error layout into the parent and returns its root; the retry button is the only
 * click it handles.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.message.IMessageController;

/**
 * 播放器View播放错误: retry plays the video again.
 */
public class PlayErrorView extends AbstractPlayView implements View.OnClickListener {

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_error, parent);
        parent.findViewById(R.id.error_retry).setOnClickListener(this);
        return parent.findViewById(R.id.player_error_ctrl_layout);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_retry) {
            // Same message as the done views' replay button, so retry and replay reach the
            // controller the same way.
            sendMessage(IMessageController.MSG_REPLAY);
        }
    }

    @Override
    public void reset() {
    }
}
