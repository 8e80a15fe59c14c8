package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Callbacks for one ad's lifecycle, each carrying the AdEntity concerned. Extend
 * YLAdSimpleListener to override only some events. onSuccess may pass a null view.
 */
public interface YLAdListener {

    /**
     * 广告展示
     * @param adIndex
     */
    void onShow(int adIndex, boolean isOnline, AdEntity adEntity);

    /**
     * 广告点击
     * @param adIndex
     */
    void onClick(int adIndex, boolean isOnline, AdEntity adEntity);

    /**
     * 跳过
     * @param adIndex
     */
    void onSkip(int adIndex, boolean isOnline, AdEntity adEntity);

    void onTimeOver(int From, boolean isOnline, AdEntity adEntity);

    /**
     * 获取广告失败
     * @param errCode
     */
    void onError(int errCode, AdEntity adEntity, String msg);

    /**
     * 获取广告为空
     * @param adIndex
     */
    void onAdEmpty(int adIndex, boolean isOnline, AdEntity adEntity);

    /**
     * 获取广告成功
     */
    void onSuccess(int From, boolean isOnline, View view, AdEntity adEntity);

    /**
     * 广告关闭
     * @param adIndex
     */
    void onClose(int adIndex, boolean isOnline, AdEntity adEntity);


}
