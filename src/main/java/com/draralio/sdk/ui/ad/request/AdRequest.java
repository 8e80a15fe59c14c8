package com.draralio.sdk.ui.ad.request;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.net.AdSubscriber;
import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Description ${广告请求的抽象类}
 */
public abstract class AdRequest extends Request {


    /**
     * 请求广告
     */
    public abstract void requestAd(AdEntity adEntity, AdRequestListener adListener);


    /**
     * 请求后台是否展示广告
     */
    public abstract void requestAdConfig(AdSubscriber subscriber);
}
