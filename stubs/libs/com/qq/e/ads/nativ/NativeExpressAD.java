// Stands in for the GDT ad SDK's express ad loader (com.qq.e.ads.nativ.NativeExpressAD).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

/**
 * loadAD answers on the main thread with one plain express view made from the position id, or no
 * ad when the position id is not a number.
 */
public class NativeExpressAD {
    private final Context mContext;
    private final ADSize mSize;
    private final String mPosId;
    private final NativeExpressADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        mContext = context;
        mSize = size;
        mPosId = posId;
        mListener = listener;
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onNoAD(AdError error);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    // The video settings shape real creatives, which are not here.
    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * The count is ignored and one view always comes back, where the SDK loads up to count ads.
     */
    public void loadAD(int count) {
        mHandler.post(() -> {
            if (GDTAds.hasAd(mPosId)) {
                mListener.onADLoaded(Collections.singletonList(new NativeExpressADView(mContext, mSize, mPosId, mListener)));
            } else {
                mListener.onNoAD(GDTAds.noAd());
            }
        });
    }
}
