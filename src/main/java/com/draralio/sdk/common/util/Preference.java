/*
 * Keeps string values under fixed keys in one private SharedPreferences file. The file is reached
 * through a single instance for the whole process, created on first use.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store (one SharedPreferences file). init must run before any get or put.
 */
public class Preference {

    private static final String NAME = "yl_sdk_preference";

    private static volatile Preference sInstance;

    private SharedPreferences mPreferences;

    public static Preference instance() {
        if (sInstance == null) {
            synchronized (Preference.class) {
                // With sInstance volatile, this second check inside the lock keeps two threads
                // that both saw null from each creating an instance.
                if (sInstance == null) {
                    sInstance = new Preference();
                }
            }
        }
        return sInstance;
    }

    private Preference() {
    }

    public void init(Context context) {
        // The application context keeps the store from holding an Activity. Calling init again
        // fetches the same named file.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is not set.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply returns at once and writes to disk in the background. A later getString in this
        // process already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
