package com.draralio.sdk.ui;

import android.app.Application;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.ui.ad.entity.AdConfig;

/**
 * Starts the SDK with its screens: YLInit's build, then, once Net has the server's domains, the
 * ad config the screens' ads are placed by.
 */
public class YLUIInit {

    private static volatile YLUIInit sInstance;

    /**
     * Same double-checked locking as YLReport.instance, so the volatile field is required.
     */
    public static YLUIInit getInstance() {
        if (sInstance == null) {
            synchronized (YLUIInit.class) {
                if (sInstance == null) {
                    sInstance = new YLUIInit();
                }
            }
        }
        return sInstance;
    }

    private YLUIInit() {
    }

    /**
     * These setters only pass through to YLInit and return this, so they can be chained before
     * build.
     */
    public YLUIInit setApplication(Application application) {
        YLInit.getInstance().setApplication(application);
        return this;
    }

    public YLUIInit setAccessKey(String accessKey) {
        YLInit.getInstance().setAccessKey(accessKey);
        return this;
    }

    public YLUIInit setAccessToken(String accessToken) {
        YLInit.getInstance().setAccessToken(accessToken);
        return this;
    }

    /**
     * Does nothing more when YLInit refuses the build (it logs why).
     */
    public void build() {
        YLInit.getInstance().build();
        // Relies on YLInit.build having set hasInit by the time it returns.
        if (!YLInit.hasInit) {
            return;
        }
        // The ad config request needs the server's domains, so it waits for Net's domain listener
        // instead of running now.
        Net.getInstance().addOnDomainListener(new Runnable() {
            @Override
            public void run() {
                AdConfig.getInstance().requestAdConfig();
            }
        });
    }
}
