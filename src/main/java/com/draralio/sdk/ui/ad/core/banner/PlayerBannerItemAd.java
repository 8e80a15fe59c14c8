/*
 * Loads one banner slot, trying the own ad server first and then falling back through third-party
 * networks. When the entity has a slot id, it asks MTAdRequestImpl: a success copies the slot's
 * layout fields onto the returned entity and builds a BannerAdView, while a failure goes to
 * getThirdAd. Without a slot id, but with an app id and a placement id, it goes straight to
 * getThirdAd. getThirdAd picks a network view by the source's alli value and, on no fill, moves to
 * the entity's next source. The isCanceled flag is cleared on each request and set by destroy, and
 * every callback returns early once it is set.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdBaiduView;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;
import com.draralio.sdk.uibase.util.UiUtil;

import java.lang.ref.WeakReference;

class PlayerBannerItemAd extends AbsAd{

    public AdEntity mAdEntity;

    private ViewGroup mAdRootView;
    private AbsAdView mAdView;
    private AdListener mAdListener;
    private WeakReference<Activity> mWeakActivity;

    private boolean isCanceled;

    public PlayerBannerItemAd() {}

    public void request(Activity activity, AdEntity entity, ViewGroup bannerRootView, AdListener adListener) {
        this.mWeakActivity = new WeakReference<>(activity);
        this.mAdRootView = bannerRootView;
        this.mAdListener = adListener;
        this.mAdEntity = entity;

        request();
    }

    /**
     * This overload keeps whatever entity and root view were stored earlier; with no entity
     * stored, the private request starts nothing.
     */
    @Override
    public void request(Activity activity, ViewGroup rootView, AdListener adListener) {
        this.mWeakActivity = new WeakReference<>(activity);
        this.mAdListener = adListener;

        request();
    }

    private void request() {
        isCanceled = false;

        // If neither branch applies (no entity, or no slot id and an incomplete source), no
        // request is made and no listener is called.
        if(null != mAdEntity && !TextUtils.isEmpty(mAdEntity.getAdSlotId())) {

            new MTAdRequestImpl().requestAd(mAdEntity, new AdRequestListener() {
                @Override
                public void onSuccess(AdEntity entity) {
                    // After destroy, a late answer is dropped.
                    if(isCanceled) return;
                    // The server answer lacks the slot's ordering and style data, so those are
                    // copied from the configured entity before the view is built.
                    updateAdEntity(entity, mAdEntity);
                    getAdView(mWeakActivity.get(), entity);
                }

                @Override
                public void onFail(String code, String message) {
                    if(isCanceled) return;
                    // On server failure the configured entity, not an answer, is passed on, so the
                    // third-party chain starts from its current source.
                    getThirdAd(mWeakActivity.get(), mAdEntity);
                }
            });

        } else if (null != mAdEntity && null != mAdEntity.getAdSource() && !TextUtils.isEmpty(mAdEntity.getAdSource().getAppid())
                && !TextUtils.isEmpty(mAdEntity.getAdSource().getPsid())) {

            getThirdAd(mWeakActivity.get(), mAdEntity);
        }
    }

    /**
     * 首先要更新banner的基础配置数据 adSourcce
     */
    private void updateAdEntity(AdEntity top, AdEntity config) {

        // Copies idx, index, position and the source list, so the banner's sort by getIndex sees
        // the configured order.
        top.setIdx(config.getIdx());
        top.setIndex(config.getIndex());
        top.setPosition(config.getPosition());
        top.setSources(config.getSources());

        if(null != config.getAdSource()) {
            // An answer without its own source takes the configured one; otherwise only the style
            // is overwritten and the answer's other source data stays.
            if(null == top.getAdSource()) {
                top.setAdSource(config.getAdSource());
            } else {
                top.getAdSource().setStyle(config.getAdSource().getStyle());
            }
        }

        top.setChannelID(config.getChannelID());
        top.setAdView(mAdView);
        top.setAdPos(config.getAdPos());
    }

    private void getAdView(Activity activity, AdEntity adEntity) {
        if(null == adEntity) return;
        mAdView = new BannerAdView(this);
        mAdView.create(activity, mAdRootView, adEntity, mAdListener);
    }

    private void getThirdAd(final Activity activity, final AdEntity entity) {
        AdSource source = entity.getAdSource();
        // With no source there is nothing to fall back to, so the failure is reported at once,
        // naming the slot id.
        if(null == source) {
            if(null != mAdListener) mAdListener.onNoAD("request mt feed ad: " + entity.getAdSlotId() + " fail");
            return;
        }

        final AdListenerAdapter bannerListener = new AdListenerAdapter() {
            @Override
            public void onNoAD(String error) {
                if(isCanceled) return;
                // The next source is used only when it is non-null and is neither the current
                // source nor getFSource; either match ends the chain and passes the last error to
                // the caller.
                AdSource next = mAdEntity.getNextSource();
                if(null != next && next != mAdEntity.getAdSource() && next != mAdEntity.getFSource()) {
                    mAdEntity.setAdSource(next);
                    // The recursive call builds a new network view for the new source and replaces
                    // mAdView.
                    getThirdAd(mWeakActivity.get(), mAdEntity);
                } else {
                    if(null != mAdListener) mAdListener.onNoAD("" + error);
                }
            }

            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                if(isCanceled) return;
                // Same field copy as on the server path, so a third-party result also carries the
                // slot's index for sorting.
                updateAdEntity(adEntity, mAdEntity);
                if(null != mAdListener) mAdListener.onSuccess(adEntity);
            }
        };

        // Each network view gets a null container and reports back through bannerListener; an alli
        // value that matches no branch creates no view and fires no callback.
        if(source.getAlli() == AdConstants.ALLI_GDT || source.getAlli() == AdConstants.ALLI_GDT_EXPRESS) {

            mAdView = new AdGDTView(this);
            mAdView.create(activity, null, entity, bannerListener);

        } else if(source.getAlli() == AdConstants.ALLI_BAIDU) {
            /** ***************** 百度SDK ********************* **/

            mAdView = new AdBaiduView(this);
            mAdView.create(activity, null, entity, bannerListener);

        } else if (source.getAlli() == AdConstants.ALLI_TOUTIAO) {

            try {
                // Class.forName checks that the network's SDK is on the classpath; if it is
                // missing, onNoAD is called directly, so the fallback chain moves to the next
                // source.
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                mAdView = new AdToutiaoView(this);
                ((AdToutiaoView)mAdView).setPortrait(false);
                entity.setAdShow(false);
                mAdView.create(activity, null, entity, bannerListener);

            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                bannerListener.onNoAD("hasNoAd");
            }

        } else if (source.getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL) {

            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                mAdView = new AdToutiaoNativeView(this);
                ((AdToutiaoNativeView)mAdView).setPortrait(1, UiUtil.px2dip(activity, FSScreen.getScreenWidth(activity)), 300);
                entity.setAdShow(false);
                mAdView.create(activity, null, entity, bannerListener);

            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                bannerListener.onNoAD("hasNoAd");
            }

        } else if (source.getAlli() == AdConstants.ALLI_KS) {
            mAdView = new AdKSView(this);
            mAdView.create(activity, null, entity, bannerListener);
        }
    }

    @Override
    public void destroy() {
        // Set first, so callbacks that arrive after this point return early instead of touching
        // views or listeners.
        isCanceled = true;
        if(null != mAdView) mAdView.destroy();
    }

    @Override
    public void show(ViewGroup parent, AdListener adListener) {

    }
}
