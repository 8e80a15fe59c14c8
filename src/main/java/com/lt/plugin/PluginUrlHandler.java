/*
 * Plugin contract that receives a URL with a Context and returns whether it handled it.
 */
package com.lt.plugin;

import android.content.Context;

/**
 * 插件处理url
 */

public interface PluginUrlHandler {

    boolean handleUrl(Context context, String url);
}
