package com.draralio.sdk.common.executor;

import java.util.concurrent.Future;

/**
 * One piece of work a YLCoroutineContext posted (MAIN) or submitted (else): it runs its runnable,
 * then the job chained behind it, then the after-runnable (which re-posts a repeating job). A
 * cancelled job does none of these and is taken off the main handler or its future.
 */
public class Job implements Runnable {

    private Dispatcher mDispatcher;
    private final Runnable mRunnable;
    private final YLCoroutineContext mContext;
    /**
     * Set by the submitter after submitting, and read by cancel and isDone on other threads.
     */
    private volatile Future mFuture;
    private Runnable mAfterRunnable;
    private Job mNext;
    private volatile boolean mCancelled;
    private volatile boolean mDone;

    public Job(Dispatcher dispatcher, Runnable runnable, YLCoroutineContext context) {
        mDispatcher = dispatcher;
        mRunnable = runnable;
        mContext = context;
    }

    @Override
    public void run() {
        if (mCancelled) return;
        try {
            mRunnable.run();
        } finally {
            // Marked done even when the runnable throws; the exception still propagates and skips
            // next and after.
            mDone = true;
        }
        // Checked again because cancel may come while the runnable runs.
        if (mCancelled) return;
        if (mNext != null) {
            // Chained jobs run inline on this thread, not through their own dispatcher.
            mNext.run();
        }
        if (mAfterRunnable != null && !mCancelled) {
            mAfterRunnable.run();
        }
    }

    public void cancel() {
        mCancelled = true;
        if (mNext != null) {
            mNext.cancel();
        }
        if (mFuture != null) {
            // true interrupts the thread if the job is already running.
            mFuture.cancel(true);
        }
        if (mDispatcher == Dispatcher.MAIN && mContext != null) {
            // This removes only a pending post of this Job; a running one stops at its next
            // mCancelled check.
            mContext.getHandler().removeCallbacks(this);
        }
    }

    /**
     * Done once its future is, or, without one, once its runnable has run or it was cancelled.
     */
    public boolean isDone() {
        return mFuture != null ? mFuture.isDone() : (mDone || mCancelled);
    }

    /**
     * Chains a job to run after this one (and after any already chained), on the same thread.
     */
    public Job next(Job job) {
        if (mNext == null) {
            mNext = job;
        } else {
            // Appends at the tail, so jobs chained as a, b, c run in that order.
            mNext.next(job);
        }
        return this;
    }

    public YLCoroutineContext getCoroutineContext() {
        return mContext;
    }

    public void setFuture(Future future) {
        mFuture = future;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public void setAfterRunnable(Runnable afterRunnable) {
        mAfterRunnable = afterRunnable;
    }
}
