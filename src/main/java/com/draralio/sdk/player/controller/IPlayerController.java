/*
 * Contract for the object that drives one playback: callers attach a media player, a PlayData
 * source, a view controller, a reporter and user callbacks, then run it through prepare, pause,
 * resume, reset and release. The on... methods receive player events such as preparation,
 * buffering percent, size changes, errors and completion, and the getters expose the state
 * reached.
 */
package com.draralio.sdk.player.controller;

import com.draralio.sdk.player.ShowMobileStrategy;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.IMediaPlayer;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.report.PlayerReporter;
import com.draralio.sdk.player.views.IViewController;

public interface IPlayerController {

    void setShowMobileStrategy(ShowMobileStrategy strategy);

    void addUserCallback(final UserCallback observer);

    boolean isComplete();

    int getLayoutState();

    void setPlayerReporter(PlayerReporter reporter);

    IMessageController getMessageController();

    void reset();

    void release();

    void pause();

    void resume();

    void onVideoSizeChanged(int width, int height);

    void onPrepared();

    void onBufferProgress(int percent);

    void onError(int what, int extra);

    void onSeekComplete();

    void onComplete();

    void onInfo(int what, int extra);

    boolean onBackBtnPress();

    //辅助方法 得到当前状态
    int getCurrentState();

    void setPlayer(IMediaPlayer player);

    void setSource(PlayData source);

    void prepare();

    void setViewController(IViewController controller);

    void init();
}
