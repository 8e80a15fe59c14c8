// Stands in for the GDT ad SDK's video preload listener (com.qq.e.ads.nativ.VideoPreloadListener).
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
    void onVideoCached();

    void onVideoCacheFailed(int errorNo, String msg);
}
