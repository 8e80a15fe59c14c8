// Stands in for the Toutiao ad SDK's feed ad (com.bytedance.sdk.openadsdk.TTFeedAd).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * A video feed ad plays when its view shows: the video listener hears load and start, then
 * complete after the video's length.
 */
public class TTFeedAd extends TTNativeAd {
    private final boolean mVideo;
    private TTAdView mAdView;
    private VideoAdListener mVideoListener;

    TTFeedAd(Context context, String codeId, boolean video) {
        super(context, codeId);
        mVideo = video;
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        mVideoListener = listener;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = new TTAdView(mContext, mCodeId);
            if (mVideo) {
                // Only load, start and complete are heard here. Pause, resume, progress and error
                // never come, unlike the SDK's player.
                mAdView.setOnShown(() -> {
                    if (mVideoListener != null) {
                        mVideoListener.onVideoLoad(this);
                        mVideoListener.onVideoAdStartPlay(this);
                    }
                }, () -> {
                    if (mVideoListener != null) mVideoListener.onVideoAdComplete(this);
                }, TTAdView.VIDEO_MS);
            }
        }
        return mAdView;
    }
}
