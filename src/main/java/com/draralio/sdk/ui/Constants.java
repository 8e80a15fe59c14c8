package com.draralio.sdk.ui;

/**
 * Values the feed screens share: the size of a feed item's media, measured by the first item and
 * reused by the rest (0 until then).
 */
public class Constants {

    /**
     * These are static and shared across the process; 0 means no item has been measured yet.
     */
    public static int MEDIA_WIDTH = 0;
    public static int MEDIA_HEIGHT = 0;
}
