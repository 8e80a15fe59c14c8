/*
 * Clamps an image's width-to-height ratio between 16:9 and 6:1 by recomputing the height from the
 * width, then returns the clamped ratio.
 */
package com.draralio.sdk.ui.ad.core;

/**
 * 将图片宽高比限制在 16:9 到 6:1 之间，返回调整后的宽高比
 */
public class AdSizeUtils {

    private static final float maxRatio = 6f;
    private static final float minRatio = 16f / 9f;

    public static float getImageScale(int width, int height) {
        int[] imageshape = new int[]{width, height};
        float widthHeightRatio = (float) (imageshape[0]) / (float) (imageshape[1]);
        if (widthHeightRatio < minRatio) {
            // For 1000x1000 the ratio 1 is below 1.78, so the height becomes (int)(1000/1.777...)
            // = 562 and the method returns 1000/562 ≈ 1.779; the truncation lands it just above
            // the exact bound.
            imageshape[1] = (int) (imageshape[0] / minRatio);
        } else if (widthHeightRatio > maxRatio) {
            imageshape[1] = (int) (imageshape[0] / maxRatio);
        }

        return imageshape[0] / (imageshape[1]*1.0f);
    }
}
