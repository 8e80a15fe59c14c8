// Stands in for the Toutiao ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Each load answers on the main thread with one plain ad made from the code id: an error when the
 * SDK was not initialised or the code id is not a number (no ad for that slot), else the ad.
 */
public class TTAdNative {
    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_NO_AD = 20001;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        mContext = context;
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadDrawFeedAd(final AdSlot slot, final DrawFeedAdListener listener) {
        mHandler.post(() -> {
            if (!answerError(slot, listener::onError)) {
                // Each load answers exactly one ad, whatever count the slot asks for, where the
                // SDK answers up to that count.
                listener.onDrawFeedAdLoad(Collections.singletonList(new TTDrawFeedAd(mContext, slot.getCodeId())));
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        mHandler.post(() -> {
            if (!answerError(slot, listener::onError)) {
                listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(mContext, slot.getCodeId(), false)));
            }
        });
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    /**
     * The ad is at hand at once, so the timeout never passes.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        mHandler.post(() -> {
            if (!answerError(slot, listener::onError)) {
                listener.onSplashAdLoad(new TTSplashAd(mContext, slot.getCodeId()));
            }
        });
    }

    // Draw ads are videos; feed and banner express ads are images.
    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final boolean video) {
        mHandler.post(() -> {
            if (!answerError(slot, listener::onError)) {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(mContext, slot.getCodeId(),
                        slot.getExpressWidth(), slot.getExpressHeight(), video)));
            }
        });
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private static boolean answerError(AdSlot slot, ErrorListener listener) {
        if (!TTAdSdk.isInit()) {
            listener.onError(ERROR_NOT_INIT, "sdk not init");
            return true;
        }
        String codeId = slot.getCodeId();
        if (TextUtils.isEmpty(codeId) || !TextUtils.isDigitsOnly(codeId)) {
            listener.onError(ERROR_NO_AD, "no ad");
            return true;
        }
        return false;
    }
}
