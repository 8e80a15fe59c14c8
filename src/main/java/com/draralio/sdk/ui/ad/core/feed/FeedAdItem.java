/*
 * Loads one feed ad: it tries the direct ad request first, and if that fails it works through the
 * entity's third-party sources, building one view per attempt. The four-argument request stores
 * the AdEntity, and the three-argument overload reads it, so the entity must be set before that
 * overload runs. The private request() resets the cancel flag and starts MTAdRequestImpl. A direct
 * success is stamped with the requested slot's metadata and shown through AdOriginalView. A
 * failure goes to getThirdAd, which recurses through the sources on each no-fill. destroy() raises
 * isCanceled so that every guarded callback arriving later is dropped.
 */
package com.draralio.sdk.ui.ad.core.feed;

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
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

class FeedAdItem extends AbsAd {
    /**
     * Held weakly so that a pending request does not pin the Activity; each callback reads it with
     * get() at the moment it arrives.
     */
    private WeakReference<Activity> mWeakActivity;
    private AdEntity mAdEntity;
    /**
     * The view from the latest attempt; updateAdEntity stamps it onto a result and destroy() tears
     * it down.
     */
    private AbsAdView mAdView;
    private AdListener mAdListener;
    /**
     * Reset to false at the start of every request and set true by destroy(); the guarded
     * callbacks test it before anything else.
     */
    private boolean isCanceled;

    public void request(Activity activity, ViewGroup adRoot, AdEntity entity, AdListener adListener) {
        mAdEntity = entity;
        request(activity, adRoot, adListener);
    }

    @Override
    public void request(Activity activity, ViewGroup adRoot, AdListener listener) {
        mWeakActivity = new WeakReference<>(activity);
        mAdListener = listener;
        request();
    }

    private void request() {
        isCanceled = false;
        MTAdRequestImpl mtAdRequest = new MTAdRequestImpl();

        // The anonymous listener reads the fields mAdEntity and mWeakActivity when it fires, not
        // copies taken at request time.
        mtAdRequest.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity entity) {
                if (isCanceled)
                    return;
                updateAdEntity(entity, mAdEntity);
                Activity activity = mWeakActivity.get();
                getDirectAdView(activity, entity);
            }

            @Override
            public void onFail(String error_code, String error_msg) {
                // A failure arriving after destroy() is dropped too.
                if (isCanceled)
                    return;
                Activity activity = mWeakActivity.get();
                getThirdAd(activity, mAdEntity);
            }
        });
    }

    /**
     * Copies the request-side fields (req id, indices, position, source list, channel, ad
     * position) from the requested entity onto the returned one, so later reporting sees the slot
     * that asked. If the response already has an AdSource, only its style is replaced by the
     * requested style; otherwise it adopts the requested source whole.
     */
    private void updateAdEntity(AdEntity adEntity, AdEntity sourceEntity) {
        adEntity.setReqId(sourceEntity.getReqId());
        adEntity.setIdx(sourceEntity.getIdx());
        adEntity.setIndex(sourceEntity.getIndex());
        adEntity.setPosition(sourceEntity.getPosition());
        adEntity.setSources(sourceEntity.getSources());
        if (sourceEntity.getAdSource() != null) {
            if (adEntity.getAdSource() == null)
                adEntity.setAdSource(sourceEntity.getAdSource());
            else
                adEntity.getAdSource().setStyle(sourceEntity.getAdSource().getStyle());
        }
        adEntity.setAdView(mAdView);
        adEntity.setChannelID(sourceEntity.getChannelID());

        adEntity.setSuccess(true);
        adEntity.setAdPos(sourceEntity.getAdPos());
    }

    /**
     * The caller's own listener is passed straight in, not the fallback adapter, so this view's
     * results never trigger third-party sources.
     */
    private void getDirectAdView(Activity activity, AdEntity adEntity) {
        if (adEntity == null){
            //没有数据 直接返回
            return;
        }
        mAdView = new AdOriginalView(this);
        mAdView.create(activity, null, adEntity, mAdListener);
    }

    @Override
    public void show(ViewGroup viewGroup, AdListener listener) {
    }

    private void getThirdAd(final Activity activity, final AdEntity adEntity) {
        final AdSource adSource = adEntity.getAdSource();
        if (adSource == null) {
            // With no configured source there is nothing to fall back to, so the caller gets
            // onNoAD naming the slot id.
            if (mAdListener != null)
                mAdListener.onNoAD("request mt feed ad: " + adEntity.getAdSlotId() + " fail");
            return;
        }
        AdListenerAdapter adListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity entity) {
                super.onSuccess(entity);
                if (isCanceled)
                    return;
                updateAdEntity(entity, mAdEntity);
                if (mAdListener != null) {
                    mAdListener.onSuccess(entity);
                }
            }

            @Override
            public void onNoAD(String msg) {
                if (isCanceled)
                    return;
                // The chain stops when getNextSource gives null, the source just tried, or the
                // first source. For example, after sources A then B, if A comes back as next, the
                // last message is reported instead of looping.
                AdSource nextSource = mAdEntity.getNextSource();
                if (nextSource == null || nextSource == mAdEntity.getAdSource() || nextSource == mAdEntity.getFSource()) {
                    if (mAdListener != null) {
                        mAdListener.onNoAD("" + msg);
                    }
                } else {
                    // The chosen source is written into mAdEntity, so the recursive call and the
                    // following getNextSource both start from it.
                    mAdEntity.setAdSource(nextSource);
                    Activity activity = mWeakActivity.get();
                    getThirdAd(activity, mAdEntity);
                }
            }
        };
        // The alli value picks the view class, and 1 and 22 share AdGDTView. Any other value
        // creates no view and counts as no-fill, so the next source is tried.
        if ((adSource.getAlli() == AdConstants.ALLI_GDT) || (adSource.getAlli() == AdConstants.ALLI_GDT_EXPRESS)) {
            mAdView = new AdGDTView(this);
            mAdView.create(activity, null, adEntity, adListener);
        } else if (adSource.getAlli() == AdConstants.ALLI_BAIDU) {
            mAdView = new AdBaiduView(this);
            mAdView.create(activity, null, adEntity, adListener);
        } else if (adSource.getAlli() == AdConstants.ALLI_TOUTIAO) {
            try {
                // Probes the classpath for the Toutiao SDK; if it is absent, the catch turns this
                // into a no-fill, which moves on to the next source.
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                mAdView = new AdToutiaoView(this);
                ((AdToutiaoView)mAdView).setPortrait(false);
                mAdView.create(activity, null, adEntity, adListener);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListener.onNoAD("hasNoAd");
            }
        } else if (adSource.getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL) {
            try {
                Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                mAdView = new AdToutiaoNativeView(this);
                ((AdToutiaoNativeView)mAdView).setPortrait(1);
                mAdView.create(activity, null, adEntity, adListener);
            } catch (ClassNotFoundException e) {
                Log.e("YLSdk:", "has no toutiao sdk");
                adListener.onNoAD("hasNoAd");
            }
        } else if (adSource.getAlli() == AdConstants.ALLI_KS) { //快手
            mAdView = new AdKSView(this);
            mAdView.create(activity, null, adEntity, adListener);
        } else {
            adListener.onNoAD("unsupported alli: " + adSource.getAlli());
        }
    }


    @Override
    public void destroy() {
        // The flag is raised before the view is destroyed, so guarded callbacks fired during
        // teardown are already ignored.
        isCanceled = true;
        if (mAdView != null)
            mAdView.destroy();
    }
}
