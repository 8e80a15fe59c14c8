package com.draralio.sdk.ui.configs;

import com.draralio.sdk.common.util.FSLogcat;

/**
 * What the SDK's screens show. Each setter writes the setting where its screens read it:
 * little-video ones in LittleVideoConfig, short-video ones in FeedConfig, the video page's
 * comments in PlayerConfig.
 */
public class YLUIConfig {

    /**
     * volatile is needed for the double-checked lock in getInstance.
     */
    private static volatile YLUIConfig instance;

    private YLUIConfig() {
    }

    public static YLUIConfig getInstance() {
        if (instance == null) {
            synchronized (YLUIConfig.class) {
                if (instance == null) {
                    instance = new YLUIConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Every setter returns this, so the calls chain.
     */
    public YLUIConfig littleLikeShow(boolean show) {
        LittleVideoConfig.getInstance().setLikeShow(show);
        return this;
    }

    public YLUIConfig littleShareShow(boolean show) {
        LittleVideoConfig.getInstance().setShareShow(show);
        return this;
    }

    public YLUIConfig littleComment(CommentConfig.CommentType type) {
        LittleVideoConfig.getInstance().setCommentType(type);
        return this;
    }

    public YLUIConfig videoLikeShow(boolean show) {
        FeedConfig.getInstance().setLikeShow(show);
        return this;
    }

    public YLUIConfig videoShareShow(boolean show) {
        FeedConfig.getInstance().setShareShow(show);
        return this;
    }

    /**
     * The comments of the short-video screens: the feed rows and the video page.
     */
    public YLUIConfig videoComment(CommentConfig.CommentType type) {
        // This writes PlayerConfig, not FeedConfig; FeedConfig keeps no comment type.
        PlayerConfig.getInstance().setCommentType(type);
        return this;
    }

    public YLUIConfig followAvailable(boolean available) {
        FeedConfig.getInstance().setFollowShow(available);
        return this;
    }

    /**
     * The follow channel ahead of the server's channels on the channel feed screen.
     */
    public YLUIConfig followChannelAvailable(boolean available) {
        FeedConfig.getInstance().setFollowChannelShow(available);
        return this;
    }

    public YLUIConfig feedAvatarClickable(boolean clickable) {
        FeedConfig.getInstance().setAvatarClickable(clickable);
        return this;
    }

    /**
     * The little-video ad size in dp, as the pager measured it.
     */
    public YLUIConfig setlittleAdSize(int width, int height) {
        // The values are not checked. A width and height of 0, 0 return the pager to the
        // unmeasured state.
        LittleVideoConfig.getInstance().setAdSize(width, height);
        return this;
    }

    /**
     * Whether the SDK writes its debug log (FSLogcat.DEBUG).
     */
    public boolean isLogOpen() {
        // This only reads the flag; nothing here sets it.
        return FSLogcat.DEBUG;
    }
}
