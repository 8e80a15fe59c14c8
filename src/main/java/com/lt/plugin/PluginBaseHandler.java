/*
 * Base for handlers receiving an action code, JSON text and a keep-callback flag; by default it
 * ignores them.
 */
package com.lt.plugin;

public abstract class PluginBaseHandler {
    public void onEvent(int action, String json, boolean keepCallback) {
    }
}
