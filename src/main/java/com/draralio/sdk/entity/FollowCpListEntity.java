package com.draralio.sdk.entity;

import java.util.List;

/**
 * The follow-list reply: a page of the authors the user follows (followd set).
 */
public class FollowCpListEntity extends BaseEntity {

    /**
     * This is null when not set. Treat it like an empty page.
     */
    private List<Provider> data;

    public List<Provider> getData() {
        return data;
    }

    public void setData(List<Provider> data) {
        this.data = data;
    }
}
