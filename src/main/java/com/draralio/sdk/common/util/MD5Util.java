/*
 * Wraps FSDigest.md5 and gives the same lower-case hex MD5, with "" for null.
 */
package com.draralio.sdk.common.util;

public class MD5Util {

    public static String getMD5(String text) {
        return FSDigest.md5(text);
    }
}
