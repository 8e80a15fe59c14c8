package com.draralio.sdk.report;

/**
 * The screen a user event happened on: the feed, or the little-video player.
 */
public enum UserPage {
    /**
     * YLReport sends the name in lower case as the page, e.g. feed or pplay.
     */
    FEED,
    PPLAY
}
