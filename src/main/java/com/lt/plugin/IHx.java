/*
 * Plugin module given a Context at startup that decides whether it handles a PermissionActivity.
 */
package com.lt.plugin;

public interface IHx extends IPluginInit {

    boolean shouldHandle(PermissionActivity activity);
}
