/*
 * Loads one native ad from the bytedance open ad SDK into the shared ad entity, then binds that ad
 * to a caller's view for show and click reporting. request checks for a placement id, sets up the
 * SDK through TouTiaoUtil, and builds a one-ad slot sized by width and height. It then takes the
 * draw-feed path when portrait and the feed path otherwise. Either path keeps one returned ad,
 * copies its image, text and icon into mAdEntity, and tells mAdListener of success or no ad.
 * registerInteraction later reads that ad back from the entity it is given; setPortrait must run
 * before request to change the slot size and path.
 */
package com.draralio.sdk.ui.ad.core.sdk;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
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

public class AdToutiaoView extends AbsAdView {

    /**
     * Pixel size handed to the ad slot as the accepted image size; setPortrait switches it between
     * 360x640 and 640x360.
     */
    int width = 640;
    int height = 360;
    /**
     * Picks the load path in request and gates adding the SDK view in registerInteraction.
     */
    private boolean mIsPortrait = true;

    public AdToutiaoView(AbsAd ad) {
        super(ad);
    }

    /**
     * Only requests made after this call see the new size and path; an ad already loaded keeps its
     * own.
     */
    public void setPortrait(boolean mIsPortrait) {
        this.mIsPortrait = mIsPortrait;
        if (mIsPortrait) {
            width = 360;
            height = 640;
        } else {
            width = 640;
            height = 360;
        }
    }


    @Override
    public void show(ViewGroup adContainer, final AdListener listener) {


    }

    @Override
    protected void request() {
        // Without a placement id there is nothing to request, and the listener gets onNoAD.
        if (mAdEntity.getAdSource() == null || TextUtils.isEmpty(mAdEntity.getAdSource().getPsid())) {
            if (mAdListener != null) mAdListener.onNoAD("request toutiao ad cause error: has no toutiao id");
            return;
        }
        String codeId = mAdEntity.getAdSource().getPsid();
        // TouTiaoUtil.init returns at once after its first successful run, so only the first
        // non-empty app id configures the SDK and later ids are ignored.
        TouTiaoUtil.init(mAdEntity.getAdSource().getAppid(), mActivity);
        // The ad native is built on the Application context; the Activity is handed to each loaded
        // ad separately.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity.getApplication());
        // setAdCount(1) asks for a single ad, though both load callbacks still handle a list of
        // any length.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(width, height)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setMediaExtra("media_extra")
                .build();
        //        信息流单个视频
        if (mIsPortrait) { // 竖视频
            requestPortraitAd(ttAdNative, adSlot);
        } else { // 横视频
            requestFeedAd(ttAdNative, adSlot);
        }

    }

    private void requestPortraitAd(TTAdNative ttAdNative, AdSlot adSlot) {
        ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mAdListener != null) {
                    mAdListener.onNoAD("request toutiao ad cause error: code:" + code + " msg:" + message);
                }
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                // A null or empty list is treated like an error, so the listener gets onNoAD and
                // never onSuccess.
                if (ads == null || ads.size() <= 0) {
                    if (mAdListener != null)
                        mAdListener.onNoAD("request toutiao draw cause error,size = 0");
                    return;
                }
                int size = ads.size();
                // Random pick among the returned ads: with one ad requested, size is 1 and
                // nextInt(1) is always 0, so the only ad is taken.
                TTDrawFeedAd ad = ads.get(new Random().nextInt(size));
                ad.setActivityForDownloadApp(mActivity);
                ad.setCanInterruptVideoPlay(true);
                // updateEntity runs before onSuccess so the listener already sees the filled
                // materials and the stored ad.
                updateEntity(ad);
                if (mAdListener != null)
                    mAdListener.onSuccess(mAdEntity);
            }
        });
    }

    private void requestFeedAd(TTAdNative ttAdNative, AdSlot adSlot) {
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (mAdListener != null) {
                    mAdListener.onNoAD("request toutiao ad cause error: " + message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads == null || ads.size() <= 0) {
                    if (mAdListener != null)
                        mAdListener.onNoAD("request toutiao feed cause error,size = 0");
                    return;
                }
                int size = ads.size();
                // Same pick as the portrait path: nextInt(size) gives an index from 0 to size
                // minus 1.
                TTFeedAd ad = ads.get(new Random().nextInt(size));
                ad.setActivityForDownloadApp(mActivity);
                updateEntity(ad);
                if (mAdListener != null)
                    mAdListener.onSuccess(mAdEntity);

            }
        });
    }

    /**
     * Stores the SDK ad as the entity's load, which registerInteraction reads back, and replaces
     * the materials with exactly one Material. Only the first image is used. The description
     * becomes the title only when non-empty, while the ad title is always copied into the
     * subtitle, even when null or empty.
     */
    private void updateEntity(TTNativeAd ad) {
        mAdEntity.setLoad(ad);
        AdEntity.Material material = new AdEntity.Material();
        List<TTImage> adImages = ad.getImageList();
        if (adImages != null && adImages.size() > 0) {
            material.setImg(adImages.get(0).getImageUrl());
        }
        if (!TextUtils.isEmpty(ad.getDescription())) {
            material.setTitle(ad.getDescription());
        }
        material.setSubTitle(ad.getTitle());
        // An ad without an icon leaves the icon unset.
        if (ad.getIcon() != null) material.setIcon(ad.getIcon().getImageUrl());
        List<AdEntity.Material> materialList = new ArrayList<>();
        materialList.add(material);
        mAdEntity.setMaterials(materialList);
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void pause() {

    }


    @Override
    public boolean registerInteraction(boolean addSdkView, AdEntity ad, ViewGroup container, View registeredView) {

        // Only feed ads can be bound; any other load, including null, returns false before
        // anything is reported or registered.
        TTFeedAd feedAd = null;
        if (ad.getLoad() instanceof TTFeedAd) {
            feedAd = (TTFeedAd) ad.getLoad();
        }
        if (feedAd == null) {
            return false;
        }
        // The registered view serves as both the clickable and the creative view; both click
        // callbacks below report the same AD_CLICK event.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(registeredView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(registeredView);
        // The report body is filled from mAdEntity rather than the ad argument and is shared by
        // the show report and every click report from this binding; buffer is fixed at 1.
        final AdReportBody body = new AdReportBody();
        body.setAd_id(mAdEntity.getAdSlotId());
        body.setAd_source(String.valueOf(AdConstants.ALLI_TOUTIAO));
        body.setAd_type(mAdEntity.getAdPos());
        body.setPos(mAdEntity.getPosition());
        body.setBuffer(1);
        body.setReq_id(mAdEntity.getReqId());
        View adView = feedAd.getAdView();
        // The SDK view is moved here from a page it was shown in before (a page bound again gets
        // another holder); Android's addView throws if the child still has a parent. Video events
        // are hooked each time it is added.
        if (addSdkView && mIsPortrait && adView != null && adView.getParent() != container) {
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            // Clears whatever else the container holds so the SDK view ends up its only child.
            container.removeAllViews();
            container.addView(adView);
            registerVideoListener(feedAd);
        }
        // The show is reported once per entity: here on binding, or in onAdShow below if the flag
        // is still false; because this check runs first, a bound ad's later onAdShow normally
        // finds the flag set.
        if (!mAdEntity.isAdShow()) {
            FSLogcat.e("AdReport", " show 穿山甲原生" + mAdEntity.getAdSlotId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            mAdEntity.setAdShow(true);
        }
        // Unlike the show report, this app-level callback runs on every binding of the ad.
        if (AdSdkConfig.getInstance().getAdCallback() != null) {
            AdSdkConfig.getInstance().getAdCallback().onAdShow(registeredView, feedAd);
        }
        // The ad is registered again on every call, each time with a fresh body and listener.
        feedAd.registerViewForInteraction(container, clickableViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                FSLogcat.e("AdReport", "click 流穿山甲原生视频广告 落地页" + mAdEntity.getAdSlotId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                if (AdSdkConfig.getInstance().getAdCallback() != null) {
                    AdSdkConfig.getInstance().getAdCallback().onAdClick(view, ttNativeAd);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                FSLogcat.e("AdReport", "click 穿山甲原生视频" + mAdEntity.getAdSlotId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                if (AdSdkConfig.getInstance().getAdCallback() != null) {
                    AdSdkConfig.getInstance().getAdCallback().onAdClick(view, ttNativeAd);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                if (!mAdEntity.isAdShow()) {
                    FSLogcat.e("AdReport", " show 穿山甲原生" + mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
                    mAdEntity.setAdShow(true);
                }

            }
        });
        return true;
    }

    /**
     * The little-video callback is looked up once, when this listener is set; if none is
     * configured at that moment, every event is dropped, even after one is set later. Progress
     * updates are not forwarded at all.
     */
    private void registerVideoListener(TTFeedAd ad) {
        final AdVideoCallback callback = LittleVideoConfig.getInstance().getAdVideoCallback();
        ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                if (callback != null) {
                    callback.onVideoLoad(mAdEntity);
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (callback != null) {
                    callback.onVideoError(errorCode, mAdEntity);
                }
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                if (callback != null) {
                    callback.onVideoAdStartPlay(mAdEntity);
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                if (callback != null) {
                    callback.onVideoAdPaused(mAdEntity);
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                if (callback != null) {
                    callback.onVideoAdContinuePlay(mAdEntity);
                }
            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                if (callback != null) {
                    callback.onVideoAdComplete(mAdEntity);
                }
            }
        });
    }
}
