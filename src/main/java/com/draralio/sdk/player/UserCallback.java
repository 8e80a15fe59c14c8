package com.draralio.sdk.player;

import com.draralio.sdk.player.entity.PlayData;

/**
 * Player events for the screens and the host. Codes: 1 prepared, 2 playing, 3 paused, 6 complete,
 * 8 error, 9 mobile-data tip shown, 10 video size changed, 11 info / position tick (what in
 * data.getWhat()), 12 resumed, 100 full screen, 101 back from full screen, 401 back, 402 replay,
 * 403 related video (data is that video), 404 share.
 */
public interface UserCallback {

    /**
     * @param event  event code
     * @param data   the playback (for 403 the related video clicked)
     * @param status the current position in milliseconds
     * @return true when the event is consumed
     */
    boolean event(int event, PlayData data, int status);
}
