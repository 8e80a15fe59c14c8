package com.draralio.sdk.ui.ad.core;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;

public abstract class AbsAdView {

    private static final String TAG = "AbsAdView";
    protected ViewGroup mRootView;
    protected Activity mActivity;
    protected AdEntity mAdEntity;
    protected AdListener mAdListener;

    private final AbsAd mAbsAd;

    public AbsAdView(AbsAd absAd) {
        mAbsAd = absAd;
    }

    protected abstract void pause();

    protected abstract void request();

    /**
     * All arguments are stored before check(), so the fields are set even when the entity is null
     * and request() is skipped. Any Throwable from request() is logged, not rethrown, and reported
     * to the listener as onNoAD.
     */
    public  void create(Activity activity, ViewGroup viewGroup, AdEntity ad, AdListener adListener) {
        mActivity = activity;
        mRootView = viewGroup;
        mAdEntity = ad;
        mAdListener = adListener;

        if (!check()) {
            Log.e(TAG,"this ad check fail");
            return;
        }

        try {
            request();
        }catch (Throwable throwable){
            FSLogcat.e(TAG,throwable.getMessage());
            throwable.printStackTrace();
            if (mAdListener != null) mAdListener.onNoAD("request ad cause error: " + throwable);
        }
    }

    /**
     * Subclasses may override this to add conditions. The base only requires an entity.
     */
    protected boolean check() {
        return mAdEntity != null;
    }


    public abstract void destroy();

    public abstract void show(ViewGroup root, AdListener adListener);


    public boolean registerInteraction(boolean isThirdParty, AdEntity adEntity, ViewGroup layout, View itemView) {
        return false;
    }
}
