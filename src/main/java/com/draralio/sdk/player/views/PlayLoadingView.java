/*
 * Inflates the loading layout into the parent and returns its root as this view; it handles no
 * clicks and keeps no state.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;

/**
 * 播放器View加载中
 */
public class PlayLoadingView extends AbstractPlayView {

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater.from(mContext).inflate(R.layout.yl_mp_layout_control_view_loading, parent);
        return parent.findViewById(R.id.player_loading_ctrl_layout);
    }

    @Override
    public void reset() {
    }
}
