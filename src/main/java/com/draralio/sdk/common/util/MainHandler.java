/*
 * Lazily creates one Handler on the main Looper, using double-checked locking on a volatile field.
 * Runnables posted to it run on the main thread.
 */
package com.draralio.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private volatile static Handler handler;

    public static Handler getInstance() {
        if (handler == null) {
            synchronized (MainHandler.class) {
                if (handler == null) handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }
}
