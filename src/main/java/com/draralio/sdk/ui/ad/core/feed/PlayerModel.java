/*
 * Swaps a cover layout for a newly created PlayerView inside a required container and keeps that
 * view, so that pause, resume, release and canBack can forward to it. Before play runs, the
 * forwarding methods do nothing and canBack returns true. checkPlaying compares against the ad pos
 * stored by play.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.ui.ad.entity.AdEntity;

public class PlayerModel {

    private final ViewGroup mPlayerContainer;
    private final ViewGroup mViewStub;
    private final Context mContext;

    private String mVideoId;
    private PlayerView mPlayerView;

    /**
     * Only the container is checked; play and release dereference viewStub without a null check.
     */
    public PlayerModel(ViewGroup playerContainer, ViewGroup viewStub) {
        if (playerContainer == null) {
            throw new RuntimeException("player must have a container");
        }
        mPlayerContainer = playerContainer;//recyclerView的item
        mViewStub = viewStub;//封面和标题的layout
        mContext = mPlayerContainer.getContext();
    }


    public void play(AdEntity model, final UserCallback adCallbackWrapper) {
        if (model == null) return;

        //封面隐藏 播放view显示
        mViewStub.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);

        // Each call creates a new PlayerView and adds it without removing existing children; only
        // release empties the container.
        mPlayerView = new PlayerView(mContext);

        mPlayerView.addUserCallback(adCallbackWrapper);
        mPlayerView.setControllerStyle(4);
        mPlayerContainer.addView(mPlayerView);
        // The ad's video goes by its ad pos, as in the PlayData of PlayerAdModel.
        mVideoId = model.getAdPos();
    }

    public void pause() {
        if (mPlayerView != null) mPlayerView.pause();
    }

    public void resume() {
        if (mPlayerView != null) mPlayerView.resume();
    }

    public void release() {
        // Returns early when there is no player, or when its release() returns false, leaving the
        // cover hidden. Only a successful release restores the cover and empties and hides the
        // container.
        if (mPlayerView != null ? !mPlayerView.release() : true) return;
        mViewStub.setVisibility(View.VISIBLE);
        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);
    }


    /**
     * TextUtils.equals treats two nulls as equal, so checkPlaying(null) is true before any play.
     */
    public boolean checkPlaying(String videoId) {
        return TextUtils.equals(mVideoId, videoId);
    }

    public boolean canBack() {
        return mPlayerView == null ? true : mPlayerView.canBack();
    }
}
