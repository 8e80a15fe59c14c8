/*
 * A serializable bean for one comment or reply. Each private field has a plain getter and setter
 * that store and return the value unchanged, with no checks, so null strings and zero counts pass
 * through as given. Counts and flags that are never set keep Java's defaults, 0 and false.
 */
package com.draralio.sdk.entity.comment;

import java.io.Serializable;

/**
 * One comment or reply. mine is true for the asking user's own.
 */
public class CommentEntity implements Serializable {

    private String comment_id;
    private String user_id;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * content_type is kept as a raw int, and no code here gives its values a meaning.
     */
    private int content_type;
    private int like_num;
    private int reply_num;
    /**
     * is_like is an int rather than a boolean, so callers compare it to a number instead of
     * testing it directly.
     */
    private int is_like;
    /**
     * create_time stays a String and is neither parsed nor validated here.
     */
    private String create_time;
    private boolean mine;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getReply_num() {
        return reply_num;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
