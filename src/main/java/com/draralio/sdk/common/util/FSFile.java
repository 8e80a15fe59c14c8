/*
 * Hands an apk file on disk to the system package installer through an ACTION_VIEW intent, picking
 * a content URI or a plain file URI by the running Android version.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FSFile {

    /**
     * Opens the system installer on the apk; from Android 7 the file goes through the app's
     * FileProvider ("<package>.fileprovider").
     */
    public static void installAPK(Context context, String path) {
        File file = new File(path);
        // A missing file is only logged, and no intent is started.
        if (!file.exists()) {
            FSLogcat.e("FSFile", "apk not found: " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work from a Context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The read grant lets the installer open the content URI. getUriForFile throws when no
            // provider with that authority covers the file's directory.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
