/*
 * Extends CommentEntity with a video id and a reply list. contain builds an instance from a plain
 * CommentEntity by copying its fields one by one.
 */
package com.draralio.sdk.entity.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoCommentEntity extends CommentEntity implements Serializable {
    /**
     * Defaults to an empty string, so an instance built by contain carries "" until setVideoId is
     * called.
     */
    private String videoId = "";
    private List<CommentEntity> reply;

    /**
     * Copies eleven fields by hand, so any other CommentEntity field is not carried over. videoId
     * stays "" and reply stays unset. A null entity throws NullPointerException.
     */
    public static VideoCommentEntity contain(CommentEntity entity) {
        VideoCommentEntity commentEntity = new VideoCommentEntity();

        commentEntity.setUser_id(entity.getUser_id());
        commentEntity.setNickname(entity.getNickname());
        commentEntity.setAvatar(entity.getAvatar());
        commentEntity.setComment_id(entity.getComment_id());
        commentEntity.setContent(entity.getContent());
        commentEntity.setContent_type(entity.getContent_type());
        commentEntity.setLike_num(entity.getLike_num());
        commentEntity.setReply_num(entity.getReply_num());
        commentEntity.setIs_like(entity.getIs_like());
        commentEntity.setCreate_time(entity.getCreate_time());
        commentEntity.setMine(entity.isMine());

        return commentEntity;
    }

    /**
     * Creates the list on first access, so this never returns null, even after setReply(null).
     * Callers receive the live list, not a copy.
     */
    public List<CommentEntity> getReply() {
        if (reply == null) {
            reply = new ArrayList<>();
        }
        return reply;
    }

    public void setReply(List<CommentEntity> reply) {
        this.reply = reply;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Empties the same list in place and zeroes reply_num, so the count and the list agree
     * afterwards.
     */
    public void clearReply() {
        getReply().clear();
        setReply_num(0);
    }
}
