package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * A feed channel (FeedFragment keeps it in its arguments).
 */
public class Channel implements Serializable {

    /**
     * The channel travels in a Bundle through Serializable, so any field added here must be
     * Serializable too.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
