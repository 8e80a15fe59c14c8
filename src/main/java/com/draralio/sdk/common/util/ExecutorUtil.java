/*
 * One eagerly built shared instance offers a fixed pool of three daemon worker threads and
 * shortcuts for posting to the main handler.
 */
package com.draralio.sdk.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on a small pool of background threads, or on the main thread.
 */
public class ExecutorUtil {

    public static final ExecutorUtil instance = new ExecutorUtil();

    /**
     * Daemon threads do not keep the JVM from exiting; work beyond three concurrent tasks waits in
     * the pool's unbounded queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "YLExecutor");
            t.setDaemon(true);
            return t;
        }
    });

    private ExecutorUtil() {
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void executeInMain(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }

    public void executeInMain(Runnable runnable, long delayMillis) {
        MainHandler.getInstance().postDelayed(runnable, delayMillis);
    }
}
