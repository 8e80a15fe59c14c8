// Stands in for the GDT ad SDK's older native ad (com.qq.e.ads.nativ.NativeADDataRef).
package com.qq.e.ads.nativ;

import android.view.View;

/**
 * A plain ad titled with its position id, without image URLs. The caller draws it and tells
 * exposure and clicks, which the ad service (not here) would track and open.
 */
public class NativeADDataRef {
    private final String mPosId;

    NativeADDataRef(String posId) {
        mPosId = posId;
    }

    public String getTitle() {
        return mPosId;
    }

    public String getDesc() {
        return mPosId;
    }

    public String getImgUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
