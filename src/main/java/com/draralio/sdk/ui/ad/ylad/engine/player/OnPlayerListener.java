package com.draralio.sdk.ui.ad.ylad.engine.player;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * The ad video's play events, with the ad and the player's data (position, duration).
 */
public interface OnPlayerListener {
    void onPrepared(AdEntity adEntity, PlayData data);

    void onPause(AdEntity adEntity, PlayData data);

    void onResume(AdEntity adEntity, PlayData data);

    void onTimePosition(AdEntity adEntity, PlayData data);

    /**
     * onComplete and onError arrive after the cover image has been shown again.
     */
    void onComplete(AdEntity adEntity, PlayData data);

    void onError(AdEntity adEntity, PlayData data);
}
