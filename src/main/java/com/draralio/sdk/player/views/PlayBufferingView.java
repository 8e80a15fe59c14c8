/*
 * Buffering overlay that adds no behaviour to the base class: it inflates its layout into the
 * parent and returns the buffering sub-layout for show and hide to toggle.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;

/**
 * 播放器View缓冲
 */

public class PlayBufferingView extends AbstractPlayView {

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The result of inflate is the parent itself, so it is ignored and the sub-layout is found
        // through parent.
        inflater.inflate(R.layout.yl_mp_layout_control_view_buffering, parent);
        return parent.findViewById(R.id.player_buffering_ctrl_layout);
    }

    /**
     * 重置
     */
    @Override
    public void reset() {

    }
}
