package com.lt.plugin;

import android.content.Context;

/**
 * 插件初始化接口
 */

public interface IPluginInit extends PluginModule {

    /**
     * The parameter is named activity but typed Context, so don't assume an Activity.
     */
    void onPluginInit(Context activity);
}
