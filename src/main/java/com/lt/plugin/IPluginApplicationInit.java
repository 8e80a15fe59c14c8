/*
 * Plugin module contract whose implementer is handed the Application object for initialisation.
 */
package com.lt.plugin;

import android.app.Application;

/**
 * 插件apk application初始化接口
 */

public interface IPluginApplicationInit extends PluginModule {

    void onApplicationInit(Application app);
}
