/*
 * Requests a splash ad from the GDT SDK and relays its events to a YLAdListener, tagging each one
 * with AdConstants.ALLI_GDT and the given AdEntity. requestSplash first checks that an SDK class
 * can be loaded. It then builds a FrameLayout whose tag holds the latest countdown tick and lets
 * SplashAD fetch and show into it. The same container is passed to the listener on load and read
 * again on dismissal, to tell a finished countdown from a skip.
 */
package com.draralio.sdk.adlib.GDT;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

public class GDTRequest {
    public static void requestNativeExpress() {

    }

    public static void requestSplash(final YLAdListener listener, final AdEntity adEntity, String appId, String posId, Activity context) {
        try {
            // Loading the class by name reports a missing SDK through onError instead of failing
            // at the SplashAD calls below.
            Class.forName("com.qq.e.ads.nativ.NativeAD");
        } catch (ClassNotFoundException e) {
            if (listener != null) {
                listener.onError(AdConstants.ALLI_GDT, adEntity, "has no gdt sdk");
            }
            return;
        }
        final FrameLayout container = new FrameLayout(context);
        // With 5000L as the starting value, a dismissal that comes before any tick counts as a
        // skip, because 5000 is not below 600.
        container.setTag(5000L);
        SplashAD splashAD = new SplashAD(context, appId, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (listener != null) {
                    // Example: if the last tick value stored was 400 the result is onTimeOver, and
                    // if it was 3000 the result is onSkip.
                    Object tag = container.getTag();
                    if (tag instanceof Long) {
                        if ((long) tag < 600L) {//时间到
                            listener.onTimeOver(AdConstants.ALLI_GDT, false, adEntity);
                        } else {//点击跳过
                            listener.onSkip(AdConstants.ALLI_GDT, false, adEntity);
                        }
                    } else {
                        listener.onSkip(AdConstants.ALLI_GDT, false, adEntity);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) {
                    listener.onError(AdConstants.ALLI_GDT, adEntity, adError.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onShow(AdConstants.ALLI_GDT, false, adEntity);
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onClick(AdConstants.ALLI_GDT, false, adEntity);
                }
            }

            @Override
            public void onADTick(long l) {
                // Each tick overwrites the tag, so onADDismissed sees only the most recent value.
                container.setTag(l);
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long l) {
                if (listener != null) {
                    listener.onSuccess(AdConstants.ALLI_GDT, false, container, adEntity);
                }
            }
        });
        splashAD.fetchAndShowIn(container);
    }
}
