/*
 * Reads facts about apps from the PackageManager and ActivityManager. It gives this app's icon as
 * a Bitmap, the ApplicationInfo stored in an apk file on disk, and whether a given package has a
 * running process.
 */
package com.draralio.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PhoneUtil {

    /**
     * The app's icon as a Bitmap, or null.
     */
    public static Bitmap getBitmap(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (icon == null) return null;
        // A BitmapDrawable already holds a bitmap, so that bitmap is returned. Any other drawable
        // is drawn into a new bitmap below.
        if (icon instanceof BitmapDrawable) return ((BitmapDrawable) icon).getBitmap();
        // A drawable with no intrinsic size reports -1. Taking the max with 1 keeps createBitmap
        // from getting a zero or negative size, which it rejects.
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable paints into its default empty
        // rectangle.
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * The ApplicationInfo an apk file declares (with its paths set so its label loads), or null.
     */
    public static ApplicationInfo getAppInfoFromApk(Context context, String apkPath) {
        if (apkPath == null) return null;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) return null;
        // For an archive that is not installed, these paths are not filled in. Setting both to the
        // apk lets loadLabel and loadIcon read resources from that file.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    /**
     * Whether a process of that package is running (as far as the system lets this app see).
     */
    public static boolean isRunningByPackageName(Context context, String packageName) {
        if (packageName == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches the main process, which is named after the package, and any sub-process
            // named "package:suffix". The colon keeps "com.a" from matching a process of "com.ab".
            if (packageName.equals(info.processName)
                    || (info.processName != null && info.processName.startsWith(packageName + ":"))) return true;
        }
        return false;
    }
}
