package com.draralio.sdk.player.core;

import com.draralio.sdk.entity.PlayUrlList;

/**
 * Answer of HttpProxy.requestUrl: the play URLs, or null when they could not be had.
 */
public interface Result {

    /**
     * list is null when the request failed or no API address was known.
     */
    void call(PlayUrlList list);
}
