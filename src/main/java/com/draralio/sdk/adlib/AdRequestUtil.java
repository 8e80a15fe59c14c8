/*
 * Lets callers use Baidu and GDT native ads without linking against the platform classes. Requests
 * go to a new BaiduAdNativeRequest or GdtAdNativeRequest, while GDT show, pause, resume and
 * destroy calls go to GdtAdNativeRequest's static methods. Only the two request methods report
 * failure to a caller; the other four just log it.
 */
package com.draralio.sdk.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.List;

/**
 * Each call probes for the ad platform class first; when it is absent the Throwable is caught and
 * logged, and a request's listener gets onFail.
 */
public class AdRequestUtil {
    /**
     * 不要对广点通和百度的类名产生依赖 仅在运行时检测是否具有对应平台类 有则检测 无则不检测
     */
    public static void requestBaidu(Activity activity, AdEntity adEntity, AdRequestListener listener) {
        // The catch also covers the request call, so any Throwable thrown synchronously inside
        // BaiduAdNativeRequest.request reaches the listener as onFail, not just a missing class.
        try {
            Class.forName("com.baidu.mobad.feeds.BaiduNative");
            new BaiduAdNativeRequest().request(activity, adEntity, listener);
        } catch (Throwable t) {
            FSLogcat.e("AdRequestUtil", "没有百度sdk");
            // onFail gets the slot id, or null when adEntity is null, plus String.valueOf(t),
            // which is the throwable's class name and message.
            if (listener != null) listener.onFail(adEntity != null ? adEntity.getAdSlotId() : null, String.valueOf(t));
        }
    }

    /**
     * Works like requestBaidu, but probes NativeAD and hands the request to GdtAdNativeRequest.
     */
    public static void requestGDT(Activity activity, AdEntity adEntity, AdRequestListener listener) {
        try {
            Class.forName("com.qq.e.ads.nativ.NativeAD");
            new GdtAdNativeRequest().request(activity, adEntity, listener);
        } catch (Throwable t) {
            FSLogcat.e("AdRequestUtil", "没有广点通sdk");
            if (listener != null) listener.onFail(adEntity != null ? adEntity.getAdSlotId() : null, String.valueOf(t));
        }
    }

    /**
     * There is no listener, so when GDT is absent or showNative throws, the container is left
     * untouched and only a log line records it.
     */
    public static void showNativeGDT(Context context, AdEntity adInfo, ViewGroup containerView, List<View> clickableViews) {
        try {
            Class.forName("com.qq.e.ads.nativ.NativeAD");
            GdtAdNativeRequest.showNative(context, adInfo, containerView, clickableViews);
        } catch (Throwable t) {
            FSLogcat.e("AdRequestUtil", "没有广点通sdk");
        }

    }

    /**
     * Destroy, pause and resume follow the same pattern as show: probe, delegate, and on any
     * Throwable just log.
     */
    public static void destroyNativeGDT(AdEntity adInfo) {
        try {
            Class.forName("com.qq.e.ads.nativ.NativeAD");
            GdtAdNativeRequest.destroyNativeGDT(adInfo);
        } catch (Throwable t) {
            FSLogcat.e("AdRequestUtil", "没有广点通sdk");
        }
    }

    public static void pauseNativeGDT(AdEntity adInfo) {
        try {
            Class.forName("com.qq.e.ads.nativ.NativeAD");
            GdtAdNativeRequest.pauseNativeGDT(adInfo);
        } catch (Throwable t) {
            FSLogcat.e("AdRequestUtil", "没有广点通sdk");
        }
    }

    public static void resumeNativeGDT(Context context, AdEntity adInfo, ViewGroup containerView, List<View> clickableViews) {
        try {
            Class.forName("com.qq.e.ads.nativ.NativeAD");
            GdtAdNativeRequest.resumeNativeGDT(context, adInfo, containerView, clickableViews);
        } catch (Throwable t) {
            FSLogcat.e("AdRequestUtil", "没有广点通sdk");
        }
    }
}
