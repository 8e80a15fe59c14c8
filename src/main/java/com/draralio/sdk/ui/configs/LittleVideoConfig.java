package com.draralio.sdk.ui.configs;

import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;

/**
 * Settings and host callbacks of the little-video screens. The shown parts are set through
 * YLUIConfig.
 */
public class LittleVideoConfig extends ScreenConfig {

    /**
     * volatile is needed for the double-checked lock in getInstance.
     */
    private static volatile LittleVideoConfig instance;

    /**
     * This stays on the list and add bar until YLUIConfig.littleComment() changes it.
     */
    private CommentConfig.CommentType commentType = CommentConfig.CommentType.SHOW_COMMENT_ALL;
    /**
     * The ad size in dp, {width, height}; {0, 0} until the pager has measured itself.
     */
    private int[] adSize = new int[]{0, 0};
    /**
     * This is final and 0, so getDpTitleBottom() always returns 0.
     */
    private final int dpTitleBottom = 0;
    /**
     * This is final, so getLittleVideoStyle() always returns STYLE_RIGHT.
     */
    private final LittleVideoStyle littleVideoStyle = LittleVideoStyle.STYLE_RIGHT;

    private AdVideoCallback adVideoCallback;
    private OnAvatarClickListener onAvatarClickListener;

    private LittleVideoConfig() {
    }

    public static LittleVideoConfig getInstance() {
        if (instance == null) {
            synchronized (LittleVideoConfig.class) {
                if (instance == null) {
                    instance = new LittleVideoConfig();
                }
            }
        }
        return instance;
    }

    public LittleVideoConfig setAdVideoCallback(AdVideoCallback callback) {
        adVideoCallback = callback;
        return this;
    }

    public AdVideoCallback getAdVideoCallback() {
        return adVideoCallback;
    }

    public LittleVideoConfig setOnAvatarClickListener(OnAvatarClickListener listener) {
        onAvatarClickListener = listener;
        return this;
    }

    public OnAvatarClickListener getOnAvatarClickListener() {
        return onAvatarClickListener;
    }

    /**
     * A host's own little-video holder; none is set here, so the pager uses the SDK's.
     */
    public LittleVideoViewHolder getViewHolder() {
        return null;
    }

    public int getDpTitleBottom() {
        return dpTitleBottom;
    }

    public LittleVideoStyle getLittleVideoStyle() {
        return littleVideoStyle;
    }

    void setAdSize(int width, int height) {
        // A new array replaces the old one, so an array a caller took earlier keeps the old size.
        // No check is made; passing 0, 0 goes back to the unmeasured state.
        adSize = new int[]{width, height};
    }

    public int[] getAdSize() {
        // The stored array itself is returned, so a caller writing into it changes the config.
        return adSize;
    }

    /**
     * This is package-private and is set through YLUIConfig.littleComment().
     */
    void setCommentType(CommentConfig.CommentType type) {
        commentType = type;
    }

    public CommentConfig.CommentType getCommentType() {
        return commentType;
    }

    /**
     * Where the little-video screen puts its buttons; STYLE_RIGHT also writes the author as "@name".
     */
    public enum LittleVideoStyle {
        STYLE_BOTTOM,
        STYLE_RIGHT
    }
}
