/*
 * Forwards FEED requests to KSRequest.requestFeed with the slot's appid and psid and the caller's
 * Context, reporting onAdEmpty when either id is missing. Other ad names produce no callback.
 */
package com.draralio.sdk.ui.ad.ylad.third;

import android.content.Context;
import android.text.TextUtils;

import com.draralio.sdk.ksadlib.KSRequest;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

public class KSEngine {


    public void request(YLAdListener listener, AdEntity adEntity, AdConstants.AdName adName, Context context) {
        // TextUtils.isEmpty treats null and zero-length alike, so either one takes the empty path.
        if (adName == null || adEntity == null || adEntity.getAdSource() == null || TextUtils.isEmpty(adEntity.getAdSource().getPsid()) || TextUtils.isEmpty(adEntity.getAdSource().getAppid())) {
            if (listener != null)
                listener.onAdEmpty(1, false, adEntity);
            return;
        }
        switch (adName) {
            case FEED:
                KSRequest.requestFeed(listener, adEntity, adEntity.getAdSource().getAppid(), adEntity.getAdSource().getPsid(), context);
                break;
        }
    }
}
