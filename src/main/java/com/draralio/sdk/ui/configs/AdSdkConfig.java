/*
 * Process-wide holder for a single AdCallback. It is created lazily with double-checked locking on
 * the class.
 */
package com.draralio.sdk.ui.configs;

public class AdSdkConfig {

    private static AdSdkConfig instance;
    private AdCallback adCallback;//广告回调

    private AdSdkConfig() {
    }

    public static AdSdkConfig getInstance() {
        if (instance == null) {
            synchronized (AdSdkConfig.class) {
                if (instance == null) {
                    instance = new AdSdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 广告回调
     */
    public AdSdkConfig setAdCallback(AdCallback callback) {
        // Returns this so the setter can be chained after getInstance; passing null clears the
        // callback.
        adCallback = callback;
        return this;
    }

    public AdCallback getAdCallback() {
        return adCallback;
    }
}
