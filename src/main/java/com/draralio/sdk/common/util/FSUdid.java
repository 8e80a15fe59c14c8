package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's id of this install: a random UUID made on the first init and kept from then on.
 */
public class FSUdid {

    private static volatile FSUdid sInstance;

    private String mUdid;

    public static FSUdid getInstance() {
        if (sInstance == null) {
            synchronized (FSUdid.class) {
                if (sInstance == null) {
                    sInstance = new FSUdid();
                }
            }
        }
        return sInstance;
    }

    private FSUdid() {
    }

    public synchronized void init(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("yl_sdk_udid", Context.MODE_PRIVATE);
        mUdid = sp.getString(Item.PREF_UDID, null);
        if (mUdid == null) {
            mUdid = FSDigest.md5(UUID.randomUUID().toString());
            sp.edit().putString(Item.PREF_UDID, mUdid).apply();
        }
    }

    /**
     * "" before init.
     */
    public String get() {
        return mUdid == null ? "" : mUdid;
    }
}
