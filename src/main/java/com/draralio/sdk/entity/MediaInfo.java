/*
 * Serves as the record a video travels in, between lists, screens and MemoryCache. Because it is
 * Serializable it can be written as a whole, but the transient ad is left out, so any copy made
 * that way has no ad.
 */
package com.draralio.sdk.entity;

import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.io.Serializable;

/**
 * A video as the lists carry it (duration in seconds; goods_id names its magic-card goods). prid,
 * log_id, taskID, extraEntity (an ad shown on it) and isPreAD/isPostAD (its pre/post-roll asked
 * for) are set by the client. Two infos are equal when their video ids are.
 */
public class MediaInfo implements Serializable {

    private String video_id;
    private String title;
    private String image;
    private long duration;
    /**
     * like_num and comment_num are ints, the type YLMathUtil.toRoundString takes to show them.
     */
    private int like_num;
    private int comment_num;
    private Provider provider;
    private String goods_id;
    private String create_time;
    private String share_url;
    private String prid;
    private String log_id;
    /** 1 when the user likes the video */
    private int is_like;
    private String taskID;
    /**
     * transient means a serialized copy comes back with extraEntity null, so the ad has to be set
     * again on that copy.
     */
    private transient AdEntity extraEntity;
    /**
     * Public flags with no accessors. They start false, and unlike extraEntity they are serialized
     * with the rest.
     */
    public boolean isPreAD;
    public boolean isPostAD;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public int getIsLike() {
        return is_like;
    }

    /**
     * Stores the raw number. Only 1 makes isLike true, so pass 1 or 0.
     */
    public void setIsLike(int isLike) {
        this.is_like = isLike;
    }

    /**
     * Any value other than 1, including 0 and the default for an unset field, reads as not liked.
     */
    public boolean isLike() {
        return is_like == 1;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public AdEntity getExtraEntity() {
        return extraEntity;
    }

    public void setExtraEntity(AdEntity extraEntity) {
        this.extraEntity = extraEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets an instance of a subclass equal a MediaInfo with the same id.
        if (!(o instanceof MediaInfo)) return false;
        // An info with a null video id equals only itself. Two distinct infos with null ids are
        // unequal even though both hash to 0, so a HashSet keeps both.
        return video_id != null && video_id.equals(((MediaInfo) o).video_id);
    }

    @Override
    public int hashCode() {
        // Hashes only video_id, matching equals. Infos that differ in title or likes but share an
        // id count as one key in a HashMap or HashSet.
        return video_id == null ? 0 : video_id.hashCode();
    }
}
