package com.draralio.sdk.ui.comment;

import android.view.View;

import com.draralio.sdk.ui.configs.CommentConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;

public class CommentUtil {

    /**
     * Hides the comment entry when comments are dismissed: from 1 is the video page, any other
     * value the little-video screen.
     */
    public static void check(View view, int from) {
        if (view == null) return;
        // Each screen has its own config. LittleVideoConfig returns an enum, so its value is
        // compared as an int like PlayerConfig's.
        int type = from == 1 ? PlayerConfig.getInstance().getCommentType()
                : LittleVideoConfig.getInstance().getCommentType().getValue();
        // Any type other than DISMISS_COMMENT shows the view.
        view.setVisibility(type == CommentConfig.CommentType.DISMISS_COMMENT.getValue() ? View.GONE : View.VISIBLE);
    }
}
