// Stands in for the Baidu ad SDK's native ad (com.baidu.mobad.feeds.NativeResponse).
package com.baidu.mobad.feeds;

import android.view.View;

/**
 * A plain ad titled with its ad place id, without image URLs. The caller draws it and tells
 * impressions and clicks, which the ad service (not here) would track and open.
 */
public class NativeResponse {
    private final String mAdPlaceId;

    NativeResponse(String adPlaceId) {
        mAdPlaceId = adPlaceId;
    }

    public String getTitle() {
        return mAdPlaceId;
    }

    public String getDesc() {
        return mAdPlaceId;
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }
}
