/*
 * Engine for the COLL slot, which shows one image ad in an AdImageView. requestDirect fetches the
 * ad and copies the reply onto the engine's own entity before passing success on. renderAd then
 * loads the first material's image, reports onShow, and wires clicks to report onClick and jump to
 * the ad's target.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.view.View;
import android.widget.ImageView;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.view.AdImageView;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.UUID;

public class CoolAdEngine extends YLAdEngine<AdImageView> {

    public CoolAdEngine() {
        super(AdConstants.AdName.COLL);
    }

    @Override
    protected boolean requestDirect(final AdEntity adEntity) {
        // When hasAd() is false no request is made, yet true is still returned.
        if (hasAd()) {
            getAdRequest().requestAd(adEntity, new YLAdSimpleListener() {
                @Override
                public void onSuccess(int adAlli, boolean isOnline, View view, AdEntity adEntityData) {
                    // The reply is merged into the caller's entity rather than replacing it, so
                    // the engine keeps one object. The report event is rebound to that entity so
                    // it refers to the merged one.
                    adEntity.setIdx(adEntityData.getIdx());
                    adEntity.setSuccess(true);
                    adEntity.setMaterials(adEntityData.getMaterials());
                    adEntity.setClickReport(adEntityData.getClickReport());
                    adEntity.setShowReports(adEntityData.getShowReports());
                    adEntity.setExtraData(adEntityData.getExtraData());
                    adEntity.setReportEvent(adEntityData.getReportEvent());
                    adEntity.getReportEvent().setEntity(adEntity);
                    adEntity.setReqId(UUID.randomUUID().toString());
                    if (innerListener != null) innerListener.onSuccess(AdConstants.ALLI_DIRECT, true, null, adEntity);
                }

                @Override
                public void onError(int errCode, AdEntity adEntityData, String msg) {
                    FSLogcat.e("CoolAdEngine", "load cool AD failed:" + msg);
                    if (innerListener != null) innerListener.onError(errCode, adEntityData, msg);
                }
            });
        }
        return true;
    }

    @Override
    protected void renderAd(final AdEntity adEntity) {
        super.renderAd(adEntity);
        // Nothing is shown or reported when no view was attached or the held view has gone.
        if (this.view == null) return;
        ImageView view = this.view.get();
        // An ad with no materials renders nothing and fires no onShow.
        if (view == null || adEntity.getMaterials().isEmpty()) return;
        String url = adEntity.getMaterials().get(0).getImg();
        // Only the exact suffixes ".gif" and ".GIF" take the GIF path; "x.Gif" loads as a still
        // image.
        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            ImageLoader.loadGif(view, url);
        } else {
            ImageLoader.load(view, url);
        }

        // onShow fires right after the load call, not when the image has arrived.
        if (innerListener != null) {
            innerListener.onShow(AdConstants.ALLI_DIRECT, true, adEntity);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (innerListener != null) {
                    innerListener.onClick(AdConstants.ALLI_DIRECT, true, adEntity);
                }
                Adjump.adJump(view.getContext(), view, adEntity);
            }
        });
    }

}
