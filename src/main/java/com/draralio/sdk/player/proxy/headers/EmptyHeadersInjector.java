/*
 * Adds no extra headers: each call returns a new, empty map that the caller may fill freely.
 */
package com.draralio.sdk.player.proxy.headers;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeadersInjector implements HeaderInjector {

    @Override
    public Map<String, String> getHeaders(String url) {
        return new HashMap<>();
    }
}
