package com.draralio.sdk.common.executor.handler;

import android.os.Handler;

import com.draralio.sdk.common.executor.Dispatcher;

/**
 * A runnable for YLCoroutineScopeNew: run after delayTime on the thread it is handed to, and
 * again every delayTime while loop is set.
 */
public class JobNew implements Runnable {

    private final Runnable mRunnable;
    /**
     * Only read through getDispatcher; MAIN unless dispatch is called.
     */
    private Dispatcher mDispatcher = Dispatcher.MAIN;
    private boolean mLoop;
    /**
     * 0 runs after the messages already queued; a looping job with 0 re-posts without a pause.
     */
    private long mDelayTime;

    private JobNew(Runnable runnable) {
        mRunnable = runnable;
    }

    public static JobNew obtain(Runnable runnable) {
        return new JobNew(runnable);
    }

    public JobNew dispatch(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
        return this;
    }

    public JobNew loop(boolean loop) {
        mLoop = loop;
        return this;
    }

    public JobNew delayTime(long delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /**
     * The thread that executes the job hands itself in; the job needs nothing of it.
     */
    public JobNew handlerThread(IHandlerThread thread) {
        return this;
    }

    public Dispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * Posts the job on handler after its delay, again after each run while it loops; a job that
     * does not loop calls whenDone (if any) after its run.
     */
    void postOn(final Handler handler, final Runnable whenDone) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JobNew.this.run();
                if (mLoop) {
                    // Re-posts the same wrapper, and whenDone never runs for a loop, so its thread
                    // is not reported idle again.
                    handler.postDelayed(this, mDelayTime);
                } else if (whenDone != null) {
                    whenDone.run();
                }
            }
        }, mDelayTime);
    }

    @Override
    public void run() {
        mRunnable.run();
    }
}
