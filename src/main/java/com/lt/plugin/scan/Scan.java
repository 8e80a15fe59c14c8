/*
 * Implements scanning for the plugin. startScan checks a feature flag and asks for camera
 * permission, then launches QrActivity for a result and passes its "k_result" string to the
 * caller's callback. scanBitmap decodes a bitmap synchronously on the calling thread. The static
 * resultCallback is shared with QrActivity for its album button: it is set just before launch and
 * cleared when the matching result arrives.
 */
package com.lt.plugin.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.lt.plugin.ActivityCallback;
import com.lt.plugin.IScan;
import com.lt.plugin.LinkOpener;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.ResultCallback;

public class Scan implements IScan {
    /**
     * This code tags the QrActivity launch so the result listener can tell its result apart from
     * others.
     */
    private static int requestCode = 801;
    // Used by QrActivity while it is open, e.g. to pick an image from the album
    static ActivityCallback<PermissionActivity, ResultCallback<String>> resultCallback;

    @Override
    public void startScan(final PermissionActivity activity, final ResultCallback<String> callback, final ActivityCallback<PermissionActivity, ResultCallback<String>> activityCallback) {
        // When the feature is off, a missing-module notice is shown and the callback is never
        // called.
        if (!PluginBridge.isFeatureEnabled(8)) {
            LinkOpener.showModuleMissing(activity, "", "scan");
            return;
        }
        activity.requestPermissions(new PermissionActivity.PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                // If permission is denied, nothing more happens and the callback is not called.
                if (success) {
                    startQrActivity(activity, callback, activityCallback);
                }
            }
        }, R.string.rationale_ask_again, Manifest.permission.CAMERA);
    }

    @Override
    public String scanBitmap(Context context, Bitmap bitmap) {
        // A disabled feature returns "" after showing the notice, so callers always get a string
        // back.
        if (!PluginBridge.isFeatureEnabled(8)) {
            LinkOpener.showModuleMissing(context, "", "scan");
            return "";
        }
        return QRCodeDecoder.syncDecodeQRCode(bitmap);
    }

    private void startQrActivity(final PermissionActivity activity, final ResultCallback<String> callback, ActivityCallback<PermissionActivity, ResultCallback<String>> activityCallback) {
        activity.setActivityResultListener(new PermissionActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for other request codes leave this listener installed.
                if (requestCode != Scan.requestCode) return;
                // The listener and the shared callback are cleared before the caller is told, so a
                // new scan started from inside the callback installs fresh state.
                activity.setActivityResultListener(null);
                resultCallback = null;
                if (callback != null) {
                    String result;
                    // A back press finishes without a result, giving RESULT_CANCELED, so the
                    // caller receives "" just as for an empty scan.
                    if (resultCode == Activity.RESULT_OK && data != null) result = data.getStringExtra("k_result");
                    else result = "";
                    callback.onResult(result);
                }
            }
        });
        // This is assigned before the launch so that QrActivity's album button finds it when the
        // screen opens.
        resultCallback = activityCallback;
        activity.startActivityForResult(new Intent(activity, QrActivity.class), Scan.requestCode);
    }
}
