/*
 * Couples a HandlerThread to a listener that learns when it can take work and when it stops.
 */
package com.draralio.sdk.common.executor.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A worker HandlerThread. It starts when made, reports idle once its looper runs and after each
 * job that does not loop, and reports its death when its looper ends.
 */
public class YLHandlerThread extends HandlerThread implements IHandlerThread {

    private final boolean mCore;
    private volatile boolean mIdle = true;
    private volatile boolean mRunning;
    private volatile Handler mHandler;
    private OnHandlerThreadListener mListener;

    public YLHandlerThread(String name, boolean core) {
        super(name);
        mCore = core;
    }

    /**
     * Also starts the thread, so the listener is in place before the first idle report; a second
     * call throws IllegalThreadStateException from Thread.start.
     */
    public void setOnHandlerThreadListener(OnHandlerThreadListener listener) {
        mListener = listener;
        start();
    }

    @Override
    protected void onLooperPrepared() {
        // Until this runs getThreadHandler returns null, so execute may only be used once the
        // first onIdle has come.
        mHandler = new Handler(getLooper());
        mRunning = true;
        idle();
    }

    @Override
    public void run() {
        // Returns once the looper quits, via HandlerThread's quit(), which also serves as
        // IHandlerThread.quit.
        super.run();
        mRunning = false;
        if (mListener != null) {
            mListener.onDeath(this);
        }
    }

    @Override
    public void execute(JobNew job) {
        // Set before posting so isIdle reports false while the job waits out its delay and runs; a
        // looping job keeps it false from then on.
        mIdle = false;
        job.postOn(getThreadHandler(), new Runnable() {
            @Override
            public void run() {
                idle();
            }
        });
    }

    private void idle() {
        mIdle = true;
        if (mListener != null) {
            mListener.onIdle(this);
        }
    }

    @Override
    public boolean isIdle() {
        return mIdle;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean isCore() {
        return mCore;
    }

    @Override
    public Handler getThreadHandler() {
        return mHandler;
    }
}
