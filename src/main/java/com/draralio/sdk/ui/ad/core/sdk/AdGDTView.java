/*
 * Requests a native ad through AdRequestUtil and maps its callbacks onto mAdListener. Static
 * helpers show, pause and resume a native ad by delegating to the same utility. Each call first
 * probes for the utility class, so a build without it only logs an error. The instance show, pause
 * and destroy methods do nothing.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.adlib.AdRequestUtil;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.List;

public class AdGDTView extends AbsAdView {

    public AdGDTView(AbsAd ad) {
        super(ad);
    }

    @Override
    protected void request() {
        try {
            // Only ClassNotFoundException is caught here, while the static helpers below catch any
            // Throwable.
            Class.forName("com.draralio.sdk.adlib.AdRequestUtil");
            AdRequestUtil.requestGDT(mActivity, mAdEntity, new AdRequestListener() {
                @Override
                public void onSuccess(AdEntity adEntity) {
                    if (mAdListener != null)
                        mAdListener.onSuccess(adEntity);
                }

                @Override
                public void onFail(String adSlotId, String msg) {
                    // The failure message is prefixed before being passed to onNoAD, and the slot
                    // id is dropped.
                    if (mAdListener != null)
                        mAdListener.onNoAD("request gdt ad cause error: " + msg);
                }
            });
        } catch (ClassNotFoundException e) {
            FSLogcat.e("AdRequestUtil", "没有ad sdk");
        }
    }


    /**
     * Needs no instance; the adEntity and container are passed straight through to AdRequestUtil.
     */
    public static void showNativeGDT(Context context, AdEntity adEntity, ViewGroup adContainer, List<View> clickableViews) {

        try {
            Class.forName("com.draralio.sdk.adlib.AdRequestUtil");
            AdRequestUtil.showNativeGDT(context, adEntity, adContainer, clickableViews);
        } catch (Throwable e) {
            FSLogcat.e("AdRequestUtil", "没有ad sdk");
        }

    }

    /**
     * Pauses the native ad for the entity; resumeNativeGDT takes the same arguments as
     * showNativeGDT to put it back.
     */
    public static void pauseNativeGDT(AdEntity adEntity) {
        try {
            Class.forName("com.draralio.sdk.adlib.AdRequestUtil");
            AdRequestUtil.pauseNativeGDT(adEntity);
        } catch (Throwable e) {
            FSLogcat.e("AdRequestUtil", "没有ad sdk");

        }
    }

    public static void resumeNativeGDT(Context context, AdEntity adEntity, ViewGroup adContainer, List<View> clickableViews) {
        try {
            Class.forName("com.draralio.sdk.adlib.AdRequestUtil");
            AdRequestUtil.resumeNativeGDT(context, adEntity, adContainer, clickableViews);
        } catch (Throwable e) {
            FSLogcat.e("AdRequestUtil", "没有ad sdk");
        }

    }

    @Override
    public void show(ViewGroup adContainer, AdListener listener) {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }
}
