/*
 * QR code plugin contract: startScan returns text by callback from a PermissionActivity, while
 * scanBitmap decodes a Bitmap directly to a String.
 */
package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 二维码扫描或识别接口
 */

public interface IScan extends PluginModule {
    void startScan(PermissionActivity activity, ResultCallback<String> callback, ActivityCallback<PermissionActivity, ResultCallback<String>> chooser);
    String scanBitmap(Context context, Bitmap bitmap);
}
