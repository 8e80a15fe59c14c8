package com.draralio.sdk.entity;

import java.util.List;

/**
 * The play URLs reply: one Play per bitrate.
 */
public class PlayUrlList extends BaseEntity {

    /**
     * Null when the reply has no bitrates; Gson leaves absent fields unset.
     */
    private List<Play> bitrates;

    public List<Play> getBitrates() {
        return bitrates;
    }

    public void setBitrates(List<Play> bitrates) {
        this.bitrates = bitrates;
    }
}
