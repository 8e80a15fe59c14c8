package com.lt.plugin;

/**
 * The type every plug-in module implements. The app registers its modules in PluginBridge, and the
 * page calls a module's public method named by the action as
 * method(JSONObject params, PermissionActivity activity, PluginBaseHandler handler).
 */
public interface PluginModule {
}
