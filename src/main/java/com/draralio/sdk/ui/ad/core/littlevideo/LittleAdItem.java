/*
 * Loads one ad for a single feed entry, first through MTAdRequestImpl; on success the loaded
 * entity takes over the entry's placement data and is shown through AdOriginalView. On failure it
 * falls back to the entity's third-party sources, building the view type that matches the source's
 * alli value. Each time a source reports no ad it moves to the next one, until none is left or the
 * next one would repeat the current source or the getFSource one. destroy sets a flag that the
 * request and fallback callbacks check, so results that arrive later are dropped.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;
import com.draralio.sdk.ui.configs.LittleVideoConfig;

import java.lang.ref.WeakReference;

class LittleAdItem extends AbsAd {
    /**
     * Held weakly so a pending request does not keep the activity alive; callbacks read it again
     * when results arrive and may get null.
     */
    private WeakReference<Activity> mWeakActivity;
    private AdEntity mAdEntity;
    /**
     * The view built most recently; destroy releases only this one.
     */
    private AbsAdView mAdView;
    /**
     * Set by destroy and cleared when request starts, so a new request after destroy runs
     * normally.
     */
    private boolean isCanceled;
    private AdListener mAdListener;

    /**
     * The entity must be stored before the three-argument request, which starts loading at once.
     */
    public void request(Activity activity, ViewGroup container, AdEntity entity, AdListener adListener) {
        this.mAdEntity = entity;
        request(activity, container, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup container, AdListener adListener) {
        this.mWeakActivity = new WeakReference<>(activity);
        this.mAdListener = adListener;
        request();
    }

    private void request() {
        isCanceled = false;
        MTAdRequestImpl mtAd = new MTAdRequestImpl();
        mtAd.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                if (isCanceled) return;
                // Copies placement data from the placeholder onto the loaded entity, then builds
                // the view for it.
                updateAdEntity(adEntity, mAdEntity);
                Activity activity = mWeakActivity.get();
                getAdView(activity, adEntity);
            }

            @Override
            public void onFail(String error_code, String error_msg) {
                if (isCanceled) return;
                Activity activity = mWeakActivity.get();
                // A failed MT request falls back to third-party sources, starting from the
                // entity's current source.
                getThirdAd(activity, mAdEntity);
            }
        });
    }

    /**
     * 更新实体
     *
     * @param newEntity 新实体
     * @param oldEntity 老实体
     */
    private void updateAdEntity(AdEntity newEntity, AdEntity oldEntity) {
        // Placement and channel carry over from the placeholder, so the loaded entity keeps the
        // same spot in the list, and it is marked as loaded.
        newEntity.setIdx(oldEntity.getIdx());
        newEntity.setIndex(oldEntity.getIndex());
        newEntity.setPosition(oldEntity.getPosition());
        newEntity.setAdView(mAdView);
        newEntity.setChannelID(oldEntity.getChannelID());
        newEntity.setSuccess(true);
        newEntity.setAdPos(oldEntity.getAdPos());
    }

    /**
     * 获取原生广告并展示
     */
    private void getAdView(final Activity activity, AdEntity adEntity) {
        if (adEntity == null) {
            return;
        }
        mAdView = new AdOriginalView(this);
        mAdView.create(activity, null, adEntity, mAdListener);
    }

    /**
     * 获取三方 广告 并展示
     */
    private void getThirdAd(final Activity activity, AdEntity adEntity) {
        AdSource adSource = adEntity.getAdSource();
        // A null activity, for example after it was garbage-collected, ends the attempt without
        // calling the listener.
        if (activity == null) return;
        // With no source the entry gets no ad: both no-ad callbacks fire, the second passing the
        // slot id as its message.
        if (adSource == null) {
            if (mAdListener != null) {
                mAdListener.onNoAD("request mt little ad: " + adEntity.getAdSlotId() + " fail");
                mAdListener.onNoAD(adEntity.getAdSlotId(), adEntity);
            }
            return;
        }
        //失败时尝试下一个广告源
        AdListenerAdapter adListener = new AdListenerAdapter() {
            @Override
            public void onNoAD(String msg) {
                if (isCanceled) return;
                AdSource nextSource = mAdEntity.getNextSource();
                // Stops when there is no next source or it would repeat the current or the
                // getFSource one, so the chain ends instead of cycling.
                if (nextSource == null || nextSource == mAdEntity.getAdSource() || nextSource == mAdEntity.getFSource()) {
                    if (mAdListener != null) {
                        mAdListener.onNoAD("" + msg);
                        mAdListener.onNoAD(mAdEntity.getAdSlotId(), mAdEntity);
                    }
                    return;
                }
                // Recurses with the same entity, which now carries the new source.
                mAdEntity.setAdSource(nextSource);
                Activity activity = mWeakActivity.get();
                getThirdAd(activity, mAdEntity);
            }

            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                if (isCanceled) return;
                updateAdEntity(adEntity, mAdEntity);
                if (mAdListener != null) {
                    mAdListener.onSuccess(adEntity);
                }
            }
        };

        // Each matching alli value builds a view; a value that matches no branch builds nothing
        // and reports nothing.
        if (adSource.getAlli() == AdConstants.ALLI_GDT_NATIVE) {
            mAdView = new AdGDTView(this);
            mAdView.create(activity, null, adEntity, adListener);
        }
        if (adSource.getAlli() == AdConstants.ALLI_TOUTIAO) {
            try {
                // If the SDK class is not on the classpath, no ad is reported, which moves the
                // chain to the next source.
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoView adVideoView = new AdToutiaoView(this);
                adVideoView.setPortrait(true);
                mAdView = adVideoView;
                mAdView.create(activity, null, adEntity, adListener);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListener.onNoAD("hasNoAd");
                return;
            }
        }
        if (adSource.getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL) {
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                AdToutiaoNativeView adVideoView = new AdToutiaoNativeView(this);
                // A configured width or height that is not positive falls back to 360 by 600.
                int[] size = LittleVideoConfig.getInstance().getAdSize();
                if (size[0] > 0 && size[1] > 0) {
                    adVideoView.setPortrait(0, size[0], size[1]);
                } else {
                    adVideoView.setPortrait(0, 360, 600);
                }
                mAdView = adVideoView;

                mAdView.create(activity, null, adEntity, adListener);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListener.onNoAD("hasNoAd");
                return;
            }
        } else if (adSource.getAlli() == AdConstants.ALLI_KS) {
            AdKSView adVideoView = new AdKSView(this);
            adVideoView.setType(1);
            mAdView = adVideoView;
            mAdView.create(activity, null, adEntity, adListener);
        }
    }

    /**
     * Views are created during request, so this item has no separate show step.
     */
    @Override
    public void show(ViewGroup rootView, AdListener listener) {
    }

    @Override
    public void destroy() {
        // Set first, so callbacks still in flight return early even before the view is released.
        isCanceled = true;
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
