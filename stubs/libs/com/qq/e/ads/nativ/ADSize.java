// Stands in for the GDT ad SDK's express ad size (com.qq.e.ads.nativ.ADSize).
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int mHeight;

    // The express view always takes its container's width.
    public ADSize(int width, int height) {
        mHeight = height;
    }

    int getHeight() {
        return mHeight;
    }
}
