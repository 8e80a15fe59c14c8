/*
 * Gives every AdListener callback a default body, so subclasses override only the events they
 * need. No-ad with a message, present, click, cancel and dismiss are logged at error level, while
 * tick, success and the two-argument no-ad callback do nothing.
 */
package com.draralio.sdk.ui.ad.core.listener;

import android.view.View;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.entity.AdEntity;

public abstract class AdListenerAdapter implements AdListener{
    /**
     * The tag is the interface's simple name, so all subclasses log under one shared tag.
     */
    private static final String TAG = AdListener.class.getSimpleName();
    @Override
    public void onNoAD(String msg, AdEntity adEntity) {
    }

    @Override
    public void onNoAD(String msg) {
        FSLogcat.e(TAG, "onNoAD" + msg);
    }

    /**
     * The entity must be non-null here and in the click default, since its slot id is read for the
     * log line.
     */
    @Override
    public void onAdPresent(AdEntity adEntity, View view) {
        FSLogcat.e(TAG, "onAdPresent" + adEntity.getAdSlotId());
    }

    @Override
    public void onAdClicked(AdEntity adEntity, View view) {
        FSLogcat.e(TAG, "onAdClicked" + adEntity.getAdSlotId());
    }

    @Override
    public void onCancel(String msg, int code) {
        FSLogcat.e(TAG, "onCancel" + msg);
    }

    @Override
    public void onAdTick(long tick) {
    }

    @Override
    public void onAdDismissed() {
        FSLogcat.e(TAG, "onAdDismissed");
    }

    @Override
    public void onSuccess(AdEntity adEntity) {

    }

}
