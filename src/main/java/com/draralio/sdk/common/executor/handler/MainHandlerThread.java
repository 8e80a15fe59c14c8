/*
 * Lets the main thread stand in a pool of IHandlerThreads: it accepts any job at any time and
 * cannot be quit.
 */
package com.draralio.sdk.common.executor.handler;

import android.os.Handler;

import com.draralio.sdk.common.util.MainHandler;

/**
 * The main thread as an IHandlerThread: always running, never idle-bound, never quits.
 */
public class MainHandlerThread implements IHandlerThread {

    @Override
    public void execute(JobNew job) {
        // No whenDone is passed, as nothing tracks this thread's idleness; a looping job keeps
        // re-posting itself on the main handler.
        job.postOn(getThreadHandler(), null);
    }

    @Override
    public boolean isIdle() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public boolean isCore() {
        return true;
    }

    @Override
    public boolean quit() {
        return false;
    }

    @Override
    public Handler getThreadHandler() {
        return MainHandler.getInstance();
    }
}
