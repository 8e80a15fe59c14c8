/*
 * Plays one source through a prepare-then-start lifecycle and reports its events to the controller
 * set with setPlayerCallback; SystemMediaPlayer implements it over the platform player.
 */
package com.draralio.sdk.player.core;

import android.view.Surface;

import com.draralio.sdk.player.controller.IPlayerController;

import java.io.IOException;

/**
 * A media player whose events go to an IPlayerController.
 */
public interface IMediaPlayer {

    void setPlayerCallback(IPlayerController callback);

    void setDataSource(String url) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void release();

    /**
     * Positions are milliseconds, the same unit as getCurrentPosition and getDuration.
     */
    void seekTo(long msec);

    void setSurface(Surface surface);

    void setMute(boolean mute);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();
}
