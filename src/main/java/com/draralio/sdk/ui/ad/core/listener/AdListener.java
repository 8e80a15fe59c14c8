package com.draralio.sdk.ui.ad.core.listener;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * 互动广告监听
 */
public interface AdListener {
    /**
     * 展示错误回调
     * @param msg   错误信息
     */
    void onNoAD(String msg);

    /**
     * 展示错误回调
     * @param msg   错误信息
     * @param adEntity  广告实体
     */
    void onNoAD(String msg, AdEntity adEntity);

    /**
     * 广告展示回调
     *
     * @param adEntity adEntity
     * @param view view
     */
    void onAdPresent(AdEntity adEntity, View view);

    /**
     * 广告点击回调
     *
     * @param adEntity adEntity
     * @param view view
     */
    void onAdClicked(AdEntity adEntity, View view);

    /**
     * 广告展示时间间隔回调
     *
     * @param tick tick
     */
    void onAdTick(long tick);

    /**
     * 广告关闭回调
     */
    void onAdDismissed();

    /**
     * 加载成功回调
     * @param adEntity  广告实体
     */
    void onSuccess(AdEntity adEntity);

    /**
     * 取消回调
     * @param msg 取消的提示信息
     * @param code  错误码
     */
    void onCancel(String msg, int code);

}
