/*
 * Plugin module given the Application at startup that decides whether it handles a
 * PermissionActivity.
 */
package com.lt.plugin;

public interface IBh extends IPluginApplicationInit{

    boolean shouldHandle(PermissionActivity activity);
}
