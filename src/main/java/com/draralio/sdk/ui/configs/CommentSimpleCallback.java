/*
 * A CommentCallback that does nothing. onCommentShow returns false, so the built-in comment
 * display is not blocked.
 */
package com.draralio.sdk.ui.configs;

/**
 * 评论回调；
 */
public class CommentSimpleCallback implements CommentCallback {

    @Override
    public boolean onCommentShow(String videoId) {
        return false;
    }

    @Override
    public void onCommentHide(String videoId) {

    }

    @Override
    public void onCommentSend(String videoId) {

    }

    @Override
    public void onCommentClick(String videoId) {

    }
}
