package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

/**
 * Every YLAdListener callback as a no-op, so anonymous subclasses, as in CoolAdEngine, override
 * only the events they handle.
 */
public class YLAdSimpleListener implements YLAdListener {
    @Override
    public void onShow(int adIndex, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onClick(int adIndex, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onSkip(int adIndex, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onTimeOver(int From, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onError(int errCode, AdEntity adEntity, String msg) {

    }

    @Override
    public void onAdEmpty(int adIndex, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onSuccess(int From, boolean isOnline, View view, AdEntity adEntity) {

    }

    @Override
    public void onClose(int adIndex, boolean isOnline, AdEntity adEntity) {

    }
}
