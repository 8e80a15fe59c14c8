/*
 * Contract for code that initialises itself from a Context passed in as updateContext.
 */
package com.lt.plugin;

import android.content.Context;

public interface PluginContextInit {
    void onContextInit(Context updateContext);
}
