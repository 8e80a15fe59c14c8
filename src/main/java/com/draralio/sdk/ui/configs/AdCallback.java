/*
 * Optional ad display and click hooks. Every method has an empty body, so a subclass overrides
 * only the events it needs. There are overloads for a type code and for a TTNativeAd.
 */
package com.draralio.sdk.ui.configs;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;

public abstract class AdCallback {

    /**
     * 广告展示
     *
     * @param view 广告视图
     */
    public void onAdShow(View view, final int type) {
    }

    /**
     * 穿山甲广告展示
     */
    public void onAdShow(View view, TTNativeAd ttNativeAd) {}

    /**
     * 广告点击
     *
     * @param view 广告视图
     */
    public void onAdClick(View view, final int type) {
    }

    /**
     * 穿山甲广告点击
     */
    public void onAdClick(View view, TTNativeAd ttNativeAd) {
    }
}
