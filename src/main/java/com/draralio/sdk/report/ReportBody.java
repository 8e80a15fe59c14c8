package com.draralio.sdk.report;

/**
 * The payload of one report; YLReport sends its fields as JSON, with the event and the client's
 * ids added.
 */
public class ReportBody {

    /**
     * Sent on every report as the key prid; Gson leaves a null prid out.
     */
    private String prid;

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }
}
