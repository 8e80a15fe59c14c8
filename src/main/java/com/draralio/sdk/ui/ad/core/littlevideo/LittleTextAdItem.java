/*
 * Loads one text ad for an AdEntity and builds its view. request stores the entity, a weak
 * activity reference and the listener, then starts an MTAdRequestImpl call; on success the
 * returned entity inherits the local placement fields and gets an AdOriginalView, on failure
 * onNoAD receives the message. destroy sets a flag that turns later callbacks into no-ops.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.sdk.AdOriginalView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;

import java.lang.ref.WeakReference;

/**
 * 文字类广告
 */

class LittleTextAdItem extends AbsAd {

    private AdEntity mAdEntity;
    private AdListener mAdListener;
    private AbsAdView mAdView;
    private boolean isCanceled;
    /**
     * Weak so a pending request does not keep the Activity alive.
     */
    private WeakReference<Activity> mWeakActivity;

    public LittleTextAdItem() {}

    public void request(Activity activity, ViewGroup container, AdEntity adEntity, AdListener listener) {
        mAdEntity = adEntity;
        request(activity, container, listener);
    }

    @Override
    public void request(Activity activity, ViewGroup container, AdListener listener) {
        mWeakActivity = new WeakReference<>(activity);
        mAdListener = listener;
        request();
    }

    @Override
    public void show(ViewGroup container, AdListener storeListener) {

    }

    private void request() {
        // Reset on each request, so an earlier destroy does not block a new load.
        isCanceled = false;
        MTAdRequestImpl adRequest = new MTAdRequestImpl();
        adRequest.requestAd(mAdEntity, new AdRequestListener() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                if (isCanceled) {
                    return;
                }

                // The remote entity, not mAdEntity, receives the placement, the success flag and
                // the view.
                updateAdEntity(adEntity, mAdEntity);

                Activity activity = mWeakActivity.get();

                getAdView(activity, adEntity);

            }

            @Override
            public void onFail(String code, String message) {
                if (isCanceled) {
                    return;
                }

                if (mAdListener != null) {
                    mAdListener.onNoAD(message);
                }
            }
        });
    }


    /**
     * Copies slot and source fields from the placed entity so the loaded ad keeps its feed
     * position.
     */
    private void updateAdEntity(AdEntity remote, AdEntity local) {
        remote.setIdx(local.getIdx());
        remote.setIndex(local.getIndex());
        remote.setPosition(local.getPosition());
        remote.setAdSource(local.getAdSource());
        remote.setSources(local.getSources());
        remote.setAdPos(local.getAdPos());
        remote.setSuccess(true);
        remote.setAdPos(local.getAdPos());
    }

    private void getAdView(Activity activity, AdEntity adEntity) {
        if (adEntity == null) {
            return;
        }
        // Held so destroy can release the view; created with no container.
        mAdView = new AdOriginalView(this);
        adEntity.setAdView(mAdView);
        mAdView.create(activity, null, adEntity, mAdListener);
    }

    @Override
    public void destroy() {
        // Any still-pending success or failure callback now returns without effect.
        isCanceled = true;

        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
