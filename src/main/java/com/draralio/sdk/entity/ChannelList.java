/*
 * Carries the channels the server sends under data, beside the code and msg inherited from
 * BaseEntity.
 */
package com.draralio.sdk.entity;

import java.util.List;

/**
 * The channel list reply.
 */
public class ChannelList extends BaseEntity {

    private List<Channel> data;

    public List<Channel> getData() {
        return data;
    }

    public void setData(List<Channel> data) {
        this.data = data;
    }
}
