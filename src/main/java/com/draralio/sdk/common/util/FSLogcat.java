package com.draralio.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log. Errors always go to logcat; debug, info and warning lines only when DEBUG is on.
 */
public class FSLogcat {

    /**
     * This is public and mutable, so the host app switches it. String.valueOf below logs a null
     * msg as "null".
     */
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
