package com.draralio.sdk.uibase.util;

import android.content.Context;

/**
 * dp and px conversions with the screen's density, rounded to the nearest pixel.
 */
public class UiUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
