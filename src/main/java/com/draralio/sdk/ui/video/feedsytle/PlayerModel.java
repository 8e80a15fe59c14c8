/*
 * Manages one inline PlayerView inside a feed row. play hides the row's cover layout, shows the
 * container and adds a new PlayerView to it. release restores the cover, releases the player and
 * empties the container. It remembers the last video id so the fragment can tell whether a row
 * leaving the screen holds the video being played.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;

public class PlayerModel {

    private final ViewGroup mViewStub;
    private final ViewGroup mPlayerContainer;
    private PlayerView mPlayerView;
    private final Context mContext;
    private String mVideoId;

    private MediaInfo mLastMediaInfo;

    /**
     * player receives the PlayerView. viewStub is the cover layout swapped with it, and play and
     * release use it without a null check.
     */
    public PlayerModel(ViewGroup player, ViewGroup viewStub) {
        if (player == null) {
            throw new RuntimeException("player must have a container");
        }

        mPlayerContainer = player;
        mViewStub = viewStub;

        mContext = mPlayerContainer.getContext();
    }

    public void play(MediaInfo mediaInfo, UserCallback userCallback) {
        if (mediaInfo == null) return;

        mViewStub.setVisibility(View.GONE);
        mPlayerContainer.setVisibility(View.VISIBLE);

        mLastMediaInfo = mediaInfo;

        // Each call adds a new PlayerView without removing an earlier one, so the fragment
        // releases the old model before it builds and plays a new one.
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(userCallback);
        mPlayerView.setControllerStyle(3);
        mPlayerContainer.addView(mPlayerView);
        mPlayerView.play(mediaInfo);
        mVideoId = mediaInfo.getVideo_id();
    }

    public void pause() {
        if (mPlayerView != null) mPlayerView.pause();
    }

    public void resume() {
        if (mPlayerView != null) mPlayerView.resume();
    }

    public void release() {
        mViewStub.setVisibility(View.VISIBLE);


        if (mPlayerView != null) {
            mPlayerView.release();
        }

        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);
    }

    public boolean isPlaying(){
        return mPlayerView.isPlaying();
    }

    /**
     * Compares with the id saved by play; TextUtils.equals counts two nulls as equal.
     */
    public boolean checkPlaying(String videoId){
        return TextUtils.equals(mVideoId, videoId);
    }


    public boolean canBack() {
        return mPlayerView != null && mPlayerView.canBack();
    }

}
