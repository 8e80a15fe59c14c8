/*
 * Contract for running Runnables as Jobs on a chosen Dispatcher (at once, delayed, repeated or
 * chained) and for cancelling a context's Jobs.
 */
package com.draralio.sdk.common.executor;

import android.os.Handler;

public interface YLCoroutineContext{


    Job execute(Dispatcher dispatcher, Runnable runnable);

    Job executeDelay(Dispatcher dispatcher, Runnable runnable, long time);

    Job executeTime(Dispatcher dispatcher, Runnable runnable, long time);

    Job executeJobs(Dispatcher dispatcher, Runnable... runnables);

    Handler getHandler();

    void cancel();

}
