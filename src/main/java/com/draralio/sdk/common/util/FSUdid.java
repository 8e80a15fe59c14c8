package com.draralio.sdk.common.util;

import android.content.Context;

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

    /**
     * Synchronized so two first-time inits cannot each create and store a different id.
     */
    public synchronized void init(Context context) {
        // Preference has to be set up before the read below, which would otherwise fail.
        Preference.instance().init(context);
        mUdid = Preference.instance().getString(Item.PREF_UDID);
        // getString returns "" for a missing key, so only the first run makes a new id. md5 turns
        // the UUID into 32 hex characters.
        if (mUdid.isEmpty()) {
            mUdid = FSDigest.md5(UUID.randomUUID().toString());
            Preference.instance().putString(Item.PREF_UDID, mUdid);
        }
    }

    /**
     * "" before init.
     */
    public String get() {
        return mUdid == null ? "" : mUdid;
    }
}
