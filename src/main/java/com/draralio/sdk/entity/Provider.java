package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * A video's author (cp): type 1 for short-video authors, 0 for little-video ones; aword is the author's line of description; followd whether the user follows it.
 */
public class Provider implements Serializable {

    private String id;
    private String name;
    private String avatar;
    private String aword;
    /**
     * 1 for a short-video author, 0 for a little-video one; other values pass through unchecked.
     */
    private int type;
    /**
     * Gson matches JSON keys to field names, so renaming followd changes which key is read.
     */
    private boolean followd;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAword() {
        return aword;
    }

    public void setAword(String aword) {
        this.aword = aword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFollowd() {
        return followd;
    }

    public void setFollowd(boolean followd) {
        this.followd = followd;
    }
}
