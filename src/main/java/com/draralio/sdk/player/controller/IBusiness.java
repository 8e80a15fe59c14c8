package com.draralio.sdk.player.controller;

import com.draralio.sdk.player.entity.PlayData;

import java.util.List;

/**
 * What the player needs from the screen around it.
 */
public interface IBusiness {

    /**
     * The related videos shown when a video ends, and what to do when one is picked.
     */
    interface RelateListener {
        List<PlayData> getRelate();

        /**
         * Gets the related video picked, not the one that just ended.
         */
        void play(PlayData playData);
    }
}
