// Stands in for the SDK's Kuaishou ad module (com.draralio.sdk.ksadlib.KSRequest), which calls the Kuaishou ad SDK.
package com.draralio.sdk.ksadlib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request answers on the main thread: onAdEmpty when the position id is not a number (no ad
 * for it), else one plain ad view (the position id on a solid colour) set as the entity's load, with
 * one material titled the same, through onSuccess. The view's first showing is heard as onShow and
 * each tap as onClick.
 */
public class KSRequest {
    // The Kuaishou ad source
    private static final int ALLI_KS = 23;

    public static void requestFeed(YLAdListener listener, AdEntity entity, String appId, String posId, Context context) {
        request(listener, entity, posId, context);
    }

    public static void requestFullVideo(YLAdListener listener, AdEntity entity, String appId, String posId, Context context) {
        request(listener, entity, posId, context);
    }

    private static void request(final YLAdListener listener, final AdEntity entity, final String posId, final Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (TextUtils.isEmpty(posId) || !TextUtils.isDigitsOnly(posId)) {
                listener.onAdEmpty(ALLI_KS, false, entity);
                return;
            }
            FrameLayout view = new FrameLayout(context) {
                private boolean shown;

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    handler.post(() -> {
                        if (!shown && isAttachedToWindow()) {
                            shown = true;
                            listener.onShow(ALLI_KS, false, entity);
                        }
                    });
                }
            };
            view.setBackgroundColor(0xFF37474F);
            TextView title = new TextView(context);
            title.setText(posId);
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            view.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(v -> listener.onClick(ALLI_KS, false, entity));

            AdEntity.Material material = new AdEntity.Material();
            material.setTitle(posId);
            List<AdEntity.Material> materials = new ArrayList<>();
            materials.add(material);
            entity.setMaterials(materials);
            entity.setLoad(view);
            listener.onSuccess(ALLI_KS, false, view, entity);
        });
    }
}
