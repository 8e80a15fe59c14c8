// Stands in for the Toutiao ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean sInit = false;

    public static void init(Context context, TTAdConfig config) {
        sInit = config != null && !TextUtils.isEmpty(config.getAppId());
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    // Loads before a successful init answer an error, as the SDK does.
    static boolean isInit() {
        return sInit;
    }
}
