/*
 * Validates a splash request and passes it to GDTRequest.requestSplash with the stored app id, the
 * slot's psid and the held Activity. Missing input is reported to the listener as empty, and a
 * context that is not an Activity, or has been collected, is reported as an error.
 */
package com.draralio.sdk.ui.ad.ylad.third;

import android.app.Activity;
import android.content.Context;

import com.draralio.sdk.adlib.GDT.GDTRequest;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

import java.lang.ref.WeakReference;

public class GDTEngine {

    private String appid;
    /**
     * Held weakly so the engine does not keep the Context alive; get() returns null once it is
     * collected, which fails the instanceof check below.
     */
    private WeakReference<Context> context;

    public GDTEngine(String appid, Context context) {
        this.appid = appid;
        this.context = new WeakReference<>(context);
    }

    public void request(YLAdListener listener, AdEntity adEntity, AdConstants.AdName adName) {
        if (adName == null || adEntity == null || adEntity.getAdSource() == null || adEntity.getAdSource().getPsid() == null) {
            if (listener != null)
                listener.onAdEmpty(AdConstants.ALLI_GDT, false, adEntity);

            return;
        }
        if (appid == null || appid.length() < 1) {
            if (listener != null)
                listener.onAdEmpty(AdConstants.ALLI_GDT, false, adEntity);

            return;
        }
        // Only SPLASH has a case; any other ad name returns without calling the listener.
        switch (adName) {
            case SPLASH:
                if (context == null || !(context.get() instanceof Activity)) {
                    if (listener != null)
                        listener.onError(AdConstants.ALLI_GDT, adEntity, "容器不是Activity，无法使用广点通开屏～");
                    break;
                }
                GDTRequest.requestSplash(listener, adEntity, appid, adEntity.getAdSource().getPsid(), (Activity) context.get());
                break;
        }
    }
}
