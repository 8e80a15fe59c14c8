// Stands in for the Toutiao ad SDK's express (template) ad (com.bytedance.sdk.openadsdk.TTNativeExpressAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The express view is the plain ad view: render() answers its size, showing it is heard as
 * onAdShow, a tap as onAdClicked, its close mark as the dislike; a draw (video) ad also plays
 * when shown. The listeners are read when each event happens.
 */
public class TTNativeExpressAd {
    // The interaction type handed with show and click: the ad opens a landing page.
    private static final int INTERACTION_TYPE = 2;

    private final Context mContext;
    private final String mCodeId;
    private final float mWidth;
    private final float mHeight;
    private final boolean mVideo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TTAdView mView;
    private ExpressAdInteractionListener mListener;
    private ExpressVideoAdListener mVideoListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    TTNativeExpressAd(Context context, String codeId, float width, float height, boolean video) {
        mContext = context;
        mCodeId = codeId;
        mWidth = width;
        // A height of 0 asks for the template's own height, 16:9 here.
        mHeight = height > 0 ? height : width * 9 / 16;
        mVideo = video;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        mVideoListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // The activity is ignored and no dislike dialog shows: the corner mark answers
        // onSelected(0, "dislike") at once, where the SDK first lets the user pick a reason.
        mDislikeCallback = callback;
    }

    /**
     * Whether a tap may pause the video: the placeholder video has no pause on tap.
     */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    /**
     * The carousel interval of a banner: one ad is answered, so nothing slides.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void render() {
        mHandler.post(() -> {
            // Rendering never fails here, so onRenderFail is never heard, unlike the SDK.
            if (mListener != null) mListener.onRenderSuccess(getExpressAdView(), mWidth, mHeight);
        });
    }

    public View getExpressAdView() {
        if (mView == null) {
            mView = new TTAdView(mContext, mCodeId);
            mView.setOnClickListener(v -> {
                if (mListener != null) mListener.onAdClicked(v, INTERACTION_TYPE);
            });
            mView.addCorner("\u00d7", v -> {
                if (mDislikeCallback != null) mDislikeCallback.onSelected(0, "dislike");
            });
            mView.setOnShown(() -> {
                if (mListener != null) mListener.onAdShow(mView, INTERACTION_TYPE);
                if (mVideo && mVideoListener != null) {
                    mVideoListener.onVideoLoad();
                    mVideoListener.onVideoAdStartPlay();
                }
            }, mVideo ? () -> {
                if (mVideoListener != null) mVideoListener.onVideoAdComplete();
            } : null, TTAdView.VIDEO_MS);
        }
        return mView;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mView != null) mView.release();
        mListener = null;
        mVideoListener = null;
        mDislikeCallback = null;
    }
}
