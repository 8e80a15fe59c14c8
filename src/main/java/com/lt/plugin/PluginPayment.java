/*
 * Payment plugin contract taking JSON parameters, the host PermissionActivity and a
 * PluginBaseHandler to receive events.
 */
package com.lt.plugin;

import org.json.JSONObject;

/**
 * 插件APK支付
 */
public interface PluginPayment {
    void pay(JSONObject params, PermissionActivity activity, PluginBaseHandler handler);
}
