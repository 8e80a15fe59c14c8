// Stands in for the GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD).
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.GDTAds;

/**
 * fetchAndShowIn answers on the main thread: no ad when the position id is not a number, else
 * onADLoaded and the plain ad (title and skip mark) put in the container. Once the container shows:
 * onADPresent, onADExposure, then a tick each second from 5000 ms down to 0 and onADDismissed; a tap
 * is onADClicked, the skip mark ends it early with onADDismissed.
 */
public class SplashAD {
    private static final long COUNTDOWN_MS = 5000L;
    private static final long TICK_MS = 1000L;
    private static final long EXPIRE_MS = 30 * 60 * 1000L;

    private final Context mContext;
    private final String mPosId;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLeftMs = COUNTDOWN_MS;
    private boolean mDismissed;

    public SplashAD(Context context, String appId, String posId, SplashADListener listener) {
        mContext = context;
        mPosId = posId;
        mListener = listener;
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mListener.onADTick(mLeftMs);
            if (mLeftMs <= 0) {
                dismiss();
                return;
            }
            mLeftMs -= TICK_MS;
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public void fetchAndShowIn(final ViewGroup container) {
        mHandler.post(() -> {
            if (!GDTAds.hasAd(mPosId)) {
                mListener.onNoAD(GDTAds.noAd());
                return;
            }
            // The expiry is a fixed 30 minutes from now, while the SDK's comes with each ad.
            mListener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MS);
            FrameLayout ad = new FrameLayout(mContext);
            ad.setBackgroundColor(0xFF37474F);
            ad.addView(GDTAds.titleView(mContext, mPosId));
            ad.addView(GDTAds.cornerView(mContext, "skip", v -> dismiss()),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.END));
            ad.setOnClickListener(v -> mListener.onADClicked());
            container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GDTAds.whenShown(ad, mHandler, () -> {
                mListener.onADPresent();
                mListener.onADExposure();
                mTick.run();
            });
        });
    }

    private void dismiss() {
        if (mDismissed) return;
        mDismissed = true;
        mHandler.removeCallbacks(mTick);
        mListener.onADDismissed();
    }
}
