/*
 * Playback lifecycle events for a video ad: load, error with code, start, pause, resume and
 * completion. Each event receives the AdEntity concerned.
 */
package com.draralio.sdk.ui.configs;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public interface AdVideoCallback {

    public void onVideoLoad(AdEntity adEntity);

    public void onVideoError(int errorCode,AdEntity adEntity);

    public void onVideoAdStartPlay(AdEntity adEntity);

    public void onVideoAdPaused(AdEntity adEntity);

    public void onVideoAdContinuePlay(AdEntity adEntity);

    public void onVideoAdComplete(AdEntity adEntity);
}
