/*
 * A download task that also carries a channel ID and the ad material it belongs to; the setters
 * return the task, so calls can be chained.
 */
package com.draralio.sdk.ui.download;

import com.draralio.sdk.common.download.DownloadTask;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.io.Serializable;

public class AdTask extends DownloadTask implements Serializable {

    private AdEntity.Material material;

    private String channelID = "";

    public String getChannelID() {
        return channelID;
    }

    public AdTask setChannelID(String channelID) {
        this.channelID = channelID;
        return this;
    }

    public AdTask setExtra(AdEntity.Material material) {
        this.material = material;
        return this;
    }

    /**
     * Lazily stores a new empty Material, so callers never get null and later changes to it are
     * kept.
     */
    public AdEntity.Material getExtra() {
        if (material == null) material = new AdEntity.Material();
        return material;
    }

}
