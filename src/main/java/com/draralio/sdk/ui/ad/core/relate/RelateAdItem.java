/*
 * Loads one relate ad for a configured AdEntity, first through MTAdRequestImpl and, on failure,
 * through the third-party network named by the entity's AdSource. A first-party result gets the
 * config fields copied onto it and an AdOriginalView built with the caller's listener. Third-party
 * results pass through an adapter that copies the same fields before it notifies the caller. The
 * isCanceled flag, reset by each request and set by destroy(), makes late callbacks return early.
 * The activity is held weakly, so views can be created with a null activity once it is gone.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdBaiduView;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

class RelateAdItem extends AbsAd {
    /**
     * Held weakly so a pending request does not keep the activity alive.
     */
    private WeakReference<Activity> mWeakActivity;
    private AdEntity mAdEntity;
    private AdListener mAdListener;
    /**
     * The most recently created ad view; updateAdEntity stores it on the entity and destroy()
     * releases it.
     */
    private AbsAdView mAdView;
    private boolean isCanceled;

    /**
     * Stores the config entity first, since the load it starts reads mAdEntity.
     */
    public void request(Activity activity, ViewGroup adContainer, AdEntity adEntity,
                        AdListener adListener) {
        this.mAdEntity = adEntity;
        request(activity, adContainer, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup adContainer, AdListener adListener) {
        mWeakActivity = new WeakReference<>(activity);
        this.mAdListener = adListener;
        request();
    }

    @Override
    public void show(ViewGroup adContainer, AdListener adListener) {

    }

    /**
     * request ad
     */
    private void request() {
        // Cleared so an item reused after destroy() accepts callbacks again.
        isCanceled = false;
        MTAdRequestImpl draralioAdRequestImpl = new MTAdRequestImpl();
        draralioAdRequestImpl.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                if (isCanceled) {
                    return;
                }
                // The returned entity takes the config entity's placement and source fields before
                // its view is built.
                updateAdEntity(adEntity, mAdEntity);
                Activity activity = mWeakActivity.get();
                getAdView(activity, adEntity);
            }

            @Override
            public void onFail(String code, String msg) {
                if (isCanceled) {
                    return;
                }
                // no ad, request 3rd
                Activity activity = mWeakActivity.get();
                // The fallback works on the config entity, not on a result.
                getThirdAd(activity, mAdEntity);
            }
        });
    }

    private void getThirdAd(Activity activity, final AdEntity adEntity) {
        final AdSource alliance = adEntity.getAdSource();
        // Without an AdSource there is nothing to fall back to, so no ad is reported with the slot
        // id.
        if (alliance == null) {
            if (mAdListener != null) {
                mAdListener.onNoAD("request mt relate ad: " + adEntity.getAdSlotId() + " fail");

            }
            return;
        }

        AdListenerAdapter adListenerAdapter = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity entity) {
                super.onSuccess(entity);
                if (isCanceled) {
                    return;
                }
                // Third-party successes get the same config fields as first-party ones before the
                // caller hears of them.
                updateAdEntity(entity, mAdEntity);
                if (mAdListener != null) {
                    mAdListener.onSuccess(entity);
                }
            }

            @Override
            public void onNoAD(String error) {
                if (isCanceled) {
                    return;
                }
                if (mAdListener != null) {
                    mAdListener.onNoAD("" + error);
                }
            }
        };


        // Only alli values 1, 2, 4 and 20 create a view. Any other value creates none and is
        // reported as no ad.
        if (alliance.getAlli() == AdConstants.ALLI_GDT) {
            mAdView = new AdGDTView(this);
            mAdView.create(activity, null, adEntity, adListenerAdapter);
        } else if (alliance.getAlli() == AdConstants.ALLI_BAIDU) {
            mAdView = new AdBaiduView(this);
            mAdView.create(activity, null, adEntity, adListenerAdapter);
        } else if (alliance.getAlli() == AdConstants.ALLI_TOUTIAO) {
            try {
                // Probes for the Toutiao SDK class; if it is absent, no view is created and no ad
                // is reported instead.
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoView adToutiaoView = new AdToutiaoView(this);
                adToutiaoView.setPortrait(false);
                mAdView = adToutiaoView;
                mAdView.create(activity, null, adEntity, adListenerAdapter);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListenerAdapter.onNoAD("hasNoAd");
            }
        } else if (alliance.getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL) {
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoNativeView adToutiaoNativeView = new AdToutiaoNativeView(this);
                adToutiaoNativeView.setPortrait(1);
                mAdView = adToutiaoNativeView;
                mAdView.create(activity, null, adEntity, adListenerAdapter);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListenerAdapter.onNoAD("hasNoAd");
            }
        } else {
            adListenerAdapter.onNoAD("unsupported alli: " + alliance.getAlli());
        }
    }

    /**
     * Copies idx, index, position, sources, channel and ad position from the config entity so
     * RelateAd places and de-duplicates the loaded ad like its config; the loaded AdSource is kept
     * but takes the config's style, and the entity is marked successful.
     */
    private void updateAdEntity(AdEntity adEntity, AdEntity configEntity) {
        adEntity.setIdx(configEntity.getIdx());
        adEntity.setIndex(configEntity.getIndex());
        adEntity.setPosition(configEntity.getPosition());
        adEntity.setSources(configEntity.getSources());
        if (configEntity.getAdSource() != null) {
            if (adEntity.getAdSource() == null) {
                adEntity.setAdSource(configEntity.getAdSource());
            } else {
                adEntity.getAdSource().setStyle(configEntity.getAdSource().getStyle());
            }
        }

        adEntity.setChannelID(configEntity.getChannelID());
        adEntity.setAdView(mAdView);
        adEntity.setSuccess(true);
        adEntity.setAdPos(configEntity.getAdPos());
    }

    private void getAdView(Activity activity, AdEntity adEntity) {
        if (adEntity == null) {
            return;
        }

        mAdView = new AdOriginalView(this);
        // The caller's listener goes straight to the view, without the adapter used for
        // third-party ads.
        mAdView.create(activity, null, adEntity, mAdListener);
    }


    /**
     * Sets the cancel flag before destroying the view, so late callbacks are ignored.
     */
    @Override
    public void destroy() {
        isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }
    }


}
