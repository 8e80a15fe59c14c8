/*
 * Contract for an ad engine tied to one view type V. Callers attach a listener, request an ad into
 * a view (optionally with an index), render an entity, and forward pause, resume, reset and
 * destroy.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

/**
 * 引擎基础接口
 */

public interface IYLAdEngine<V extends View> {

    /**
     * 请求广告数据
     */
    void request(V view);

    /**
     * 请求广告数据
     */
    void request(V view, int index);

    /**
     * 监听回调
     */
    void setAdListener(YLAdListener listener);

    boolean hasAd();

    void reset();

    void onPause();

    void onResume();

    void renderAd(AdEntity adEntity, V view);

    void onDestroy();
}
