/*
 * Holds one video's detail reply: its id, title, image, creation time, share address and author,
 * with the code and msg inherited from BaseEntity. It has a subset of MediaInfo's fields, without
 * duration, counts or like state.
 */
package com.draralio.sdk.entity;

/**
 * The detail reply: the video's fields beside code and msg.
 */
public class MediaDetail extends BaseEntity {

    private String video_id;
    private String title;
    private String image;
    /**
     * Kept as the string it arrived as; nothing here parses it into a time.
     */
    private String create_time;
    private String share_url;
    private Provider provider;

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

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
