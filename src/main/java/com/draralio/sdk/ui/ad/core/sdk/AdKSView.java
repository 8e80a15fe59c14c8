/*
 * Requests a KS ad through KSRequest, choosing feed or full-screen video by type. A shared
 * listener forwards results to mAdListener and reports clicks and shows to YLReport.
 * registerInteraction moves the loaded ad view into a given container. setType must be called
 * before request for video.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.draralio.sdk.ksadlib.KSRequest;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;

public class AdKSView extends AbsAdView {

    /**
     * 0 requests a feed ad and 1 a full-screen video; any other value makes request do nothing.
     */
    private int type = 0; // 0: 信息流, 1: 全屏视频
    @Override
    public void show(ViewGroup adContainer, AdListener listener) {

    }
    public AdKSView(AbsAd ad) {
        super(ad);
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    protected void request() {

        // A missing entity, ad source, app id or psid returns without calling mAdListener at all.
        if (mAdEntity == null
                || mAdEntity.getAdSource() == null
                || TextUtils.isEmpty(mAdEntity.getAdSource().getAppid())
                || TextUtils.isEmpty(mAdEntity.getAdSource().getPsid())) {
            return;
        }

        try {
            // Probing the class keeps a build without the KS library from failing; it logs and
            // returns instead.
            Class.forName("com.draralio.sdk.ksadlib.KSRequest");
        } catch (ClassNotFoundException e) {
            Log.e("YLSdk:", "has no ksadlib sdk");
            return;
        }

        String appId = mAdEntity.getAdSource().getAppid();
        String pid = mAdEntity.getAdSource().getPsid();
        if (type == 0){
            KSRequest.requestFeed(listener, mAdEntity, appId, pid, mActivity);
        }else if (type == 1){
            KSRequest.requestFullVideo(listener, mAdEntity, appId, pid, mActivity);
        }

    }

    /**
     * Created with the instance and passed to every request; the click and show reports read
     * mAdEntity, not the adEntity argument.
     */
    private YLAdSimpleListener listener = new YLAdSimpleListener() {

        /**
         * 请求成功
         */
        @Override
        public void onSuccess(int adAlli, boolean isOnline, View adView, AdEntity adEntity) {
            if (mAdListener != null)
                mAdListener.onSuccess(adEntity);
        }

        /**
         * 请求失败
         */
        @Override
        public void onError(int errorCode, AdEntity adEntity, String message) {
            // Both errors and empty results end in onNoAD with the same fixed message.
            super.onError(errorCode, adEntity, message);
            if (mAdListener != null)
                mAdListener.onNoAD("request toutiao ad cause error: code:");
        }

        /**
         * 广告为空
         */
        @Override
        public void onAdEmpty(int adAlli, boolean isOnline, AdEntity adEntity) {
            super.onAdEmpty(adAlli, isOnline, adEntity);
            if (mAdListener != null)
                mAdListener.onNoAD("request toutiao ad cause error: code:");
        }

        @Override
        public void onClick(int adAlli, boolean isOnline, AdEntity adEntity) {
            super.onClick(adAlli, isOnline, adEntity);
            // The body is built from mAdEntity's slot id, position and request id, with the KS
            // alliance code as source and buffer set to 1; onShow builds the same body for
            // AD_SHOW.
            AdReportBody adReportBody = new AdReportBody();
            adReportBody.setAd_id(mAdEntity.getAdSlotId());
            adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_KS));
            adReportBody.setAd_type(mAdEntity.getAdPos());
            adReportBody.setPos(mAdEntity.getPosition());
            adReportBody.setBuffer(1);
            adReportBody.setReq_id(mAdEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
        }

        @Override
        public void onShow(int adAlli, boolean isOnline, AdEntity adEntity) {
            super.onShow(adAlli, isOnline, adEntity);
            AdReportBody adReportBody = new AdReportBody();
            adReportBody.setAd_id(mAdEntity.getAdSlotId());
            adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_KS));
            adReportBody.setAd_type(mAdEntity.getAdPos());
            adReportBody.setPos(mAdEntity.getPosition());
            adReportBody.setBuffer(1);
            adReportBody.setReq_id(mAdEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, adReportBody);
        }
    };

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {

    }

    /**
     * When the entity's load is a View, it is detached from any current parent before being added,
     * because a View can have only one parent. The method returns true even when load is not a
     * View, so callers such as RelateAdViewHolder skip their own click listeners.
     */
    @Override
    public boolean registerInteraction(boolean autoPlay, AdEntity adEntity, ViewGroup videoCover, View clickView) {
        Object load = adEntity.getLoad();
        if (load instanceof View){
            // Clears the container first so only the loaded ad view remains in it.
            videoCover.removeAllViewsInLayout();
            View loadView = (View) load;
            ViewParent parent = loadView.getParent();
            if (parent!=null){
                ((ViewGroup)parent).removeView(loadView);
            }
            videoCover.addView(loadView);
        }
        return true;
    }
}
