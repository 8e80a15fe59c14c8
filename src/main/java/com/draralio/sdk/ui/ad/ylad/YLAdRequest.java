/*
 * Fetches a direct ad for one slot. The slot's entity becomes request parameters, and the server
 * reply is mapped back to an AdEntity. The listener then hears onSuccess with that entity or
 * onError, both tagged ALLI_DIRECT.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.text.TextUtils;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.net.AdSubscriber;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.MTAdEntity;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestHelper;
import com.draralio.sdk.ui.ad.request.mt.MTAdResponseHelper;

import java.util.UUID;

public class YLAdRequest extends Request {

    public void requestAd(final AdEntity adEntity, final YLAdListener adListener) {
        final String adSlotId = adEntity.getAdSlotId();
        // With no slot id nothing is sent, and the listener gets no callback at all.
        if (TextUtils.isEmpty(adSlotId)) return;
        request(Urls.getAdUrl(AdConstants.AD_PATH), MTAdRequestHelper.getRequestParam(adEntity), new AdSubscriber<MTAdEntity>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // The alliance constant goes in the errCode slot, and the message is the
                // throwable's own, which may be null.
                if (adListener != null) adListener.onError(AdConstants.ALLI_DIRECT, adEntity, e.getMessage());
            }

            @Override
            public void onNext(MTAdEntity entity) {
                super.onNext(entity);
                if (adListener == null) return;
                // A null result means the reply held no usable ad, and it is reported as the "no
                // ad" error.
                AdEntity adEntityBack = MTAdResponseHelper.getAdEntity(adSlotId, entity);
                if (adEntityBack != null) {
                    // Each success gets a fresh random request id. The lines below carry the
                    // asking entity's sources, goods id, position, indexes and channel onto the
                    // reply.
                    adEntityBack.setReqId(UUID.randomUUID().toString());
                    adEntityBack.setSuccess(true);
                    adEntityBack.setSources(adEntity.getSources());
                    // The reply's own ad source wins; the request's source is only a fallback.
                    if (adEntityBack.getAdSource() == null) {
                        adEntityBack.setAdSource(adEntity.getAdSource());
                    }
                    adEntityBack.setGoods_id(adEntity.getGoods_id());
                    adEntityBack.setAdPos(adEntity.getAdPos());
                    adEntityBack.setIdx(adEntity.getIdx());
                    adEntityBack.setIndex(adEntity.getIndex());
                    adEntityBack.setPosition(adEntity.getPosition());
                    adEntityBack.setChannelID(adEntity.getChannelID());
                    // The view argument is null here because only data has been fetched.
                    adListener.onSuccess(AdConstants.ALLI_DIRECT, true, null, adEntityBack);
                } else {
                    adListener.onError(AdConstants.ALLI_DIRECT, adEntity, "no ad");
                }
            }
        });
    }

}
