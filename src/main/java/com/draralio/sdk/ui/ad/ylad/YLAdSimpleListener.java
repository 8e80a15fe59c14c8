/*
 * Implements every YLAdListener callback as an empty method, so a caller can subclass it and
 * override only the events it needs, as CoolAdEngine does for onSuccess and onError. Events that
 * are not overridden are dropped silently.
 */
package com.draralio.sdk.ui.ad.ylad;

import android.view.View;

import com.draralio.sdk.ui.ad.entity.AdEntity;

public class YLAdSimpleListener implements YLAdListener {
    @Override
    public void onShow(int adAlli, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onClick(int adAlli, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onSkip(int adAlli, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onTimeOver(int adAlli, boolean isOnline, AdEntity adEntity) {

    }

    @Override
    public void onError(int errCode, AdEntity adEntity, String msg) {

    }

    @Override
    public void onAdEmpty(int adAlli, boolean isOnline, AdEntity adEntity) {

    }

    /**
     * The view may be null, as YLAdRequest passes it for direct ads.
     */
    @Override
    public void onSuccess(int adAlli, boolean isOnline, View view, AdEntity adEntity) {

    }

    @Override
    public void onClose(int adAlli, boolean isOnline, AdEntity adEntity) {

    }
}
