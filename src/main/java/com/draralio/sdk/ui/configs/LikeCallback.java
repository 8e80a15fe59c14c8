package com.draralio.sdk.ui.configs;

/**
 * 点赞 与取消点赞 回调
 */
public interface LikeCallback {
    /**
     * state is true when the video was liked and false when a like was removed.
     */
    void onLike(String videoId, boolean state);
}
