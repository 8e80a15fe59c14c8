package com.draralio.sdk.common.event;

/**
 * Where YLEventEngine calls a subscriber: on the posting thread, or on the main thread.
 */
public enum ThreadMode {
    POSTING,
    /**
     * When posted from the main thread, MAIN runs at once; otherwise it is queued on it.
     */
    MAIN
}
