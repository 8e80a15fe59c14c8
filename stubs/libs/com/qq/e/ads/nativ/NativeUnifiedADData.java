// Stands in for the GDT ad SDK's unified native ad (com.qq.e.ads.nativ.NativeUnifiedADData).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * A plain video ad titled with its position id, without image URLs. Once bound, showing the
 * container is heard as onADExposed (once) and taps on the clickable views as onADClicked; the
 * bound media view plays when shown (init, loading, ready, loaded, start). The placeholder video
 * does not end by itself. The listeners are read when each event happens.
 */
public class NativeUnifiedADData {
    private static final int VIDEO_DURATION_MS = 5000;

    private final String mPosId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NativeADEventListener mEventListener;
    private NativeADMediaListener mMediaListener;
    private boolean mExposed;

    NativeUnifiedADData(String posId) {
        mPosId = posId;
    }

    public String getTitle() {
        return mPosId;
    }

    public String getDesc() {
        return mPosId;
    }

    public String getImgUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    /**
     * The placeholder video has no sound.
     */
    public void setVideoMute(boolean mute) {
    }

    /**
     * This always reports onVideoCached; the SDK can report onVideoCacheFailed instead.
     */
    public void preloadVideo(final VideoPreloadListener listener) {
        mHandler.post(listener::onVideoCached);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        mEventListener = listener;
    }

    /**
     * The clickable views are read when the container shows, so views added to the list after this
     * call are clickable too.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             final List<View> clickableViews) {
        // The context and the params are ignored, while the SDK places its ad logo by the params.
        GDTAds.whenShown(container, mHandler, () -> {
            if (clickableViews != null) {
                for (View v : clickableViews) {
                    v.setOnClickListener(view -> {
                        if (mEventListener != null) mEventListener.onADClicked();
                    });
                }
            }
            if (!mExposed && mEventListener != null) {
                mExposed = true;
                mEventListener.onADExposed();
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mMediaListener = listener;
        mediaView.removeAllViews();
        mediaView.addView(GDTAds.titleView(mediaView.getContext(), mPosId));
        GDTAds.whenShown(mediaView, mHandler, () -> {
            if (mMediaListener == null) return;
            mMediaListener.onVideoInit();
            mMediaListener.onVideoLoading();
            mMediaListener.onVideoReady();
            mMediaListener.onVideoLoaded(VIDEO_DURATION_MS);
            mMediaListener.onVideoStart();
        });
    }

    public void startVideo() {
        if (mMediaListener != null) mMediaListener.onVideoStart();
    }

    public void pauseVideo() {
        if (mMediaListener != null) mMediaListener.onVideoPause();
    }

    public void resumeVideo() {
        if (mMediaListener != null) mMediaListener.onVideoResume();
    }

    /**
     * Refreshes the ad's app download state: no app is downloaded here.
     */
    public void resume() {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mEventListener = null;
        mMediaListener = null;
    }
}
