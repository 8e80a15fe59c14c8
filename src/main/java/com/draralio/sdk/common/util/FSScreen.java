/*
 * Reads screen size, density and orientation from the Context's resources, and converts dp and sp
 * to whole pixels with them. Every call fetches the display metrics again, so results follow the
 * current configuration.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions from the Context's display metrics.
 */
public class FSScreen {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    /**
     * The Configuration orientation: 1 portrait, 2 landscape.
     */
    public static int getScreenOrizanter(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font scale, so the same sp value gives more pixels
        // when the system text size is larger.
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
