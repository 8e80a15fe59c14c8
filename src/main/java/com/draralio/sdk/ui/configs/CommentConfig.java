package com.draralio.sdk.ui.configs;

/**
 * What a screen shows of comments.
 */
public class CommentConfig {

    /**
     * PlayerConfig stores getValue(), not the enum, so the numbers 0, 1 and 2 must stay as they
     * are.
     */
    public enum CommentType {
        DISMISS_COMMENT(0),   // no comments
        SHOW_COMMENT_LIST(1), // the list, without the add bar
        SHOW_COMMENT_ALL(2);  // the list and the add bar

        private final int value;

        CommentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
