package com.draralio.sdk.entity;

import java.util.List;

/**
 * A page of videos: the feed, related, detail-feed, sub-feed and like-list replies. logid names the answer for reports.
 */
public class MediaList extends BaseEntity {

    private List<MediaInfo> data;
    /**
     * This id covers the whole reply. Each MediaInfo's log_id is set separately by the client.
     */
    private String logid;

    public List<MediaInfo> getData() {
        return data;
    }

    public void setData(List<MediaInfo> data) {
        this.data = data;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }
}
