/*
 * Keeps one header map per URL host. The map is created empty on the first request and the same
 * instance is returned after that, so headers put into it apply to later URLs on that host.
 */
package com.draralio.sdk.player.proxy.headers;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlHeaderInject implements HeaderInjector {

    private Map<String, Map<String, String>> hMap = new HashMap<>();

    @Override
    public Map<String, String> getHeaders(String url) {
        String host = Uri.parse(url).getHost();
        Map<String, String> headerMap = hMap.get(host);
        if (headerMap == null) {
            headerMap = new HashMap<>();
            hMap.put(host, headerMap);
        }
        return headerMap;
    }

}
