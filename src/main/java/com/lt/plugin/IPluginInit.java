package com.lt.plugin;

import android.content.Context;

/**
 * 插件初始化接口
 */

public interface IPluginInit extends PluginModule {

    /**
     * Called with any Context, not only an Activity.
     */
    void onPluginInit(Context context);
}
