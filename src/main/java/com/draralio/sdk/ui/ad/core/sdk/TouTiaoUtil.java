/*
 * Sets up the bytedance ad SDK at most once per process through a static flag; an empty app id
 * returns without setting up, so a later call can still do it.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.draralio.sdk.ui.configs.YLUIConfig;

public class TouTiaoUtil {

    private static boolean isInit = false;

    public static void init(String appid, Context context) {
        if (isInit || TextUtils.isEmpty(appid))
            return;
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("sdk")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(YLUIConfig.getInstance().isLogOpen())
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build());
        // Set only after TTAdSdk.init returns, so an exception there leaves a later retry
        // possible.
        isInit = true;
    }
}
