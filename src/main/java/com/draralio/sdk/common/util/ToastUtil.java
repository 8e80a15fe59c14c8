/*
 * Shows a short toast from a string resource. It does nothing for a null context and uses the
 * application context so no Activity is held.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        if (context == null) return;
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
