/*
 * Groups the ads configured for one placement: a list of frontier ads, one common ad, and a loop
 * flag stored as a string. The flag defaults to "0", unlike AdEntity's is_loop, which defaults to
 * "1".
 */
package com.draralio.sdk.ui.ad.entity;

import java.util.List;

/**
 * description: 广告点位的配置类
 */

public class AdSlotConfig {
    private List<AdEntity> frontierAds;
    private AdEntity commonAd;
    private String isLoop = "0";//是否循环播放

    public List<AdEntity> getFrontierAds() {
        return frontierAds;
    }

    public void setFrontierAds(List<AdEntity> frontierAds) {
        this.frontierAds = frontierAds;
    }

    public AdEntity getCommonAd() {
        return commonAd;
    }

    public void setCommonAd(AdEntity commonAd) {
        this.commonAd = commonAd;
    }

    public String getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(String isLoop) {
        this.isLoop = isLoop;
    }
}
