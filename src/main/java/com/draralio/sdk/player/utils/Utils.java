package com.draralio.sdk.player.utils;

/**
 * Layout helpers for sizing the video surface.
 */
public class Utils {

    /**
     * 根据播放 的视频宽高以及视频区域宽高算出视频的大小
     * 竖向布局且布局宽高比与视频宽高比之差在 0 到 0.3 之间时按高度适配宽度，否则按宽度适配高度
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     * @param layoutWidth 布局宽度
     * @param layoutHeight 布局高度
     * @return 宽 高
     */
    public static int[] getFinalSize(int videoWidth, int videoHeight, int layoutWidth, int layoutHeight) {
        // Both ratios are height over width. A zero width or height makes the float division give
        // Infinity or NaN, which the int casts below turn into Integer.MAX_VALUE or 0.
        float screenRatio = layoutHeight * 1f / layoutWidth;
        float videoRatio = videoHeight * 1f / videoWidth;
        if (layoutWidth < layoutHeight) {
            float ratioDiff = screenRatio - videoRatio;
            // Example: layout 1000x1600 (1.6), video 1000x1400 (1.4), diff 0.2, so the width
            // becomes 1600*1000/1400 = 1142 after truncation.
            if (ratioDiff > 0 && ratioDiff < 0.3f) {
                layoutWidth = (int) (layoutHeight * (videoWidth * 1f / videoHeight));
            } else {
                // Example: layout 1080x1920, video 1920x1080 (0.5625), so the height becomes
                // 1080*0.5625 = 607.5, truncated to 607.
                layoutHeight = (int) (layoutWidth * videoRatio);
            }
        } else {
            // For square or landscape layouts only the width changes, and it may end up larger
            // than the layout width.
            layoutWidth = (int) (layoutHeight * (videoWidth * 1f / videoHeight));
        }
        return new int[]{layoutWidth, layoutHeight};
    }
}
