package com.draralio.sdk.ui.configs;

/**
 * What both the short-video (FeedConfig) and the little-video (LittleVideoConfig) screens show of
 * likes and shares (set through YLUIConfig), and the host callbacks they both call.
 */
public class ScreenConfig {

    private boolean likeShow = true;
    private boolean shareShow = true;

    private CommentCallback commentCallback;
    private LikeCallback likeCallback;
    private ShareCallback shareCallback;

    /**
     * Each subclass singleton holds its own copy, so the little-video and short-video screens are
     * set apart. The setter is package-private, for YLUIConfig.
     */
    void setLikeShow(boolean show) {
        likeShow = show;
    }

    public boolean isLikeShow() {
        return likeShow;
    }

    void setShareShow(boolean show) {
        shareShow = show;
    }

    public boolean isShareShow() {
        return shareShow;
    }

    /**
     * Callbacks are set on FeedConfig or LittleVideoConfig directly. Passing null clears one.
     */
    public void setCommentCallback(CommentCallback callback) {
        commentCallback = callback;
    }

    public CommentCallback getCommentCallback() {
        return commentCallback;
    }

    public void setLikeCallback(LikeCallback callback) {
        likeCallback = callback;
    }

    public LikeCallback getLikeCallback() {
        return likeCallback;
    }

    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }
}
