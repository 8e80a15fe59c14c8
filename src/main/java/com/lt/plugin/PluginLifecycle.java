/*
 * Lifecycle contract with start and stop hooks taking a Context, plus a hook that receives URL
 * strings.
 */
package com.lt.plugin;

import android.content.Context;

public interface PluginLifecycle {

    void onStart(Context context);

    void onUrl(String url);

    void onStop(Context context);

}
