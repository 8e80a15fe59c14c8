package com.draralio.sdk.player;

import android.content.Context;

import com.draralio.sdk.player.entity.PlayData;

/**
 * Decides whether playback stops for the mobile-data tip before it starts.
 */
public interface ShowMobileStrategy {

    /**
     * True holds playback at the tip; not asked once mobile play is allowed.
     */
    boolean needShow(Context context, PlayData data);
}
