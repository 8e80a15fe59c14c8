// Stands in for the Toutiao ad SDK's splash ad (com.bytedance.sdk.openadsdk.TTSplashAd).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * The splash view shows the plain ad with a skip mark: showing it is heard as onAdShow and starts
 * the countdown, after which onAdTimeOver; a tap is onAdClicked, the skip mark onAdSkip.
 */
public class TTSplashAd {
    private static final int INTERACTION_TYPE = 2;
    private static final long COUNTDOWN_MS = 5000L;

    private final Context mContext;
    private final String mCodeId;
    private TTAdView mView;
    private AdInteractionListener mListener;

    TTSplashAd(Context context, String codeId) {
        mContext = context;
        mCodeId = codeId;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public View getSplashView() {
        if (mView == null) {
            mView = new TTAdView(mContext, mCodeId);
            mView.setOnClickListener(v -> {
                if (mListener != null) mListener.onAdClicked(v, INTERACTION_TYPE);
            });
            mView.addCorner("skip", v -> {
                mView.cancelEnd();
                if (mListener != null) mListener.onAdSkip();
            });
            mView.setOnShown(() -> {
                if (mListener != null) mListener.onAdShow(mView, INTERACTION_TYPE);
            }, () -> {
                if (mListener != null) mListener.onAdTimeOver();
            }, COUNTDOWN_MS);
        }
        return mView;
    }
}
