/*
 * Plugin authorisation contract: authorize reports a Boolean by callback, and queryAuth reports a
 * JSONObject with a String for a PermissionActivity.
 */
package com.lt.plugin;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 插件APK授权回调
 */

public interface PluginAuthCallback {
    void authorize(PermissionActivity activity, Bundle params, boolean usePrivate, ResultCallback<Boolean> callback);
    void queryAuth(PermissionActivity activity, ActivityCallback<JSONObject, String> callback);
}
