package com.draralio.sdk.player.proxy;

import com.draralio.sdk.common.util.FSDigest;

public class ProxyCacheUtils {

    /**
     * Lower-case hex MD5 of the url, the cache file's name.
     */
    public static String computeMD5(String string) {
        return FSDigest.md5(string);
    }
}
