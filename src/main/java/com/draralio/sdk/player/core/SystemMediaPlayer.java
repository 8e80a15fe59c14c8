/*
 * Adapts a platform MediaPlayer to IMediaPlayer: control calls go straight through to the one
 * MediaPlayer made in the constructor, and this same object is registered as each of its seven
 * listeners. Each listener forwards to mCallback only while one is set, so events before
 * setPlayerCallback or after release are dropped. Calls follow the platform's order:
 * setDataSource, then prepareAsync, then start once onPrepared has reached the controller. The
 * three getters return false or 0 instead of throwing an IllegalStateException in a wrong state.
 */
package com.draralio.sdk.player.core;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.Surface;

import com.draralio.sdk.player.controller.IPlayerController;

import java.io.IOException;

/**
 * IMediaPlayer over android.media.MediaPlayer. Its listeners run on the thread that created it
 * (the main thread) and are passed on to the controller.
 */
public class SystemMediaPlayer implements IMediaPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * One platform player per instance; once released it cannot play again.
     */
    private final MediaPlayer mPlayer;
    /**
     * Target of every forwarded event; null until setPlayerCallback and again after release.
     */
    private IPlayerController mCallback;

    public SystemMediaPlayer() {
        mPlayer = new MediaPlayer();
        // Audio attributes are set here, before any setDataSource or prepareAsync, because the
        // platform requires them before preparing.
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        // This object is every listener, so each platform event lands in one of the on... methods
        // below.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void setPlayerCallback(IPlayerController callback) {
        mCallback = callback;
    }

    @Override
    public void setDataSource(String url) throws IOException {
        // Accepts a local file path or a network URL, so either result of HttpProxy.get fits.
        mPlayer.setDataSource(url);
    }

    @Override
    public void prepareAsync() {
        // Returns at once; onPrepared later tells the controller the player is ready, and start
        // belongs after that.
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void release() {
        // No event reaches the controller after release.
        mCallback = null;
        mPlayer.release();
    }

    @Override
    public void seekTo(long msec) {
        // Narrowed to int for the platform's int-millisecond seekTo; onSeekComplete reports when
        // the seek is done.
        mPlayer.seekTo((int) msec);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public void setMute(boolean mute) {
        float volume = mute ? 0f : 1f;
        // Same gain on left and right: 0 silences and 1 is full stream volume; the playing state
        // is untouched.
        mPlayer.setVolume(volume, volume);
    }

    @Override
    public boolean isPlaying() {
        try {
            return mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            // released or not initialized
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            // Same guard as isPlaying: 0 stands in when the player has no valid position.
            return mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Each handler checks mCallback, so an event that arrives before setPlayerCallback is
        // dropped just as one after release is.
        if (mCallback != null) mCallback.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mCallback != null) mCallback.onComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mCallback != null) mCallback.onError(what, extra);
        // handled: no completion follows
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mCallback != null) mCallback.onInfo(what, extra);
        // Every info code counts as handled; the controller receives what and extra unchanged.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream is buffered, from 0 to 100.
        if (mCallback != null) mCallback.onBufferProgress(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mCallback != null) mCallback.onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Width and height can be 0 when the size is not yet known or there is no video track.
        if (mCallback != null) mCallback.onVideoSizeChanged(width, height);
    }
}
