package com.draralio.sdk.ui.configs;

/**
 * Settings of the video page's player: its comments (set through YLUIConfig) and share callback.
 */
public class PlayerConfig {

    /**
     * volatile is needed for the double-checked lock in getInstance.
     */
    private static volatile PlayerConfig instance;

    /**
     * A CommentConfig.CommentType value: 0 none, 1 list only, 2 list and add bar.
     */
    private int commentType = CommentConfig.CommentType.SHOW_COMMENT_ALL.getValue();
    /**
     * PlayerConfig does not extend ScreenConfig. This callback is set apart from the one
     * FeedConfig and LittleVideoConfig use.
     */
    private ShareCallback shareCallback;

    private PlayerConfig() {
    }

    public static PlayerConfig getInstance() {
        if (instance == null) {
            synchronized (PlayerConfig.class) {
                if (instance == null) {
                    instance = new PlayerConfig();
                }
            }
        }
        return instance;
    }

    void setCommentType(CommentConfig.CommentType type) {
        // Only the int is kept. A null type throws NullPointerException here.
        commentType = type.getValue();
    }

    public int getCommentType() {
        return commentType;
    }

    public PlayerConfig setShareCallback(ShareCallback callback) {
        shareCallback = callback;
        return this;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }
}
