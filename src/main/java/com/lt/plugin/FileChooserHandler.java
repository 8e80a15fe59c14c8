/*
 * A module that launches a file picker for a request code, then turns the Intent it returns into
 * Uris.
 */
package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 文件选择：打开选择器，并从返回的 Intent 中读出所选的 Uri
 */
public interface FileChooserHandler extends PluginModule {
    void openPicker(Activity activity, int fileSelectMode, int requestCode);

    Uri[] parseUris(Intent data);
}
