package com.draralio.sdk.common.util;

/**
 * Keys of the values the SDK keeps in Preference.
 */
public class Item {

    public static final String PREF_AD_CONFIG = "pref_ad_config";
    public static final String PREF_USER_HASH = "pref_user_hash";
    public static final String PREF_USER_PHONE = "pref_user_phone";
    /**
     * FSUdid keeps the install id here. Renaming this key would make a new id on the next init.
     */
    public static final String PREF_UDID = "pref_udid";
}
