package com.draralio.sdk.player.core;

public class PlayerFactory {

    /**
     * Every type is played by the system player (android.media.MediaPlayer); PlayerView asks for 2.
     */
    public static IMediaPlayer createPlayer(int type) {
        // type is not looked at; each call returns a new, separate player.
        return new SystemMediaPlayer();
    }
}
