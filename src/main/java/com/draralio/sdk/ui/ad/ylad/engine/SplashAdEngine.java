/*
 * Shows a splash ad in an AdFrameLayout held through the base engine's weak view reference. A
 * directly served entity is drawn by inflating a layout with an image and a skip control, and a
 * third-party result is placed through addViewToUI. Both paths report events through the base
 * engine's inner listener. After a direct render, a time-over event is scheduled and is dropped if
 * the engine has been destroyed by then.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.widget.ImageView;

import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.uibase.util.ImageLoader;

public class SplashAdEngine extends YLAdEngine<AdFrameLayout> {
    /**
     * Set only by onDestroy, and nothing in this class clears it again.
     */
    private boolean isCancel = false;


    public SplashAdEngine() {
        super(AdConstants.AdName.SPLASH);
        // The base constructor has already loaded the entities, so this writes 720 by 1280 onto
        // the first one when it is usable.
        setAdSize(720, 1280);

    }

    @Override
    protected void addViewToUI(View inflate) {
        // Third-party results can arrive after onDestroy has cleared the view reference, so a
        // missing view drops the result.
        if (view == null) {
            return;
        }
        AdFrameLayout ad = view.get();
        if (ad != null) {
            // Replaces whatever the frame held, such as an earlier direct render, with the
            // third-party view.
            ad.removeAllViewsInLayout();
            ad.addView(inflate);
        }
    }

    @Override
    public void setAdSize(int w, int h) {
        // Only the entity at index 0 is sized; without a usable ad there, the call does nothing.
        if (hasAd()) {
            adEntities.get(0).setWith(w);
            adEntities.get(0).setHeight(h);
        }
    }

    @Override
    protected void renderAd(final AdEntity entity) {
        // An entity with no materials draws nothing and fires no callbacks, so no show, skip or
        // time-over event follows.
        if (entity.getMaterials() == null || entity.getMaterials().isEmpty()) {
            return;
        }
        AdFrameLayout adFrameLayout = view.get();
        if (adFrameLayout == null) {
            return;
        }
        adFrameLayout.removeAllViewsInLayout();
        // Inflating with the frame as parent attaches the layout to it directly, which is why the
        // image and skip views are then looked up on the frame.
        View.inflate(adFrameLayout.getContext(), R.layout.yl_splash_ad, adFrameLayout);
        ImageView imageView = adFrameLayout.findViewById(R.id.image);
        ImageLoader.load(imageView, entity.getMaterials().get(0).getImg());
        if (innerListener != null) {
            innerListener.onShow(AdConstants.ALLI_DIRECT, true, entity);
        }
        View skip = adFrameLayout.findViewById(R.id.skip);
        // 点击跳过
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (innerListener != null) {
                    innerListener.onSkip(AdConstants.ALLI_DIRECT, true, entity);
                }
            }
        });
        // 点击图片
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (innerListener != null) {
                    innerListener.onClick(AdConstants.ALLI_DIRECT, true, entity);
                }
                Adjump.adJump(v.getContext(), v, entity);
            }
        });
        // 时间到期
        ExecutorUtil.instance.executeInMain(new Runnable() {
            @Override
            public void run() {
                if (!isCancel) {
                    if (innerListener != null) {
                        innerListener.onTimeOver(AdConstants.ALLI_DIRECT, true, entity);
                    }
                }
            }
        }, 4 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCancel = true;
    }
}
