/*
 * Runs Runnables as Jobs either on the main thread, through one static Handler, or on one static
 * four-thread ScheduledThreadPoolExecutor shared by every scope. Jobs sent to the pool are
 * registered per context in the static tasks map when they are submitted and removed after they
 * finish. Main-thread work is posted with the scope as its token. cancel() uses both of these to
 * drop this scope's outstanding work. A cancelled scope, or a shut-down pool for non-main work,
 * makes the execute methods return a Job that is never scheduled.
 */
package com.draralio.sdk.common.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.draralio.sdk.common.util.FSLogcat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YLCoroutineScope implements YLCoroutineContext {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each context to the Jobs registered when submitted (decorateTask) and not yet removed
     * by afterExecute; cancel() reads this map.
     */
    private static ConcurrentHashMap<YLCoroutineContext, CopyOnWriteArrayList<Job>> tasks = new ConcurrentHashMap<>();
    /**
     * The pool runs its own wrapper of each task, not the Job: maps each wrapper not yet done to
     * its Job.
     */
    private static ConcurrentHashMap<Runnable, Job> wrappers = new ConcurrentHashMap<>();
    static volatile ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The suffix is the pool's active count when the thread is made, not a unique id.
            Thread t = new Thread(r, "CoroutineScope:" + executor.getActiveCount());
            t.setDaemon(true);
            return t;
        }
    }, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Rejected work is only logged and never runs.
            FSLogcat.e("YLCoroutineScope", "·biu～·biu～·协程队列已满~");
        }
    }) {
        // Registers the Job at once, so that cancel() also finds Jobs still waiting or repeating.
        protected <V> RunnableScheduledFuture<V> decorateTask(Runnable r, RunnableScheduledFuture<V> task) {
            if (r instanceof Job) {
                wrappers.put(task, (Job) r);
                beforeExecute(null, r);
            }
            return task;
        }

        // decorateTask calls this with a null thread. When the pool calls it just before running a
        // task, r is the pool's wrapper rather than the Job, so nothing is added a second time.
        protected void beforeExecute(Thread t, Runnable r) {
            if (r instanceof Job) {
                Job job = (Job) r;
                if (job.getCoroutineContext() != null) {
                    CopyOnWriteArrayList<Job> jobs = tasks.get(job.getCoroutineContext());
                    if (jobs == null) {
                        jobs = new CopyOnWriteArrayList<>();
                        tasks.put(job.getCoroutineContext(), jobs);
                    }
                    jobs.add(job);
                }
            }
        }

        protected void afterExecute(Runnable r, Throwable t) {
            // A repeating Job stays registered until its wrapper is done (cancelled).
            if (r instanceof Future && !((Future) r).isDone()) return;
            // The pool passes afterExecute its wrapper, so this swaps in the Job recorded by
            // decorateTask; that lets the Job be removed from its context's list.
            if (wrappers.containsKey(r)) r = wrappers.remove(r);
            if (r instanceof Job) {
                Job job = (Job) r;
                if (job.getCoroutineContext() != null) {
                    CopyOnWriteArrayList<Job> jobs = tasks.get(job.getCoroutineContext());
                    if (jobs != null) {
                        jobs.remove(r);
                    }
                }
            }
        }
    };

    /**
     * This is one shared scope, so calling cancel() on it stops scheduling for every caller that
     * uses it.
     */
    public volatile static YLCoroutineContext instance = new YLCoroutineScope();

    private volatile boolean isCancel = false;

    @Override
    public Job execute(Dispatcher dispatcher, Runnable runnable) {
        // A cancelled scope returns a Job that is never posted or submitted, so callers always get
        // a non-null Job.
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return new Job(dispatcher, runnable, this);
        }
        Job job;
        if (dispatcher == Dispatcher.MAIN) {
            job = new Job(dispatcher, runnable, this);
            getHandler().postAtTime(job, this, SystemClock.uptimeMillis());
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                return new Job(dispatcher, runnable, this);
            }
            job = new Job(dispatcher, runnable, this);
            final Future future = executor.submit(job);
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    /**
     * Repeats the runnable every spaceTime ms, with the first run one spaceTime after the call. On
     * the main thread, the after-runnable set on the Job posts it again spaceTime after the moment
     * it is invoked. On the pool, scheduleAtFixedRate uses spaceTime as both the initial delay and
     * the period. Example: with spaceTime 1000, the pool runs it about 1000, 2000 and 3000 ms
     * after scheduling.
     */
    @Override
    public Job executeTime(Dispatcher dispatcher, final Runnable runnable, final long spaceTime) {
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return new Job(dispatcher, runnable, this);
        }
        Job job;
        if (dispatcher == Dispatcher.MAIN) {
            job = new Job(dispatcher, runnable, this);
            final Job finalJob = job;
            job.setAfterRunnable(new Runnable() {
                @Override
                public void run() {
                    getHandler().postAtTime(finalJob, YLCoroutineScope.this, SystemClock.uptimeMillis() + spaceTime);
                }
            });
            getHandler().postAtTime(job, this, SystemClock.uptimeMillis() + spaceTime);
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                return new Job(dispatcher, runnable, this);
            }
            job = new Job(dispatcher, runnable, this);
            final Future future = executor.scheduleAtFixedRate(job, spaceTime, spaceTime, TimeUnit.MILLISECONDS);
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    /**
     * Runs the runnable once, after time ms. Main-thread work is posted for uptime plus time, and
     * pool work goes through schedule.
     */
    @Override
    public Job executeDelay(Dispatcher dispatcher, Runnable runnable, long time) {
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return new Job(dispatcher, runnable, this);
        }
        Job job;
        if (dispatcher == Dispatcher.MAIN) {
            job = new Job(dispatcher, runnable, this);
            getHandler().postAtTime(job, this, SystemClock.uptimeMillis() + time);
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                return new Job(dispatcher, runnable, this);
            }
            job = new Job(dispatcher, runnable, this);
            final Future future = executor.schedule(job, time, TimeUnit.MILLISECONDS);
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    @Override
    public Job executeJobs(Dispatcher dispatcher, Runnable... runnables) {
        // This check runs before the cancel check, so an empty call throws even on a cancelled
        // scope.
        if (runnables == null || runnables.length < 1) {
            throw new IllegalArgumentException("任务队列为空");
        }
        if (isCancel()) {
            FSLogcat.e("YLCoroutineContext", "当前调度器已销毁！");
            return new Job(dispatcher, runnables[0], this);
        }
        Job job;
        // Only this first Job is posted or submitted; the others are linked after it through next,
        // in array order. Example: three runnables give one scheduled Job with two linked Jobs.
        job = new Job(dispatcher, runnables[0], this);
        if (runnables.length > 1) {
            for (int i = 1; i < runnables.length; i++) {
                job.next(new Job(dispatcher, runnables[i], this));
            }
        }
        if (dispatcher == Dispatcher.MAIN) {
            getHandler().postAtTime(job, this, SystemClock.uptimeMillis());
        } else {
            if (executor.isShutdown()) {
                FSLogcat.e("YLCoroutineContext", "线程池已被释放！");
                // On a shut-down pool the returned Job holds only the first runnable, without the
                // linked ones.
                return new Job(dispatcher, runnables[0], this);
            }
            final Future future = executor.submit(job);
            job.setFuture(future);
        }
        job.setDispatcher(dispatcher);
        return job;
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * Cancellation persists: after cancel(), every execute method returns unscheduled Jobs until
     * setCancel(false) is called.
     */
    public synchronized void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public synchronized boolean isCancel() {
        return isCancel;
    }

    @Override
    public void cancel() {
        setCancel(true);
        // mainHandler is static and shared: main-thread work is posted with its scope as token,
        // so only this scope's pending work is removed.
        mainHandler.removeCallbacksAndMessages(this);
        // Only pool Jobs registered under this scope are found here. Each one not yet done is
        // cancelled, then the list and its map entry are dropped.
        CopyOnWriteArrayList<Job> jobs = tasks.get(this);
        if (jobs != null) {
            for (Job job : jobs) {
                if (!job.isDone()) {
                    job.cancel();
                }
            }
            jobs.clear();
            tasks.remove(this);
        }
    }
}
