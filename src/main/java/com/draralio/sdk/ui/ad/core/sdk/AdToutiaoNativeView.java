/*
 * Loads one Toutiao express ad for the shared mAdEntity in one of three layouts chosen by the
 * portrait mode, then places its view and wires up reporting. request() checks that the SDK class
 * is present and that the entity has a psid, builds an AdSlot from width and height, and hands it
 * to the draw-feed, feed or banner loader. Each loader picks one returned ad, stores it on the
 * entity, renders it, and answers the AdListener with onSuccess carrying the rendered size, or
 * with onNoAD. registerInteraction() reads the ad back from the entity's load object, so it must
 * follow a successful load.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.AdSdkConfig;
import com.draralio.sdk.ui.configs.AdVideoCallback;
import com.draralio.sdk.ui.configs.LittleVideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdToutiaoNativeView extends AbsAdView {
    /**
     * Requested width and height in pixels for the AdSlot. Until setPortrait is called they stay
     * 640x360, even though portrait starts at 0.
     */
    int width = 640;
    int height = 360;
    /**
     * Chooses the loader in request(): 0 is draw feed, 1 is feed, 2 is banner. Any other value
     * sends no request and calls no listener.
     */
    private int portrait = 0;

    public AdToutiaoNativeView(AbsAd absAd) {
        super(absAd);
    }

    /**
     * Mode 0 gets a tall 360x600 slot. Every other mode, including 2, gets the wide 640x360 slot.
     */
    public void setPortrait(int portrait) {
        this.portrait = portrait;
        if (portrait == 0) {
            this.width = 360;
            this.height = 600;
        } else {
            this.width = 640;
            this.height = 360;
        }
    }

    /**
     * The given width and height are stored unchanged whichever mode is chosen. Only the mode
     * decides which loader request() calls.
     */
    public void setPortrait(int portrait, int width, int height) {
        this.portrait = portrait;
        if (portrait == 0) {
            this.width = width;
            this.height = height;
        } else {
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public void show(ViewGroup viewGroup, AdListener adListener) {

    }

    @Override
    public void destroy() {

    }

    /**
     * Runs the whole load. On success the result arrives asynchronously through the SDK listeners
     * and never through a return value.
     */
    @Override
    protected void request() {
        // the Toutiao SDK is an optional dependency
        try {
            // If the class is absent the method only logs and returns, so mAdListener never hears
            // back in that case.
            Class.forName("com.bytedance.sdk.openadsdk.TTNativeExpressAd");
        } catch (ClassNotFoundException e) {
            FSLogcat.e("YLSdk_TOTIAO:", "has no toutiao sdk");
            return;
        }
        // A missing source or psid is onNoAD.
        if (mAdEntity.getAdSource() == null || TextUtils.isEmpty(mAdEntity.getAdSource().getPsid())) {
            FSLogcat.e("YLSdk_TOTIAO:", "has no toutiao id");
            if (mAdListener != null) mAdListener.onNoAD("request toutiao ad cause error: has no toutiao id");
        } else {
            String codeId = mAdEntity.getAdSource().getPsid();
            // The app id comes from the same ad source as the psid, and this init call comes
            // before getAdManager() creates the TTAdNative.
            TouTiaoUtil.init(mAdEntity.getAdSource().getAppid(), mActivity);
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            // For feed and banner the express height is sent as 0, while the image size still uses
            // the full height. For example, mode 1 with the defaults asks for an express size of
            // 640x0 and an image size of 640x360.
            int h = height;
            if (portrait != 0)
                h = 0;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, h)
                    .setImageAcceptedSize(width, height)
                    .build();
            // The AdSlot is built the same way for every mode; only the load call made on it
            // differs.
            if (portrait == 0) {
                requestPortraitAd(mTTAdNative, adSlot);
            } else if (portrait == 1) {
                requestFeedAd(mTTAdNative, adSlot);
            } else if (portrait == 2){
                requestBannerAd(mTTAdNative,adSlot);
            }
        }
    }


    /**
     * Loads a draw-feed express ad. Its errors are passed on with both the code and the message,
     * unlike the feed and banner loaders, which pass on only the message.
     */
    private void requestPortraitAd(final TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mAdListener !=null){
                    FSLogcat.e("YLSdk_TOTIAO:","request error, code:"+code+"  msg:"+message);
                    mAdListener.onNoAD("request toutiao ad cause error: code:"+code+" msg:"+message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as no fill and goes to onNoAD, the same as an SDK
                // error.
                if (ads != null && ads.size() > 0) {
                    int size = ads.size();
                    Random random = new Random();
                    // Because setAdCount(1) is used, the list usually holds one ad and the random
                    // index is 0. If it holds more, any one of them may be chosen.
                    final TTNativeExpressAd ad = ads.get(random.nextInt(size));
                    // Lets the SDK interrupt video playback inside this draw ad.
                    ad.setCanInterruptVideoPlay(true);
                    // The static type is TTNativeExpressAd, so this calls the express overload,
                    // which stores the ad as the entity's load and gives it one empty material.
                    updateEntity(ad);
                    // The listener is set before render() so that the render callbacks reach it.
                    // registerInteraction() later replaces this listener, and from then on a
                    // render result no longer calls onSuccess.
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {


                        }

                        @Override
                        public void onAdShow(View view, int i) {

                        }

                        // A render failure is onNoAD, as for feed and banner ads.
                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            if (mAdListener !=null){
                                FSLogcat.e("YLSdk_TOTIAO:","request error, code:"+code+"  msg:"+msg);
                                mAdListener.onNoAD("request toutiao ad cause error: code:"+code+" msg:"+msg);
                            }

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // The size reported by the SDK after rendering overwrites the entity's
                            // size before onSuccess. Callers should therefore lay out with these
                            // values and not with the requested width and height.
                            if (mAdListener !=null) {
                                mAdEntity.setWith(width);
                                mAdEntity.setHeight(height);
                                mAdListener.onSuccess(mAdEntity);
                            }
                            FSLogcat.e("YLSdk_TOTIAO:","render success");

                        }
                    });
                    FSLogcat.e("YLSdk_TOTIAO:","request success");
                    // Success is reported only when rendering ends, not when the ad loads. A
                    // loaded ad whose render fails still ends in onNoAD.
                    ad.render();
                } else if (mAdListener !=null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "toutiao has no ad");
                    mAdListener.onNoAD("request toutiao draw cause error,size = 0");
                }
            }
        });
    }

    /**
     * Feed loading follows the same steps as the draw path, except that the video-interrupt
     * setting is not applied.
     */
    private void requestFeedAd(final TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "request error, code:"+code+"  msg:"+message);
                    // Only the SDK message is passed on here; the numeric code appears only in the
                    // log.
                    mAdListener.onNoAD("request toutiao ad cause error: " + message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                if (ads != null && ads.size() > 0) {
                    int size = ads.size();
                    Random random = new Random();
                    // The ad is picked the same way as in the draw path, so here too there is
                    // usually one candidate.
                    TTNativeExpressAd ad = ads.get(random.nextInt(size));
                    updateEntity(ad);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {


                        }

                        @Override
                        public void onAdShow(View view, int i) {

                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            if (mAdListener != null) {
                                FSLogcat.e("YLSdk_TOTIAO:", "request error, code:"+code+"  msg:"+msg);
                                mAdListener.onNoAD("request toutiao ad cause error: code:"+code+" msg:"+msg);
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (mAdListener != null) {
                                mAdEntity.setWith(width);
                                mAdEntity.setHeight(height);
                                mAdListener.onSuccess(mAdEntity);
                            }
                            FSLogcat.e("YLSdk_TOTIAO:", "render success");

                        }
                    });
                    FSLogcat.e("YLSdk_TOTIAO:", "request success");
                    ad.render();
                }  else if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "totiao has no ad");
                    mAdListener.onNoAD("request toutiao feed cause error,size = 0");
                }

            }
        });
    }

    /**
     * Banner loading follows the feed steps plus a carousel interval. Its no-fill message repeats
     * the feed wording.
     */
    private void requestBannerAd(final TTAdNative mTTAdNative, AdSlot adSlot) {
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "request error, code:"+code+"  msg:"+message);
                    mAdListener.onNoAD("request toutiao ad cause error: " + message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                if (ads != null && ads.size() > 0) {
                    int size = ads.size();
                    Random random = new Random();
                    TTNativeExpressAd ad = ads.get(random.nextInt(size));
                    // The carousel interval is given in milliseconds, so banners rotate every 6
                    // seconds.
                    ad.setSlideIntervalTime(6000);
                    updateEntity(ad);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {


                        }

                        @Override
                        public void onAdShow(View view, int i) {

                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            if (mAdListener != null) {
                                FSLogcat.e("YLSdk_TOTIAO:", "request error, code:"+code+"  msg:"+msg);
                                mAdListener.onNoAD("request toutiao ad cause error: code:"+code+" msg:"+msg);
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (mAdListener != null) {
                                mAdEntity.setWith(width);
                                mAdEntity.setHeight(height);
                                mAdListener.onSuccess(mAdEntity);
                            }
                            FSLogcat.e("YLSdk_TOTIAO:", "render success");

                        }
                    });
                    FSLogcat.e("YLSdk_TOTIAO:", "request success");
                    ad.render();
                }  else if (mAdListener != null) {
                    FSLogcat.e("YLSdk_TOTIAO:", "totiao has no ad");
                    mAdListener.onNoAD("request toutiao feed cause error,size = 0");
                }

            }
        });
    }
    /**
     * Fills one material from a non-express native ad. The cover is the first image only, and the
     * title is taken from the description only when the description is non-empty. The subtitle is
     * always set from getTitle(), and the icon is set only when one exists.
     */
    private void updateEntity(TTNativeAd ad) {
        mAdEntity.setLoad(ad);
        AdEntity.Material material = new AdEntity.Material();
        List<TTImage> coverImages = ad.getImageList();
        if (coverImages != null && coverImages.size() > 0) {
            material.setImg(coverImages.get(0).getImageUrl());
        }
        if (!TextUtils.isEmpty(ad.getDescription())) {
            material.setTitle(ad.getDescription());
        }
        material.setSubTitle(ad.getTitle());
        if (ad.getIcon() != null) material.setIcon(ad.getIcon().getImageUrl());
        List<AdEntity.Material> materials = new ArrayList<>();
        materials.add(material);
        mAdEntity.setMaterials(materials);
    }

    /**
     * Express ads draw their own view, so the entity gets a single blank material and the ad
     * object itself is kept as the load.
     */
    private void updateEntity(TTNativeExpressAd ad) {
        mAdEntity.setLoad(ad);
        AdEntity.Material material = new AdEntity.Material();
        List<AdEntity.Material> materials = new ArrayList<>();
        materials.add(material);
        mAdEntity.setMaterials(materials);
    }
    @Override
    protected void pause() {

    }
    /**
     * Returns false when the entity holds no express ad, for example before a load or after a
     * non-express load. In every other case it sets the interaction listener and returns true,
     * even when auto-play is off and no view is attached.
     */
    @Override
    public boolean registerInteraction(boolean is_auto_play, AdEntity adEntity, ViewGroup viewGroup, View clickView) {
        TTNativeExpressAd ad = null;
        // instanceof also rules out a null load, so a missing ad gives false and not an exception.
        if (adEntity.getLoad() instanceof TTNativeExpressAd) {
            ad = (TTNativeExpressAd) adEntity.getLoad();
        }
        if (ad == null)
            return false;

        List<View> clickViews = new ArrayList<>();
        List<View> creativeViews = new ArrayList<>();

        creativeViews.add(clickView);
        clickViews.add(clickView);
        // Built once and captured by both the click and show callbacks, so every event for this ad
        // reports the same slot, type, position and request id.
        final AdReportBody report = new AdReportBody();
        report.setAd_id(mAdEntity.getAdSlotId());
        report.setAd_source(String.valueOf(AdConstants.ALLI_TOUTIAO));
        report.setAd_type(mAdEntity.getAdPos());
        report.setPos(mAdEntity.getPosition());
        report.setBuffer(1);
        report.setReq_id(mAdEntity.getReqId());
        final View adView = ad.getExpressAdView();

        // The view is attached only when auto-play is requested and the SDK has produced an
        // express view.
        if (is_auto_play && adView != null) {
            ViewParent parent = adView.getParent();
            // A View can have only one parent, so it is detached first. removeAllViewsInLayout
            // clears every child of the old parent, not only this view, and does so without
            // requesting a layout pass.
            if (parent != null) {
                ((ViewGroup) parent).removeAllViewsInLayout();
            }
            // Clears the target container so the ad ends up as its only child.
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
            // The video callbacks are tied only to the auto-play path.
            registerVideoListener(ad);
            // Choosing a dislike option removes the ad view. If the ad sits inside a ViewPager,
            // that pager is collapsed as well.
            ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int i, String s) {
                    // The removal uses the view's current parent. After removeView, the local
                    // parent still points at that container, so the walk up continues from there.
                    ViewParent parent = adView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(adView);
                    }
                    // Goes two levels above the ad's container, which is where a ViewPager is
                    // expected in the layout that hosts this view.
                    if (parent != null) {
                        parent = parent.getParent();
                        if (parent != null) {
                            parent = parent.getParent();
                            if (parent instanceof ViewPager) {
                                ViewPager pager = (ViewPager) parent;
                                ViewGroup.LayoutParams params = pager.getLayoutParams();
                                if (params != null) {
                                    // Setting the height to 0 hides the pager's space without
                                    // removing the pager from its own parent.
                                    params.height = 0;
                                    pager.setLayoutParams(params);
                                }
                            }

                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // This replaces any listener set while loading, and the render callbacks here are empty.
        // Clicks and shows now go to YLReport and to the global callback in AdSdkConfig.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                // Every click is logged and reported, with no check for duplicates.
                FSLogcat.e("AdReport", "click " + "流穿山甲模版"+mAdEntity.getAdSlotId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, report);
                if (AdSdkConfig.getInstance().getAdCallback() != null)
                    AdSdkConfig.getInstance().getAdCallback().onAdClick(view, i);
            }

            @Override
            public void onAdShow(View view, int i) {
                if (AdSdkConfig.getInstance().getAdCallback() != null)
                    AdSdkConfig.getInstance().getAdCallback().onAdShow(view, i);
                // isAdShow on the shared entity makes the show report fire at most once per
                // entity. The global onAdShow callback above still runs on every show.
                if (!mAdEntity.isAdShow()) {
                    FSLogcat.e("AdReport"," show "+"流穿山甲模版"+mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW, report);
                    mAdEntity.setAdShow(true);
                }

            }

            @Override
            public void onRenderFail(View view, String s, int i) {

            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {

            }
        });
        // Reaching here means the ad was found and the listener is set. Whether the view was
        // placed depends on is_auto_play.
        return true;
    }

    /**
     * Forwards the express ad's video lifecycle events to the callback from LittleVideoConfig,
     * each paired with the current mAdEntity.
     */
    private void registerVideoListener(TTNativeExpressAd ad){
        // The callback is read once, when the listener is registered. Changing it in
        // LittleVideoConfig afterwards has no effect on an ad that is already registered.
        AdVideoCallback callback = LittleVideoConfig.getInstance().getAdVideoCallback();
        ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                if (callback != null) {
                    callback.onVideoLoad(mAdEntity);
                }
            }

            @Override
            public void onVideoError(int code,int extra) {
                if (callback != null) {
                    // Only the primary error code is passed on; the extra value is dropped.
                    callback.onVideoError(code,mAdEntity);
                }
            }
            @Override
            public void onVideoAdStartPlay() {
                if (callback != null) {
                    callback.onVideoAdStartPlay(mAdEntity);
                }
            }

            @Override
            public void onVideoAdPaused() {
                if (callback != null) {
                    callback.onVideoAdPaused(mAdEntity);
                }
            }

            @Override
            public void onVideoAdContinuePlay() {
                if (callback != null) {
                    callback.onVideoAdContinuePlay(mAdEntity);
                }
            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete() {
                if (callback != null) {
                    callback.onVideoAdComplete(mAdEntity);
                }
            }

            @Override
            public void onClickRetry() {

            }
        });
    }
}
