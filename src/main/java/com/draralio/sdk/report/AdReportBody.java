/*
 * Adds ad and request fields to the prid inherited from ReportBody, each as a plain get/set pair.
 * Until set, the ints read as 0 and the strings as null.
 */
package com.draralio.sdk.report;

/**
 * Payload of AD_SHOW and AD_CLICK.
 */
public class AdReportBody extends ReportBody {

    private String ad_id;
    private String ad_source;
    private String ad_type;
    private int pos;
    private int buffer;
    private String req_id;

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_source() {
        return ad_source;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getBuffer() {
        return buffer;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }
}
