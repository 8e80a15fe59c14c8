/*
 * Declares the contract an ad implementation fulfils. request loads an ad for a container and
 * reports through the AdListener, show renders it into a root view, and destroy releases it.
 */
package com.draralio.sdk.ui.ad.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.listener.AdListener;

/**
 * 广告基类
 */
public abstract class AbsAd {

    protected boolean isCanceled;

    /**
     * 展示广告
     */
    public abstract void show(ViewGroup root, AdListener adListener);

    /**
     * 请求广告
     */
    public abstract void request(Activity activity, ViewGroup container, AdListener adListener);

    public abstract void destroy();

}
