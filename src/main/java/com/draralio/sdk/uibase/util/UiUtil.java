package com.draralio.sdk.uibase.util;

import android.content.Context;

import com.draralio.sdk.common.util.FSScreen;

/**
 * dp and px conversions with the screen's density, rounded to the nearest pixel.
 */
public class UiUtil {

    public static int dip2px(Context context, float dp) {
        return FSScreen.dip2px(context, dp);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
