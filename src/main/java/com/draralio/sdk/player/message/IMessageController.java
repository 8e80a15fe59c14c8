package com.draralio.sdk.player.message;

import java.io.Serializable;

/**
 * Messages the player views send to the player controller.
 */
public interface IMessageController {
    // tap on the picture: show or hide the controls
    int MSG_CLICK = 66304;
    // play / pause button
    int MSG_PLAY_PAUSE = 66305;
    // full-screen button
    int MSG_FULL_SCREEN = 66306;
    // back button
    int MSG_BACK = 66307;
    // replay (done view) or retry (error view)
    int MSG_REPLAY = 66308;
    // a related video, with its PlayData
    int MSG_RELATE = 66309;
    // share button
    int MSG_SHARE = 66310;
    // seek, with the position in milliseconds (Long)
    int MSG_SEEK = 66311;
    // go on playing over mobile data
    int MSG_CONTINUE_MOBILE = 66316;

    /**
     * For messages that carry no data.
     */
    void sendMessage(int msg);

    /**
     * data is the Long position for MSG_SEEK and the PlayData for MSG_RELATE.
     */
    void sendMessage(int msg, Serializable data);
}
