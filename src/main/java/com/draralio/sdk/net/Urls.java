/*
 * Builds a full URL on each call by reading Net's current domains and putting the domain in front
 * of the path. Any missing piece (no domains yet, no service_domain, or a null domain string)
 * yields null rather than a partial URL.
 */
package com.draralio.sdk.net;

import com.draralio.sdk.entity.DomainEntity;

/**
 * Full URLs from the domains Net fetched. Null before they are there (Request then logs and sends
 * nothing).
 */
public class Urls {

    public static String getCommonUrl(String path) {
        DomainEntity domain = Net.getInstance().getDomain();
        return domain == null || domain.getService_domain() == null ? null : join(domain.getService_domain().getCommon(), path);
    }

    public static String getStaticUrl(String path) {
        DomainEntity domain = Net.getInstance().getDomain();
        return domain == null || domain.getService_domain() == null ? null : join(domain.getService_domain().getStati(), path);
    }

    public static String getAdUrl(String path) {
        DomainEntity domain = Net.getInstance().getDomain();
        return domain == null ? null : join(domain.getAd_domain(), path);
    }

    /**
     * This is plain concatenation, so a domain ending in "/" joined with "/video/feed" gives a
     * double slash.
     */
    private static String join(String domain, String path) {
        return domain == null ? null : domain + path;
    }
}
