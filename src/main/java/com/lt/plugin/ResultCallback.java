/*
 * A single-value callback; PluginBridge sends messages to the page through one.
 */
package com.lt.plugin;

public interface ResultCallback<T> {
    void onResult(T result);
}
