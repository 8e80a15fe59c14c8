package com.draralio.sdk.common.util;

import android.content.Context;

/**
 * Advertising ids. There is no OAID provider on this platform, so the Android ID stands as OAID.
 */
public class NFSDevice {

    /**
     * This stays "" until initAID runs, and the host may overwrite it.
     */
    public static String OAID = "";

    public static void initAID(Context context) {
        OAID = FSDevice.OS.getAndroidID(context);
    }
}
