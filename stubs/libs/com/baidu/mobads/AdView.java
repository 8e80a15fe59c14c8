// Stands in for the Baidu ad SDK's ad view class, of which only the app registration is used (com.baidu.mobads.AdView).
package com.baidu.mobads;

import android.content.Context;

public class AdView {

    private AdView() {
    }

    /**
     * Registers the app with the ad service, which is not here.
     */
    public static void setAppSid(Context context, String appSid) {
    }
}
