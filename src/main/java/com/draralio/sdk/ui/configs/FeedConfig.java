package com.draralio.sdk.ui.configs;

import android.content.Context;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.ui.feed.MediaViewHolder;
import com.draralio.sdk.ui.video.VideoActivity;

/**
 * Settings and host callbacks of the short-video screens (feed and video page). The shown parts
 * are set through YLUIConfig.
 */
public class FeedConfig extends ScreenConfig {

    /**
     * volatile is needed for the double-checked lock in getInstance; without it another thread
     * could see a half-built instance.
     */
    private static volatile FeedConfig instance;

    private boolean followShow = true;
    private boolean followChannelShow;
    private boolean avatarClickable = true;
    /**
     * 1 plays in the feed row; any other style opens the video page (4: its feed style).
     */
    private int playerStyle = 1;
    /**
     * This is final and false, so getFeedPlayAuto() always returns false.
     */
    private final boolean feedPlayAuto = false;

    private UserCallback userCallback;
    private OnClickListener onItemClickListener;
    private OnRelateVideoListener onRelateVideoListener;

    private FeedConfig() {
    }

    /**
     * Only the first calls take the lock; once the instance is set, they return it without
     * locking.
     */
    public static FeedConfig getInstance() {
        if (instance == null) {
            synchronized (FeedConfig.class) {
                if (instance == null) {
                    instance = new FeedConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Opens a video: the host's item click listener first, and the video page unless it took the
     * click.
     */
    public static void jump(Context context, MediaInfo mediaInfo) {
        // With a null context or media, neither the host listener nor the video page is called.
        if (context == null || mediaInfo == null) return;
        OnClickListener listener = getInstance().onItemClickListener;
        // A listener that returns false still gets the video page opened after it.
        if (listener != null && listener.onClick(context, mediaInfo)) {
            return;
        }
        VideoActivity.start(context, mediaInfo);
    }

    /**
     * This uses the share callback inherited from ScreenConfig, not PlayerConfig's. Without one,
     * the share does nothing.
     */
    public void onShare(Context context, MediaInfo mediaInfo) {
        if (getShareCallback() != null) {
            getShareCallback().onShare(context, mediaInfo);
        }
    }

    /**
     * The player events of the feed's players go to this callback.
     */
    public FeedConfig setUserCallback(UserCallback callback) {
        userCallback = callback;
        return this;
    }

    public UserCallback getCallback() {
        return userCallback;
    }

    public FeedConfig setOnItemClickListener(OnClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public FeedConfig setOnRelateVideoListener(OnRelateVideoListener listener) {
        onRelateVideoListener = listener;
        return this;
    }

    public OnRelateVideoListener getOnRelateVideoListener() {
        return onRelateVideoListener;
    }

    /**
     * A host's own feed item holder; none is set here, so the feed uses the SDK's.
     */
    public MediaViewHolder getViewHolder() {
        return null;
    }

    public FeedConfig setPlayerStyle(int style) {
        playerStyle = style;
        return this;
    }

    public int getPlayerStyle() {
        return playerStyle;
    }

    public boolean getFeedPlayAuto() {
        return feedPlayAuto;
    }

    /**
     * The setters are package-private, so hosts change these only through YLUIConfig.
     */
    void setFollowShow(boolean show) {
        followShow = show;
    }

    public boolean getFollowShow() {
        return followShow;
    }

    void setFollowChannelShow(boolean show) {
        followChannelShow = show;
    }

    public boolean getFollowChannelShow() {
        return followChannelShow;
    }

    void setAvatarClickable(boolean clickable) {
        avatarClickable = clickable;
    }

    public boolean getAvatarClickable() {
        return avatarClickable;
    }

    /**
     * A host's handling of a tap on a feed video; true when it took the tap.
     */
    public interface OnClickListener {
        /**
         * Returning false lets jump() open the video page as well.
         */
        boolean onClick(Context context, MediaInfo mediaInfo);
    }
}
