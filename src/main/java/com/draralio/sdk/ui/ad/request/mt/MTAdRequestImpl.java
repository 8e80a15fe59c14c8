/*
 * Sends the ad and ad-config requests through the inherited request method. requestAd builds the
 * URL and the MTAdRequestHelper parameters. It then turns the MTAdEntity reply into an AdEntity
 * through MTAdResponseHelper and reports success or failure to the listener, tagged with the slot
 * id. requestAdConfig posts only an os flag and hands the raw reply to the caller's subscriber.
 */
package com.draralio.sdk.ui.ad.request.mt;

import android.text.TextUtils;

import com.draralio.sdk.net.AdSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.MTAdEntity;
import com.draralio.sdk.ui.ad.request.AdRequest;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Description ${广告请求}
 */
public class MTAdRequestImpl extends AdRequest {

    @Override
    public void requestAd(AdEntity adEntity, final AdRequestListener adListener) {
        final String adSlotId = adEntity.getAdSlotId();
        // An empty slot id ends the call silently: no request is sent and the listener hears
        // neither success nor failure.
        if (TextUtils.isEmpty(adSlotId)) {
            return;
        }
        String url = Urls.getAdUrl(AdConstants.AD_PATH);
        Map<String, String> param = MTAdRequestHelper.getRequestParam(adEntity);
        request(url, param, new AdSubscriber<MTAdEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (null != adListener) {
                    // The failure message is the throwable's message, which may be null.
                    adListener.onFail(String.valueOf(adSlotId), e.getMessage());
                }
            }

            @Override
            public void onNext(MTAdEntity ad) {
                super.onNext(ad);
                if (adListener == null) {
                    return;
                }
                // A reply with no materials, or with a creative type other than 4, maps to null
                // and is reported as "no ad".
                AdEntity adEntity = MTAdResponseHelper.getAdEntity(adSlotId, ad);
                if (adEntity != null) {
                    adListener.onSuccess(adEntity);
                } else {
                    adListener.onFail(String.valueOf(adSlotId), "no ad");
                }
            }
        });
    }

    /**
     * 请求广告配置，后台控制开关
     */
    @Override
    public void requestAdConfig(AdSubscriber subscriber) {
        // With no subscriber nothing is sent at all.
        if (subscriber == null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("os", "android");
        String url = Urls.getCommonUrl(Path.VIDEO_AD_CONFIG);
        request(url, param, subscriber);

    }
}
