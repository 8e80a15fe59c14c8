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
     * @param adAlli
     */
    void onShow(int adAlli, boolean isOnline, AdEntity adEntity);

    /**
     * 广告点击
     * @param adAlli
     */
    void onClick(int adAlli, boolean isOnline, AdEntity adEntity);

    /**
     * 跳过
     * @param adAlli
     */
    void onSkip(int adAlli, boolean isOnline, AdEntity adEntity);

    void onTimeOver(int adAlli, boolean isOnline, AdEntity adEntity);

    /**
     * 获取广告失败
     * @param errCode
     */
    void onError(int errCode, AdEntity adEntity, String msg);

    /**
     * 获取广告为空
     * @param adAlli
     */
    void onAdEmpty(int adAlli, boolean isOnline, AdEntity adEntity);

    /**
     * 获取广告成功
     */
    void onSuccess(int adAlli, boolean isOnline, View view, AdEntity adEntity);

    /**
     * 广告关闭
     * @param adAlli
     */
    void onClose(int adAlli, boolean isOnline, AdEntity adEntity);


}
