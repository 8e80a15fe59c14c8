/*
 * Loads one native ad from the ad SDK for an AdEntity and hands the result back through an
 * AdRequestListener. request(Activity, AdEntity, AdRequestListener) stores the activity, entity
 * and listener, then picks the unified-native or express loader from the source's alli. Each
 * loader's callback fills the entity's materials, stores the SDK object with setLoad and marks
 * success before telling the listener. The static helpers find that stored object again with
 * instanceof, so they can draw, resume, pause or destroy a unified ad in a container. Exposure is
 * reported once per entity through its reported flag, while every click is reported.
 */
package com.draralio.sdk.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;
import com.draralio.sdk.ui.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each instance serves one request at a time, because the SDK callbacks read the fields below when
 * they fire after loading.
 */
public class GdtAdNativeRequest {
    private static final String TAG = "GdtAdNativeRequest";

    /**
     * Set by request(Activity, ...) and then filled in by the load callbacks, so it holds both the
     * input and the result.
     */
    protected AdEntity mAdEntity;
    protected AdRequestListener mAdListener;
    protected Activity mActivity;

    public void request(final Activity context, final AdEntity entity, AdRequestListener adListener){
        mAdEntity = entity;
        mActivity = context;
        mAdListener = adListener;

        // A missing entity or ad source ends the call quietly, and the listener is not called.
        if(!check()) return;
        if(mAdEntity != null && mAdEntity.getAdSource() != null){
            // Only alli 21 (unified native) and 22 (express) load anything. Any other value
            // (callers also send 1) is a failure for the listener.
            if(mAdEntity.getAdSource().getAlli() == AdConstants.ALLI_GDT_NATIVE){
                requestNative();
            }else if(mAdEntity.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS){
                requestExpress();
            }else{
                fail("no ad for alli " + mAdEntity.getAdSource().getAlli());
            }
        }
    }

    /**
     * True only when both the entity and its ad source exist, and every loader needs both.
     */
    private boolean check(){
            return mAdEntity != null && mAdEntity.getAdSource() != null;
    }

    /**
     * Public, so it can be called directly, but it then relies on mActivity and mAdEntity having
     * been set by an earlier request(Activity, ...).
     */
    public void requestNative(){
        if(mAdEntity == null || mAdEntity.getAdSource() == null) return;
        NativeUnifiedAD nad = new NativeUnifiedAD(mActivity, mAdEntity.getAdSource().getAppid(), mAdEntity.getAdSource().getPsid(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty result is a failure for the listener.
                if (list == null || list.isEmpty()) {
                    fail("no ad");
                    return;
                }
                // Only the first ad is used, which matches the single ad asked for by loadData(1).
                NativeUnifiedADData uadData = list.get(0);
                AdEntity.Material item = new AdEntity.Material();
                item.setImg(uadData.getImgUrl());
                item.setTitle(uadData.getTitle());
                item.setSubTitle(uadData.getDesc());
                item.setIcon(uadData.getIconUrl());
                // Sound is muted only when the entity's position equals the vertical-feed
                // constant, and every other position plays with sound.
                uadData.setVideoMute(AdConstants.AD_FEED_VIERTICAL_AD.equals(mAdEntity.getAdPos()));

                List<AdEntity.Material> materials = new ArrayList<>();
                materials.add(item);
                mAdEntity.setMaterials(materials);
                // The SDK object stored here is what resumeNativeGDT, showNative, pauseNativeGDT
                // and destroyNativeGDT look for later.
                mAdEntity.setLoad(uadData);
                mAdEntity.setSuccess(true);

                // Caching starts before the listener is told, and neither result changes what is
                // reported.
                uadData.preloadVideo(new VideoPreloadListener() {
                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onVideoCacheFailed(int i, String s) {
                    }
                });

                // Called only after materials, load and success are set, so the listener sees a
                // complete entity.
                success();
            }

            @Override
            public void onNoAD(AdError adError) {
                // The failure text has the form "code:<error code> msg:<error message>".
                fail("code:" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
            }
        });
        nad.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
        // Only video ads whose duration falls between 5 and 300 are accepted.
        nad.setMinVideoDuration(5);
        nad.setMaxVideoDuration(300);
        nad.setVideoPlayPolicy(1);
        nad.setVideoADContainerRender(1);
        // Asks for a single ad.
        nad.loadData(1);
    }

    /**
     * A non-empty container means the ad was already bound, so it is only resumed. An empty one
     * gets a fresh showNative(). adEntity must not be null, and loads that are not
     * NativeUnifiedADData are ignored here and in the two methods below.
     */
    public static void resumeNativeGDT(Context context,final AdEntity adEntity,ViewGroup fl_container,List<View> clickViews){
        if(adEntity.getLoad() instanceof NativeUnifiedADData){
                if(fl_container.getChildCount() > 0) {
                    ((NativeUnifiedADData) adEntity.getLoad()).resume();
                    ((NativeUnifiedADData)adEntity.getLoad()).resumeVideo();
                }else{
                    showNative(context,adEntity,fl_container,clickViews);
                }
        }
    }

    /**
     * Only a unified native ad is destroyed, and an express view stored in load is left alone.
     */
    public static void destroyNativeGDT(AdEntity adEntity){
        if(adEntity.getLoad() instanceof NativeUnifiedADData){
            ((NativeUnifiedADData)adEntity.getLoad()).destroy();
        }
    }
    /**
     * Only the video is paused, while resumeNativeGDT calls both resume() and resumeVideo().
     */
    public static void pauseNativeGDT(AdEntity adEntity){
        if(adEntity.getLoad() instanceof NativeUnifiedADData){
            ((NativeUnifiedADData)adEntity.getLoad()).pauseVideo();
        }
    }

    /**
     * Builds rootView, then a NativeAdContainer, then a full-size MediaView, with a bottom strip
     * stacked over it, and binds the stored ad to the container.
     */
    public static void showNative(final Context context, final AdEntity data, final ViewGroup rootView,final List<View> clickViews) {
        if(data.getLoad() instanceof NativeUnifiedADData) {
            NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
            // Clears earlier content, so a repeated call does not stack containers, and afterwards
            // rootView holds exactly one child, which is what resumeNativeGDT tests.
            rootView.removeAllViewsInLayout();
            // The list is copied so that adding the strip below leaves the caller's list
            // unchanged.
            List<View> clickableViews = new ArrayList<>(clickViews);
            rootView.addView(nativeAdContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            //视频容器
            MediaView mediaView = new MediaView(context);
            nativeAdContainer.addView(mediaView,FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            //底部可点击区域
            FrameLayout fl = new FrameLayout(context);
            RelativeLayout bottomLayout = new RelativeLayout(context);
            // The strip is the screen width less 90dp wide and 130dp tall, so on a 1080px screen
            // at density 3 it is 1080 - 270 = 810px wide and 390px high.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(FSScreen.getScreenWidth(context) - FSScreen.dip2px(context,90), FSScreen.dip2px(context,130));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayout.addView(fl,rlp);
            nativeAdContainer.addView(bottomLayout);
            clickableViews.add(fl);
            // Bound once the strip is in the list, so the SDK registers it as clickable too.
            ((NativeUnifiedADData) data.getLoad()).bindAdToView(context, nativeAdContainer, null, clickableViews);

            ((NativeUnifiedADData) data.getLoad()).bindMediaView(mediaView, new VideoOption.Builder().setAutoPlayMuted(false).setEnableUserControl(false)
                    .setDetailPageMuted(false).setNeedCoverImage(true).setEnableDetailPage(true).setAutoPlayPolicy(1).build(),new NativeADMediaListener(){
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int i) {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoResume() {
                }

                // The video restarts when it ends, so it plays in a loop for as long as the ad is
                // shown.
                @Override
                public void onVideoCompleted() {
                    ((NativeUnifiedADData) data.getLoad()).startVideo();
                }

                @Override
                public void onVideoError(AdError adError) {
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoClicked() {
                }
            });

            ((NativeUnifiedADData) data.getLoad()).setNativeAdEventListener(new NativeADEventListener() {
                // Builds the report body on each exposure, but the flag on the entity lets AD_SHOW
                // go out only the first time.
                @Override
                public void onADExposed() {
                    AdReportBody adReportBody = new AdReportBody();
                    adReportBody.setAd_id(data.getAdSlotId());
                    adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_GDT));
                    adReportBody.setAd_type(data.getAdPos());
                    adReportBody.setPos(data.getPosition());
                    adReportBody.setReq_id(data.getReqId());
                    adReportBody.setBuffer(1);
                    // The flag belongs to the entity, so showing the same entity again after a
                    // resume does not report a second time.
                    if(!data.isReported()) {
                        FSLogcat.d("AdReport", " show gdt" + data.getAdSlotId());
                        YLReport.instance().report(YLReport.EVENT.AD_SHOW,adReportBody);
                        data.setReported(true);
                    }
                }

                // No flag is checked here, so each click sends its own AD_CLICK report.
                @Override
                public void onADClicked() {
                    AdReportBody adReportBody = new AdReportBody();
                    adReportBody.setAd_id(data.getAdSlotId());
                    adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_GDT));
                    adReportBody.setAd_type(data.getAdPos());
                    adReportBody.setPos(data.getPosition());
                    adReportBody.setReq_id(data.getReqId());
                    adReportBody.setBuffer(1);
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK,adReportBody);
                }

                @Override
                public void onADError(AdError adError) {

                }

                @Override
                public void onADStatusChanged() {
                }
            });
        }
    }

    /**
     * Asks for an express view that fills the full width and picks its own height.
     */
    public void requestExpress(){
        if(mAdEntity == null || mAdEntity.getAdSource() == null) return;
        NativeExpressAD nad = new NativeExpressAD(mActivity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), mAdEntity.getAdSource().getAppid(), mAdEntity.getAdSource().getPsid(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if(list == null || list.isEmpty()) {
                    fail("no ad");
                    return;
                }
                AdEntity.Material item = new AdEntity.Material();

                List<AdEntity.Material> materials = new ArrayList<>();
                materials.add(item);
                mAdEntity.setMaterials(materials);
                // The stored value is an NativeExpressADView, which the static unified-ad helpers
                // above skip.
                mAdEntity.setLoad(list.get(0));
                mAdEntity.setSuccess(true);

                // The listener is told before render() is called, and the render success and
                // failure callbacks below do nothing.
                success();
                list.get(0).render();
            }

            @Override
            public void onNoAD(AdError adError) {
                fail(adError.getErrorCode() + " " + adError.getErrorMsg());
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            // Exposure follows the same one-time rule as the unified path and shares the same
            // reported flag on the entity.
            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                AdReportBody adReportBody = new AdReportBody();
                adReportBody.setAd_id(mAdEntity.getAdSlotId());
                adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_GDT));
                adReportBody.setAd_type(mAdEntity.getAdPos());
                adReportBody.setPos(mAdEntity.getPosition());
                adReportBody.setReq_id(mAdEntity.getReqId());
                adReportBody.setBuffer(1);
                if(!mAdEntity.isReported()) {
                    FSLogcat.d("AdReport", " show gdt" + mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW,adReportBody);
                    mAdEntity.setReported(true);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                AdReportBody adReportBody = new AdReportBody();
                adReportBody.setAd_id(mAdEntity.getAdSlotId());
                adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_GDT));
                adReportBody.setAd_type(mAdEntity.getAdPos());
                adReportBody.setPos(mAdEntity.getPosition());
                adReportBody.setReq_id(mAdEntity.getReqId());
                adReportBody.setBuffer(1);
                YLReport.instance().report(YLReport.EVENT.AD_CLICK,adReportBody);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Every child of the view's parent is removed, not only the ad view.
                if(nativeExpressADView.getParent() != null){
                    ((ViewGroup) nativeExpressADView.getParent()).removeAllViews();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                // The host's video is paused while the ad's overlay is open, and onADCloseOverlay
                // resumes it; other activities are left as they are.
                if(mActivity != null && mActivity instanceof VideoActivity){
                    ((VideoActivity)mActivity).pauseVideo();
                }
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                if(mActivity != null && mActivity instanceof VideoActivity){
                    ((VideoActivity)mActivity).resumeVideo();
                }
            }
        });
        // Express video plays muted, which differs from the unified path where sound depends on
        // the position.
        nad.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        nad.setVideoPlayPolicy(1);
        // Asks for a single express ad.
        nad.loadAD(1);
    }

    /**
     * Uses mActivity and mAdEntity with no null checks, so request(Activity, ...) must have set
     * them first, and it is not reached from that method.
     */
    protected void request() {
        NativeAD nativeAD = new NativeAD(mActivity, mAdEntity.getAdSource().getAppid(), mAdEntity.getAdSource().getPsid(), new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Picks one of up to 10 returned ads at random; a null or empty list is a failure.
                if (list == null || list.isEmpty()) {
                    fail("no ad");
                    return;
                }
                // With four ads returned, nextInt(4) gives an index from 0 to 3.
                int index = new Random().nextInt(list.size());
                NativeADDataRef adDataRef = list.get(index);
                updateEntity(adDataRef);
                success();
            }

            @Override
            public void onNoAD(AdError adError) {
                // A load failure and a per-ad error both reach the listener as failures, in the
                // same "code:... msg:..." form.
                fail("code:" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
            }

            @Override
            public void onADError(NativeADDataRef adDataRef, AdError adError) {
                fail("code:" + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }
        });

        // Sets the browser used to open clicked ads to the Inner option.
        nativeAD.setBrowserType(BrowserType.Inner);
        nativeAD.loadAD(10);
    }

    /**
     * Unlike the other two paths, this neither sets success nor touches the SDK object directly;
     * the UI must later call the entity's expose and click listeners with the shown view.
     */
    private void updateEntity(final NativeADDataRef adDataRef){

        AdEntity.Material item = new AdEntity.Material();
        item.setIcon(adDataRef.getIconUrl());
        item.setImg(adDataRef.getImgUrl());
        item.setTitle(adDataRef.getTitle());
        item.setSubTitle(adDataRef.getDesc());

        List<AdEntity.Material> materials = new ArrayList<>();
        materials.add(item);
        mAdEntity.setMaterials(materials);
        mAdEntity.setLoad(adDataRef);
        // One report body is built here and shared by both listeners, so they report the slot,
        // position and request id as they stood when the ad loaded.
        final AdReportBody adReportBody = new AdReportBody();
        adReportBody.setAd_id(mAdEntity.getAdSlotId());
        adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_GDT));
        adReportBody.setAd_type(mAdEntity.getAdPos());
        adReportBody.setPos(mAdEntity.getPosition());
        adReportBody.setReq_id(mAdEntity.getReqId());
        adReportBody.setBuffer(1);

        mAdEntity.setOnExposeListener(new AdEntity.OnExposeListener() {
            @Override
            public void onExpose(View v) {
                if(!mAdEntity.isReported()) {
                    FSLogcat.d("AdReport", " show gdt" + mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW,adReportBody);
                    mAdEntity.setReported(true);
                }
                // The SDK is told about every exposure, even after AD_SHOW has already been
                // reported.
                adDataRef.onExposured(v);
            }
        });

        mAdEntity.setOnClickListener(new AdEntity.OnClickListener() {
            @Override
            public void onClick(View v) {
                FSLogcat.d("AdReport", " click gdt" + mAdEntity.getAdSlotId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK,adReportBody);
                // Each click is logged and reported first and then passed on to the SDK.
                adDataRef.onClicked(v);
            }
        });
    }

    /**
     * Nothing happens when no listener was given.
     */
    private void success(){
        if(mAdListener != null) mAdListener.onSuccess(mAdEntity);
    }

    /**
     * The entity's slot id is sent along with the message, so this relies on mAdEntity having been
     * set.
     */
    private void fail(String msg){
        if(mAdListener != null) mAdListener.onFail(mAdEntity.getAdSlotId(),msg);
    }
}
