/*
 * Requests a native ad through AdRequestUtil and forwards the outcome to mAdListener: success
 * passes the returned entity and failure passes only the message. The show, pause and destroy
 * methods do nothing.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.view.ViewGroup;

import com.draralio.sdk.adlib.AdRequestUtil;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

public class AdBaiduView extends AbsAdView {

    public AdBaiduView(AbsAd ad) {
        super(ad);
    }

    @Override
    protected void request() {
        try {
            // Probing the class first lets a build without the ad library reach the catch, which
            // logs instead of crashing.
            Class.forName("com.draralio.sdk.adlib.AdRequestUtil");
            AdRequestUtil.requestBaidu(mActivity, mAdEntity, new AdRequestListener() {
                @Override
                public void onSuccess(AdEntity adEntity) {
                    if (mAdListener != null)
                        mAdListener.onSuccess(adEntity);
                }

                @Override
                public void onFail(String adSlotId, String msg) {
                    // The slot id is dropped; only the message reaches onNoAD.
                    if (mAdListener != null)
                        mAdListener.onNoAD(msg);
                }
            });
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
