/*
 * Describes one ad source entry: its alli, appid, psid and style. alli defaults to
 * AdConstants.ALLI_DIRECT. AdEntity rotates through these entries, keying its AdConfig counters by
 * psid and its weights by alli.
 */
package com.draralio.sdk.ui.ad.entity;

import com.draralio.sdk.ui.ad.constant.AdConstants;

import java.io.Serializable;

/**
 * des:  ad设置相关的  对象
 */
public class AdSource implements Serializable{
    private int alli = AdConstants.ALLI_DIRECT;//广告商
    private String appid;//广告商 platId
    private String psid;
    private String style;

    /**
     * Turns a null style into "" and stores it, the same normalization getPsid applies.
     */
    public String getStyle() {
        if (style == null){style = "";}
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getAlli() {
        return alli;
    }

    public void setAlli(int alli) {
        this.alli = alli;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * Turns a null psid into "" and stores it, so the AdConfig counter calls made through getPsid
     * never receive null. toString reads the field directly and can still print null.
     */
    public String getPsid() {
        if (psid == null) {
            psid = "";
        }
        return psid;
    }

    public void setPsid(String psid) {
        this.psid = psid;
    }

    @Override
    public String toString() {
        return "AdSource{" +
                "alli=" + alli +
                ", appid='" + appid + '\'' +
                ", psid='" + psid + '\'' +
                '}';
    }
}
