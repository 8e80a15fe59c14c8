/*
 * Makes and checks an MD5 token of a timestamp concatenated with the client access token.
 */
package com.draralio.sdk.common.util;

import android.text.TextUtils;

public class FFCheck {

    public static boolean check(long timestamp, String ss) {
        return TextUtils.equals(FSDigest.md5(timestamp + FSDevice.Client.getAccessToken()), ss);
    }

    public static String ss(long timestamp) {
        return FSDigest.md5(timestamp + FSDevice.Client.getAccessToken());
    }
}
