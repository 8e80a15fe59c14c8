package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * One play of a video: its bitrate code (e.g. "sd", "hd"), address and size in bytes; showWater is set by the client.
 */
public class Play implements Serializable {

    private String code;
    private String uri;
    /**
     * Size in bytes, the unit FSString.getFileSize takes; for example 1536 shows as "1.5KB".
     */
    private long size;
    /**
     * This flag is false until the client sets it, and it survives serialization.
     */
    private boolean showWater;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isShowWater() {
        return showWater;
    }

    public void setShowWater(boolean showWater) {
        this.showWater = showWater;
    }
}
