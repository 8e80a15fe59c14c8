/*
 * The body of a like report. Gson serializes its two fields under their own names, videoid and
 * action, so renaming a field changes the JSON key that is sent.
 */
package com.draralio.sdk.report;

/**
 * Payload of VIDEO_LIKE: action "like" or "cancel".
 */
public class VideoFeedBackBody extends ReportBody {

    private String videoid;
    private String action;

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
