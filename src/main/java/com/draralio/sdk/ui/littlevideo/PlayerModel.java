/*
 * Owns at most one PlayerView at a time inside a given container. Each play call releases the old
 * player, empties the container, creates a fresh view, adds it and starts short-video playback.
 * The mobile listener is stored and applied to both the current and later players. pause, resume
 * and setNeedPlay do nothing before the first play, while replay needs an earlier play.
 */
package com.draralio.sdk.ui.littlevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.PlayerView;

public class PlayerModel{
    private final Context mContext;
    private final ViewGroup mPlayerContainer;
    private final ViewGroup mViewStub;

    private MediaInfo mLastMediaInfo;

    private PlayerView mPlayerView;
    /**
     * Kept so that a player created later in play also gets the listener.
     */
    PlayerView.OnMobileListener onMobileListener;

    public PlayerModel(ViewGroup playerContainer, ViewGroup viewStubContainer) {
        if (playerContainer == null) throw new RuntimeException("player must have a container");

        this.mPlayerContainer = playerContainer;
        this.mViewStub = viewStubContainer;
        mContext = mPlayerContainer.getContext();
    }

    public MediaInfo getmLastMediaInfo() {
        return mLastMediaInfo;
    }

    public void setOnMobileListener(PlayerView.OnMobileListener onMobileListener) {
        this.onMobileListener = onMobileListener;
        if (mPlayerView != null) mPlayerView.setOnMobileListener(onMobileListener);
    }

    public String play(MediaInfo mediaInfo, LittleVideoFragment.InnerUserCallback callback) {

        // A null item returns an empty string and leaves the current player running.
        if (mediaInfo == null) return "";

        // Releasing first keeps exactly one PlayerView in the container.
        release();

        mLastMediaInfo = mediaInfo;

        mPlayerView = new PlayerView(mContext);
        if (onMobileListener != null)
            mPlayerView.setOnMobileListener(onMobileListener);

        mPlayerView.addUserCallback(callback);
        mPlayerView.setControllerStyle(1);
        mPlayerContainer.addView(mPlayerView);

        return mPlayerView.playShortVideo(mLastMediaInfo, true, false);
    }

    public void pause() {
        if (mPlayerView != null) {
            FSLogcat.e("LittleVideoFragment", "pause player2");
            mPlayerView.setNeedPlay(false);
            mPlayerView.pause();
        }
    }

    /**
     * @return true: playContinue false: videoCompleted or no player
     */
    public boolean resume() {
        // Returns false when there is no player or when the controller reports the completed
        // state, so the caller can tell completion apart from a resume.
        if (mPlayerView != null) {
            // state 8: playback completed
            if(mPlayerView.getPlayerController() != null && mPlayerView.getPlayerController().getCurrentState() == 8) return false;
            mPlayerView.resume();
            return true;
        }
        return false;
    }

    public void release() {
        // Makes the second container visible again on every release, including the release done
        // inside play.
        mViewStub.setVisibility(View.VISIBLE);
        if (mPlayerView != null) {
            mPlayerView.release();
        }
        // Removes every child of the container, including the released player view.
        mPlayerContainer.removeAllViews();
    }

    public boolean isPlaying() {
        if (mPlayerView == null) return false;
        return mPlayerView.isPlaying();
    }

    public void replay() {
        // Uses mPlayerView without a null check, so play must have been called first.
        mPlayerView.playShortVideo(mLastMediaInfo, true, true);
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    public void setNeedPlay(boolean isNeedChange) {
        if (mPlayerView != null) mPlayerView.setNeedPlay(isNeedChange);
    }
}
