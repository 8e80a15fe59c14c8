/*
 * Contract for running Runnables as JobNew objects on a Dispatcher's handler thread (at once,
 * delayed, repeated or chained) and for clearing queued work.
 */
package com.draralio.sdk.common.executor.handler;

import com.draralio.sdk.common.executor.Dispatcher;

public interface YLCoroutineContextNew {

    JobNew execute(Dispatcher dispatcher, Runnable runnable);

    JobNew executeTime(Dispatcher dispatcher, Runnable runnable, long time);

    JobNew executeDelay(Dispatcher dispatcher, Runnable runnable, long time);

    JobNew executeJobs(Dispatcher dispatcher, Runnable... runnables);

    void clear();

    IHandlerThread getThreadHandler(Dispatcher dispatcher);

}
