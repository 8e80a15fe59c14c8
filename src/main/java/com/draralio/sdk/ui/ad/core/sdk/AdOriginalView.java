/*
 * Serves an ad that needs no network call: request passes the existing mAdEntity to mAdListener as
 * a success right away. The show, pause and destroy methods do nothing.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;

public class AdOriginalView extends AbsAdView {

    public AdOriginalView(AbsAd ad) {
        super(ad);
    }

    @Override
    protected void request() {
        if (mAdListener != null)
            mAdListener.onSuccess(mAdEntity);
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
