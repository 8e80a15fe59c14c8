/*
 * Runs one inline video player inside a container view that trades places with a placeholder view.
 * play() releases any earlier player, hides the placeholder, shows the container, builds a fresh
 * PlayerView with the callback, adds it and starts playback. The other controls forward to the
 * current PlayerView when there is one.
 */
package com.draralio.sdk.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;

public class PlayerModel {
    private final Context mContext;

    private final ViewGroup mPlayerContainer;
    private final ViewGroup mViewStub;

    private PlayerView mPlayerView;
    private MediaInfo mLastMediaInfo;
    private String mVideoId;

    public PlayerModel(ViewGroup playerContainer, ViewGroup viewStub) {
        // The container supplies the Context for every PlayerView, so a null container is rejected
        // at once.
        if (playerContainer == null) throw new RuntimeException("player must have a container");
        mPlayerContainer = playerContainer;
        mViewStub = viewStub;
        mContext = mPlayerContainer.getContext();
    }

    public void play(MediaInfo mediaInfo, UserCallback callback) {
        if (mediaInfo == null) return;
        // Releasing first clears the earlier player out of the container before the new one is
        // added, but only when that release succeeds.
        release();
        mViewStub.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);
        mLastMediaInfo = mediaInfo;
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(callback);
        mPlayerView.setControllerStyle(4);
        mPlayerContainer.addView(mPlayerView);
        mPlayerView.play(mLastMediaInfo);
        mVideoId = mediaInfo.getVideo_id();
    }

    public void addUserCallBack(UserCallback callback) {
        if (mPlayerView != null) {
            mPlayerView.addUserCallback(callback);
        }
    }

    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
    }

    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    public void release() {
        // If there is no player, or its release returns false, the placeholder and container stay
        // as they are.
        if (mPlayerView == null ? true : !mPlayerView.release()) return;
        mViewStub.setVisibility(View.VISIBLE);
        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);
    }

    public boolean isPlaying() {
        return mPlayerView != null && mPlayerView.isPlaying();
    }

    /**
     * release() does not clear mVideoId, so this matches the last video started, whether or not it
     * is still playing.
     */
    public boolean checkPlaying(String videoId) {
        return TextUtils.equals(mVideoId, videoId);
    }

    public boolean canBack() {
        if (mPlayerView == null) return true;
        return mPlayerView.canBack();
    }

    /**
     * 使用该方法时，务必要密切注意生命周期
     */
    public PlayerView getPlayerView() {
        // Null before the first play(); after release() it still returns the released view.
        return mPlayerView;
    }
}
