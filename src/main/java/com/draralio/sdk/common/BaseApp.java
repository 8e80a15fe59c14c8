package com.draralio.sdk.common;

import android.app.Application;

/**
 * Holds the Application the SDK was built with (YLInit.build), for code that has no Context.
 */
public class BaseApp {

    /**
     * Null until init is called, so get() returns null before then.
     */
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application get() {
        return sApplication;
    }
}
