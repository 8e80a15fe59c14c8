package com.draralio.sdk.common.executor;

/**
 * Where a coroutine job runs: the main thread, or a background worker.
 */
public enum Dispatcher {
    MAIN,
    /**
     * IO is for work kept off the main thread.
     */
    IO
}
