package com.draralio.sdk.common.util;

import com.draralio.sdk.entity.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last MediaInfo each screen changed (a like), by video id, so other screens showing the same
 * video follow it. Listeners are held weakly: the view holders that own them may go at any time.
 */
public class MemoryCache {

    private static volatile MemoryCache sInstance;

    private final Map<String, MediaInfo> mCache = new ConcurrentHashMap<>();
    /**
     * A WeakHashMap-backed set is not thread-safe, so every access below locks it.
     */
    private final Set<CacheListener> mListeners = Collections.newSetFromMap(new WeakHashMap<CacheListener, Boolean>());

    public static MemoryCache getInstance() {
        if (sInstance == null) {
            synchronized (MemoryCache.class) {
                if (sInstance == null) {
                    sInstance = new MemoryCache();
                }
            }
        }
        return sInstance;
    }

    private MemoryCache() {
    }

    /**
     * Keeps the info and tells every listener, the one whose holder made the change included.
     */
    public void put(String videoId, MediaInfo info) {
        if (videoId == null || info == null) return;
        // A later put for the same video id replaces the earlier info.
        mCache.put(videoId, info);
        List<CacheListener> listeners;
        // Copying under the lock lets listeners run without holding it. A listener added meanwhile
        // then causes no ConcurrentModificationException.
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (CacheListener listener : listeners) {
            // Listeners are called on the caller's thread.
            listener.onCacheMediaChange(info);
        }
    }

    public MediaInfo getMediaInfo(String videoId) {
        return videoId == null ? null : mCache.get(videoId);
    }

    public void addListener(CacheListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }
}
