package com.draralio.sdk.ui.ad.request;

import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Answer of an AdRequest: the filled ad, or the slot id and the reason it has none.
 */
public interface AdRequestListener {
    void onSuccess(AdEntity adEntity);

    /**
     * adSlotId tells a caller with several pending slots which one failed.
     */
    void onFail(String adSlotId, String msg);
}
