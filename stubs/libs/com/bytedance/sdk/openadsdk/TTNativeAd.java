// Stands in for the Toutiao ad SDK's native ad (com.bytedance.sdk.openadsdk.TTNativeAd).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import com.qq.e.ads.nativ.GDTAds;

/**
 * A plain ad titled with its code id; it has no image URLs (its own view is a solid colour).
 */
public class TTNativeAd {
    final Context mContext;
    final String mCodeId;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    TTNativeAd(Context context, String codeId) {
        mContext = context;
        mCodeId = codeId;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public String getTitle() {
        return mCodeId;
    }

    public String getDescription() {
        return mCodeId;
    }

    public TTImage getIcon() {
        return new TTImage(null);
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    /**
     * The activity would host the download confirmation; no app is downloaded here.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * Taps on the creative views reach onAdCreativeClick, on the other clickable views
     * onAdClicked; onAdShow is heard when the container shows.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, final List<View> creativeViews,
                                           final AdInteractionListener listener) {
        View.OnClickListener click = v -> {
            if (creativeViews != null && creativeViews.contains(v)) {
                listener.onAdCreativeClick(v, this);
            } else {
                listener.onAdClicked(v, this);
            }
        };
        if (clickViews != null) {
            for (View v : clickViews) v.setOnClickListener(click);
        }
        if (creativeViews != null) {
            for (View v : creativeViews) v.setOnClickListener(click);
        }
        GDTAds.whenShown(container, mHandler, () -> listener.onAdShow(this));
    }
}
