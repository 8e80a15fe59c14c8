// Stands in for the GDT ad SDK's older native ad loader (com.qq.e.ads.nativ.NativeAD).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

/**
 * loadAD answers on the main thread with one plain ad made from the position id, or no ad when the
 * position id is not a number.
 */
public class NativeAD {
    private final String mPosId;
    private final NativeAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADError(NativeADDataRef ref, AdError error);

        void onADStatusChanged(NativeADDataRef ref);
    }

    // Landing pages are not opened here.
    public void setBrowserType(BrowserType type) {
    }

    public void loadAD(int count) {
        mHandler.post(() -> {
            // One ad is answered whatever count is asked, where the SDK answers up to that count.
            if (GDTAds.hasAd(mPosId)) {
                mListener.onADLoaded(Collections.singletonList(new NativeADDataRef(mPosId)));
            } else {
                mListener.onNoAD(GDTAds.noAd());
            }
        });
    }
}
