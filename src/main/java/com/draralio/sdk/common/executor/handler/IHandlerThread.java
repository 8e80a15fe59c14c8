package com.draralio.sdk.common.executor.handler;

import android.os.Handler;

/**
 * A thread with a Handler that runs JobNew's one at a time, and tells its listener when it has
 * nothing to do and when it ends.
 */
public interface IHandlerThread {

    void execute(JobNew job);

    boolean isIdle();

    boolean isRunning();

    /**
     * A core thread stays when idle; the others quit.
     */
    boolean isCore();

    /**
     * Returns false when the thread cannot be stopped, as for the main thread.
     */
    boolean quit();

    Handler getThreadHandler();

    interface OnHandlerThreadListener {
        /**
         * Returns true when it handed the thread a job.
         */
        boolean onIdle(IHandlerThread thread);

        void onDeath(IHandlerThread thread);
    }
}
