/*
 * Dispatches JobNew tasks to handler threads. Main-dispatched work goes to one static
 * MainHandlerThread, and other work goes to an idle pooled YLHandlerThread. When no thread is
 * idle, the job waits in a static queue. Threads call onIdle to take the oldest queued job, or to
 * quit unless they are core when the queue is empty, and call onDeath to leave the pool and lower
 * runningCount. All this state is static, so every instance shares the threads, the queue and the
 * count.
 */
package com.draralio.sdk.common.executor.handler;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.util.FSLogcat;

import java.util.ArrayList;
import java.util.LinkedList;

public class YLCoroutineScopeNew implements IHandlerThread.OnHandlerThreadListener, YLCoroutineContextNew {
    private final String TAG = "YL_COMMON_COROUTINE";
    static final MainHandlerThread mainHandler = new MainHandlerThread();
    private final static ArrayList<IHandlerThread> threadPool = new ArrayList<>();
    //当前正在运行的线程数
    private static volatile int runningCount = 0;
    private final int MAX_COUNT = 0;
    //任务队列
    private final static LinkedList<JobNew> jobs = new LinkedList<>();
    public volatile static YLCoroutineContextNew instance = new YLCoroutineScopeNew();

    private YLHandlerThread createThread() {
        YLHandlerThread thread = new YLHandlerThread("YLCoroutineScope:" + runningCount, runningCount < 0);
        thread.setOnHandlerThreadListener(this);
        return thread;
    }

    @Override
    public JobNew execute(Dispatcher dispatcher, Runnable runnable) {
        JobNew job = JobNew.obtain(runnable).dispatch(dispatcher);
        doExecute(job);
        return job;
    }

    @Override
    public JobNew executeTime(Dispatcher dispatcher, Runnable runnable, long time) {
        // Differs from executeDelay only in passing loop(true).
        JobNew job = JobNew.obtain(runnable).dispatch(dispatcher).loop(true).delayTime(time);
        doExecute(job);
        return job;
    }

    @Override
    public JobNew executeJobs(Dispatcher dispatcher, Runnable... runnables) {
        return null;
    }

    @Override
    public JobNew executeDelay(Dispatcher dispatcher, Runnable runnable, long time) {
        JobNew job = JobNew.obtain(runnable).dispatch(dispatcher).loop(false).delayTime(time);
        doExecute(job);
        return job;
    }

    private void doExecute(JobNew job) {
        IHandlerThread thread = getThreadHandler(job.getDispatcher());
        if (thread != null) {
            thread.execute(job.handlerThread(thread));
        } else {
            addToJobQueue(job);
            FSLogcat.e(TAG, "没有空闲的线程来执行了～该任务将被延后");
        }
    }

    private void addToJobQueue(JobNew job) {
        synchronized (jobs) {
            jobs.addLast(job);
        }
    }

    @Override
    public IHandlerThread getThreadHandler(Dispatcher dispatcher) {
        if (dispatcher == Dispatcher.MAIN) {
            return mainHandler;
        } else {
            IHandlerThread handlerThread = null;
            synchronized (threadPool) {
                // Takes the first pooled thread, in pool order, that is both idle and running,
                // checking each one under its own lock.
                for (int i = 0; i < threadPool.size(); i++) {
                    IHandlerThread item = threadPool.get(i);
                    synchronized (threadPool.get(i)) {
                        if (item.isIdle() && item.isRunning()) {
                            handlerThread = item;
                            FSLogcat.e(TAG, "线程复用：" + ((Thread) item).getName());
                            break;
                        }
                    }
                }
                // A thread created here is not returned; handlerThread stays null, so doExecute
                // queues the job and a thread later takes it through onIdle. With MAX_COUNT at 0,
                // the first branch needs runningCount below zero, so threads come from the second
                // branch while runningCount is below 3, and those threads are not added to
                // threadPool. Example: at runningCount 3, the job waits in the queue.
                if (handlerThread == null) {
                    if (runningCount < MAX_COUNT) {
                        YLHandlerThread item = createThread();
                        FSLogcat.e(TAG, "线程创建-核心线程：" + runningCount + "  " + item.getName());
                        threadPool.add(item);
                        runningCount++;
                    } else if (runningCount < (MAX_COUNT + 3)) {
                        runningCount++;
                        YLHandlerThread item = createThread();
                        FSLogcat.e(TAG, "线程创建-非核心线程：" + runningCount + "  " + item.getName());
                    } else {
                        FSLogcat.e(TAG, "等着吧，当前任务已经饱和：" + runningCount);
                    }
                }
            }
            return handlerThread;
        }
    }

    @Override
    public void clear() {
        synchronized (jobs) {
            jobs.clear();
        }
        synchronized (threadPool) {
            for (IHandlerThread item : threadPool) {
                // Only pooled threads lose their pending messages; the main handler thread and
                // threads outside threadPool keep theirs.
                item.getThreadHandler().removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Returns true when the idle thread was handed the oldest queued job, and false when the queue
     * was empty. Holding the jobs lock stops two idle threads from taking the same job.
     */
    @Override
    public boolean onIdle(IHandlerThread thread) {
        synchronized (jobs) {
            FSLogcat.e(TAG, "线程空闲：" + ((Thread) thread).getName());
            if (jobs.isEmpty()) {
                if (!thread.isCore()) {
                    thread.quit();
                }
                return false;
            } else {
                JobNew job = jobs.removeFirst();
                job.handlerThread(thread);
                thread.execute(job.handlerThread(thread));
                return true;
            }
        }
    }

    @Override
    public void onDeath(IHandlerThread thread) {
        synchronized (threadPool) {
            threadPool.remove(thread);
            // Runs for every dying thread, including threads never added to threadPool, matching
            // the increments in getThreadHandler.
            runningCount = runningCount - 1;
            FSLogcat.e(TAG, "线程死亡：   " + runningCount);
        }
    }
}
