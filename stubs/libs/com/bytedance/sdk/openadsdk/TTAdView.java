// Stands in for the Toutiao ad SDK's ad view: a solid colour with the ad's title that tells its ad when it shows.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.GDTAds;

/**
 * Each time the view is shown (attached to a window) it runs onShown, and after endAfterMs (a
 * video's length or a splash countdown) onEnded, unless it leaves the window first.
 */
class TTAdView extends FrameLayout {
    static final long VIDEO_MS = 5000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mOnShown;
    private Runnable mOnEnded;
    private long mEndAfterMs;
    private final Runnable mEnd = () -> {
        if (mOnEnded != null) mOnEnded.run();
    };
    private final Runnable mShow = () -> {
        if (!isAttachedToWindow()) return;
        if (mOnShown != null) mOnShown.run();
        if (mOnEnded != null) mHandler.postDelayed(mEnd, mEndAfterMs);
    };

    TTAdView(Context context, String title) {
        super(context);
        setBackgroundColor(0xFF37474F);
        addView(GDTAds.titleView(context, title));
    }

    void setOnShown(Runnable onShown, Runnable onEnded, long endAfterMs) {
        mOnShown = onShown;
        mOnEnded = onEnded;
        mEndAfterMs = endAfterMs;
    }

    // A small mark in the top right corner: the dislike or skip button.
    void addCorner(String text, View.OnClickListener listener) {
        addView(GDTAds.cornerView(getContext(), text, listener), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    void cancelEnd() {
        mHandler.removeCallbacks(mEnd);
    }

    void release() {
        mHandler.removeCallbacks(mShow);
        mHandler.removeCallbacks(mEnd);
        mOnShown = null;
        mOnEnded = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Heard once the caller has finished wiring the ad, as the SDK's player starts after layout.
        mHandler.post(mShow);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mShow);
        mHandler.removeCallbacks(mEnd);
    }
}
