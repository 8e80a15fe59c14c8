package com.draralio.sdk.player.proxy.headers;

import java.util.Map;

/**
 * Supplies the extra request headers to send for each proxied url.
 */
public interface HeaderInjector {

    /**
     * Inject headers for given url.
     *
     * @param url proxying url.
     * @return map with headers.
     */
    Map<String, String> getHeaders(String url);
}
