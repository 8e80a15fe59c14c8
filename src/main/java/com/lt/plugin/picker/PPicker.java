/*
 * Opens the system image picker for a file chooser request and turns its result back into URIs.
 * openPicker starts the pick with the caller's request code. The caller then passes the returned
 * intent to parseUris, which yields one URI per picked item.
 */
package com.lt.plugin.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;

import com.lt.plugin.FileChooserHandler;

public class PPicker implements FileChooserHandler {

    @Override
    public void openPicker(Activity activity, int fileSelectMode, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        // From KitKat on, ACTION_OPEN_DOCUMENT is used, and a mode above 1 allows multiple
        // selection. Older versions use ACTION_GET_CONTENT with a single pick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileSelectMode > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Uri[] parseUris(Intent data) {
        Uri[] uris = null;
        if (data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ClipData clipData = data.getClipData();
                // Multiple selection returns its items in ClipData. Without ClipData, the
                // WebChromeClient helper parses the intent as if the result were RESULT_OK, and a
                // null intent gives null.
                if (clipData != null && clipData.getItemCount() > 0) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, data);
                }
            } else {
                // Before Lollipop only the single getData URI is read, and that element may be
                // null.
                uris = new Uri[]{data.getData()};
            }
        }
        return uris;
    }

}
