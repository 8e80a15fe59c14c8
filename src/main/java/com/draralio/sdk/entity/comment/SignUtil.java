/*
 * Builds an MD5 signature from request parameters plus a fixed salt pair.
 */
package com.draralio.sdk.entity.comment;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.MD5Util;

import java.util.Map;

public class SignUtil {
    private static final String TAG = "SignUtil";

    public final static String SALT_KEY = "salt";
    public final static String SALT = "YOUR_SIGN_SALT";

    // used sign function
    public static String getSign(Map<String ,String> map){
        // Sorting by key first makes the signature independent of the map's insertion order. The
        // salt pair is appended as "&salt=" plus SALT after the serialized query.
        String query = FSString.Map2String(FSString.sortMapByKey(map));
        return MD5Util.getMD5(query+"&"+ SALT_KEY +"="+ SALT);
    }
}
