// Stands in for the GDT ad SDK's ad service answer: which positions have an ad, and its plain views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Shared by the ad SDK stand-ins: a position id that is not a number has no ad; their plain views.
 */
public final class GDTAds {
    private static final int ERROR_NO_AD = 5004;

    private GDTAds() {
    }

    public static boolean hasAd(String posId) {
        return !TextUtils.isEmpty(posId) && TextUtils.isDigitsOnly(posId);
    }

    public static AdError noAd() {
        return new AdError(ERROR_NO_AD, "no ad");
    }

    public static TextView titleView(Context context, String title) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static TextView cornerView(Context context, String text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * Runs r once, on the main thread, when v is (or next becomes) attached to a window.
     */
    public static void whenShown(final View v, final Handler handler, final Runnable r) {
        if (v.isAttachedToWindow()) {
            handler.post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                handler.post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }
}
