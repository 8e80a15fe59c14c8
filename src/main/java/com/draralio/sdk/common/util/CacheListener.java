package com.draralio.sdk.common.util;

import com.draralio.sdk.entity.MediaInfo;

/**
 * Told each time MemoryCache takes a MediaInfo.
 */
public interface CacheListener {

    void onCacheMediaChange(MediaInfo info);
}
