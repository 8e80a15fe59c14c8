/*
 * Wraps one PlayerView per ad play. play checks the ad's first material for a video, releases any
 * earlier player, adds a new one to the container and starts it directly with an ad PlayData. The
 * single userCallback then turns numeric player events into OnPlayerListener calls and image
 * visibility changes. The container, image and listener persist across plays; the player reference
 * is the state that pause, resume and release act on, and each of them does nothing when no player
 * exists.
 */
package com.draralio.sdk.ui.ad.ylad.engine.player;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an ad's video (its first material) in the given container with the SDK player in its ad
 * style, and passes the play events on. The optional image covers the player until the video
 * plays and again after it ends or fails.
 */
public class AdPlayerEngine {
    private static final String TAG = "AdPlayerEngine";
    private final ViewGroup container;
    private final View image;
    private PlayerView playerView;
    /**
     * The ad of the current play. Events are dropped while it is null, that is, before the first
     * play.
     */
    private AdEntity adEntity;
    private OnPlayerListener listener;
    /**
     * The player's data of the last event, null before the first.
     */
    public PlayData data;

    private final UserCallback userCallback = new UserCallback() {
        @Override
        public boolean event(int event, PlayData playData, int msg) {
            // Events before the first play, or without data, are ignored and do not update data.
            if (playData == null || adEntity == null) return false;
            data = playData;
            // Codes not listed here only refresh data. The listener may be null and is checked on
            // each call, so it can be set after play starts.
            switch (event) {
                case 1: // prepared
                    if (listener != null) listener.onPrepared(adEntity, playData);
                    break;
                case 2: // playing
                    showImage(false);
                    break;
                case 3: // paused
                    if (listener != null) listener.onPause(adEntity, playData);
                    break;
                case 12: // resumed
                    if (listener != null) listener.onResume(adEntity, playData);
                    break;
                case 11: // position
                    if (listener != null) listener.onTimePosition(adEntity, playData);
                    break;
                case 6: // complete
                    showImage(true);
                    if (listener != null) listener.onComplete(adEntity, playData);
                    break;
                case 8: // error
                    showImage(true);
                    if (listener != null) listener.onError(adEntity, playData);
                    break;
            }
            return false;
        }
    };

    public AdPlayerEngine(ViewGroup container, View image) {
        this.container = container;
        this.image = image;
    }

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the ad's video in a new player added to the container (with params when given).
     */
    public void play(AdEntity entity, boolean mute, ViewGroup.LayoutParams params) {
        if (entity == null || entity.getMaterials() == null || entity.getMaterials().isEmpty()
                || TextUtils.isEmpty(entity.getMaterials().get(0).getVideo())) {
            FSLogcat.e(TAG, "ad has no video, play ignored");
            return;
        }
        // Releasing first keeps at most one player in the container; replaying the same ad builds
        // a fresh player.
        release();
        adEntity = entity;
        playerView = new PlayerView(container.getContext());
        // The callback is registered before playDirect, so the first events already reach it.
        playerView.addUserCallback(userCallback);
        playerView.setControllerStyle(5);
        if (params != null) {
            container.addView(playerView, params);
        } else {
            container.addView(playerView);
        }

        PlayData playData = new PlayData(entity.getAdPos());
        playData.setMute(mute);
        List<Play> list = new ArrayList<>();
        Play play = new Play();
        play.setShowWater(false);
        // The video URL goes through HttpProxy, whose returned URI the player opens in place of
        // the raw address.
        play.setUri(HttpProxy.getInstance().get(entity.getMaterials().get(0).getVideo()));
        list.add(play);
        playData.setPlayList(list);
        // Allows play on a mobile network as well.
        playData.setAllowMobilePlay(true);
        playerView.playDirect(playData);
    }

    public boolean isMediaPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    public void pause() {
        if (playerView != null) playerView.pause();
    }

    public void resume() {
        if (playerView != null) playerView.resume();
    }

    public void release() {
        // Returns early when there is no player, so repeated calls do nothing. The view is removed
        // from the container before the reference is dropped.
        if (playerView == null) return;
        playerView.release();
        container.removeView(playerView);
        playerView = null;
    }

    private void showImage(boolean show) {
        // A null image is allowed and simply skipped.
        if (image != null) image.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
