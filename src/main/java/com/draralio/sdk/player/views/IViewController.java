package com.draralio.sdk.player.views;

import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

/**
 * The views over the picture for one player style. Player states: 0 loading, 1 prepared,
 * 2 playing, 3 paused, 4 buffering start, 5 buffering end, 6 complete, 8 error, 9 mobile-data tip.
 */
public interface IViewController {
    // layout states: the player in its place, or covering the screen
    int LAYOUT_SMALL = 101;
    /**
     * setLayoutState takes only these two values.
     */
    int LAYOUT_FULL = 100;

    void init(ViewGroup parentView);

    void setMessageController(IMessageController controller);

    void setData(PlayData data);

    void setLayoutState(int state);

    void setRelateListener(IBusiness.RelateListener listener);

    /**
     * state is one of the player states listed above, such as 8 for an error.
     */
    void setPlayerState(int state);

    void showController();

    boolean isShowingController();

    void hideController();

    void reset();

    void setOnMobileListener(PlayerView.OnMobileListener listener);
}
