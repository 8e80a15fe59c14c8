package com.lt.plugin;

/**
 * The second slot PluginBridge holds for activity state; told after the ActivityStateListener.
 */
public interface ActivityStateHandler extends ActivityStateListener {
}
