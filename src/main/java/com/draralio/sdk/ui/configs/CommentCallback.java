package com.draralio.sdk.ui.configs;

/**
 * 评论回调；
 */
public interface CommentCallback {
    /**
     * 显示评论回调
     *
     * @return 是否屏蔽自带实现
     */
    public boolean onCommentShow(String videoId);

    /**
     * 隐藏评论回调
     */
    public void onCommentHide(String videoId);

    /**
     * 发布评论回调
     */
    public void onCommentSend(String videoId);

    /**
     * 评论点击
     */
    public void onCommentClick(String videoId);

}
