/*
 * Names a cache file as the MD5 of the full URL plus the URL's extension, but only when that
 * extension is short.
 */
package com.draralio.sdk.player.proxy.file;

import android.text.TextUtils;

import com.draralio.sdk.player.proxy.ProxyCacheUtils;

public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // An extension is kept only if the last dot comes after the last slash and at most 4
        // characters follow it: "/v.mp4" gives "mp4", while "/v.mp4?t=1" gives none.
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
                url.substring(dotIndex + 1, url.length()) : "";
    }
}
