package com.draralio.sdk.ui.ad.ylad.report;

import java.io.Serializable;
import java.util.List;

/**
 * The tracking URLs of one ad event and the report state AdReport keeps for it (0 not reported,
 * 1 entering, 2 held, 3 sent, 4 complete).
 */
public class ReportData implements Serializable {
    /**
     * urls stays null until set.
     */
    private List<String> urls;
    /**
     * Starts at 0, so a new ReportData counts as not reported.
     */
    private int state;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
