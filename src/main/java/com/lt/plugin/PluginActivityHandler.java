/*
 * Callback contract that acts on a given PermissionActivity and returns nothing.
 */
package com.lt.plugin;

public interface PluginActivityHandler {
    void handle(PermissionActivity activity);
}
