/*
 * Wraps the TTAdSdk splash loader. The constructor initializes the SDK and keeps one TTAdNative.
 * request builds a one-ad AdSlot from the psid, and requestSplash loads it with a 3000 ms timeout.
 * Failures and timeouts go to onError and a loaded ad's view goes to onSuccess. That ad's clicks,
 * shows, skips and countdown ends are forwarded as they happen.
 */
package com.draralio.sdk.ui.ad.ylad.third;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.sdk.TouTiaoUtil;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

public class TouTiaoEngine {

    /**
     * Created once in the constructor and reused for every load.
     */
    private TTAdNative mTTAdNative;

    public TouTiaoEngine(String appId, Context context) {
        //初始化头条
        TouTiaoUtil.init(appId, context);
        //创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    public void request(YLAdListener listener, AdEntity adEntity, AdConstants.AdName adName) {
        // Only null fields are rejected here; any non-null psid goes to the SDK as given.
        if (adName == null || adEntity == null || adEntity.getAdSource() == null || adEntity.getAdSource().getPsid() == null) {
            if (listener != null)
                listener.onAdEmpty(1, false, adEntity);

            return;
        }
        // 创建请求对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adEntity.getAdSource().getPsid()) //广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(720, 1280)
                .build();
        // Only SPLASH is handled; for any other ad name the slot is built but never loaded and no
        // callback fires.
        switch (adName) {
            case SPLASH:
                requestSplash(listener, adEntity, adSlot);
                break;
        }
    }

    public void requestSplash(YLAdListener listener, final AdEntity entity, final AdSlot adSlot) {

        // The final argument is the load timeout in milliseconds; if no ad arrives within 3000 ms,
        // onTimeout reports "time out" through onError.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors are tagged with entity.getAdAlli(), while the success and interaction
                // callbacks below use the ad source's alli.
                if (listener != null)
                    listener.onError(entity.getAdAlli(), entity, message);
            }

            @Override
            public void onTimeout() {
                if (listener != null)
                    listener.onError(entity.getAdAlli(), entity, "time out");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // The splash view goes to the caller before the interaction listener is attached
                // on the next statement.
                if (listener != null)
                    listener.onSuccess(entity.getAdSource().getAlli(), false, ad.getSplashView(), entity);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        //广告被点击时回调
                        if (listener != null) {
                            listener.onClick(entity.getAdSource().getAlli(), false, entity);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        //广告显示时回调
                        if (listener != null) {
                            listener.onShow(entity.getAdSource().getAlli(), false, entity);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        //点击跳过时回调
                        if (listener != null) {
                            listener.onSkip(entity.getAdSource().getAlli(), false, entity);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        //广告倒计时结束时回调
                        if (listener != null) {
                            listener.onTimeOver(entity.getAdSource().getAlli(), false, entity);
                        }
                    }
                });
            }
        }, 3000);
    }
}
