// Stands in for the Baidu ad SDK's native ad loader (com.baidu.mobad.feeds.BaiduNative).
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * makeRequest answers on the main thread with one plain ad made from the ad place id, or fails when
 * the ad place id is not a number (no ad for it).
 */
public class BaiduNative {
    private final String mAdPlaceId;
    private final BaiduNativeNetworkListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        mAdPlaceId = adPlaceId;
        mListener = listener;
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }

    public void makeRequest(RequestParameters parameters) {
        mHandler.post(() -> {
            if (!TextUtils.isEmpty(mAdPlaceId) && TextUtils.isDigitsOnly(mAdPlaceId)) {
                mListener.onNativeLoad(Collections.singletonList(new NativeResponse(mAdPlaceId)));
            } else {
                mListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }
}
