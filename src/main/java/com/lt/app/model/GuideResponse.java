package com.lt.app.model;

import java.util.List;

/**
 * The guide shown at start (assets/guide.json): its image URLs and its version.
 */
public class GuideResponse {
    /**
     * Null when guide.json lacks the key, and MainActivity then shows nothing.
     */
    public Guide guide;

    public static class Guide {
        public List<String> imgs;
        public int verCode;
    }
}
