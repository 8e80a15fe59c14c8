package com.draralio.sdk.ui.ad.ylad.entity;

import java.io.Serializable;

/**
 * The values that fill the macros of an ad's tracking URLs (AdConstants.AD_REPLACE_PARAMS): the
 * ad's size, the tap's positions and times, and the ad video's play window. Times in ms.
 */
public class AdReportParams implements Serializable {
    /**
     * All fields are public and unchecked. Each stays 0 until a caller sets it, and that 0 is what
     * its macro gets.
     */
    public int reqWith;
    public int reqHeight;
    public int with;
    public int height;

    public float dViewX;
    public float dViewY;
    public float uViewX;
    public float uViewY;
    public float dScreenX;
    public float dScreenY;
    public float uScreenX;
    public float uScreenY;
    public long downTime;
    public long upTime;

    public long timeStamp;

    public long videoTime;
    public long beginTimeMill;
    public long endTimeMill;
    public long currentMill;
    // 1 first play, 2 pause, 3 resume
    public int playType;
}
