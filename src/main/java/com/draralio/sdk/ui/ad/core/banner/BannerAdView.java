/*
 * Gives the simplest banner view. request makes no load of its own and hands the entity passed to
 * create straight back through onSuccess. destroy only drops the Activity reference.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;

public class BannerAdView extends AbsAdView {
    public BannerAdView(AbsAd absAd) {
        super(absAd);
    }

    @Override
    protected void request() {
        // A null listener means the entity is silently not delivered.
        if (mAdListener != null){
            mAdListener.onSuccess(mAdEntity);
        }
    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {
        mActivity = null;
    }

    @Override
    public void show(ViewGroup root, AdListener adListener) {

    }
}
