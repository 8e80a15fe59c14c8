/*
 * Contract for a plugin-supplied View obtained through getView, with show, hide,
 * configuration-change and release hooks.
 */
package com.lt.plugin;

import android.content.res.Configuration;
import android.view.View;

public interface PluginViewHost {
    View getView();

    void onShow();

    void onConfigurationChanged(Configuration newConfig);

    void onHide();

    void onRelease();
}
