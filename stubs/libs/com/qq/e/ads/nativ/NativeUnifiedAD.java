// Stands in for the GDT ad SDK's unified native ad loader (com.qq.e.ads.nativ.NativeUnifiedAD).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

/**
 * loadData answers on the main thread with one plain ad made from the position id, or no ad when
 * the position id is not a number.
 */
public class NativeUnifiedAD {
    private final String mPosId;
    private final NativeADUnifiedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    // The video settings below shape real creatives, which are not here.
    public void setVastClassName(String className) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    /**
     * The count is ignored and one ad always comes back, where the SDK loads up to count ads.
     */
    public void loadData(int count) {
        mHandler.post(() -> {
            if (GDTAds.hasAd(mPosId)) {
                mListener.onADLoaded(Collections.singletonList(new NativeUnifiedADData(mPosId)));
            } else {
                mListener.onNoAD(GDTAds.noAd());
            }
        });
    }
}
