/*
 * Plugin contract for reporting application statistics, given a Context.
 */
package com.lt.plugin;

import android.content.Context;

/**
 * 应用统计
 */
public interface ITTStat extends PluginModule {
    void reportStat(Context context);
}
