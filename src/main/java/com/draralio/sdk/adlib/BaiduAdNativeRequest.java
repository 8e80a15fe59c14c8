/*
 * Loads one Baidu native ad for an AdEntity and writes the result back into it. request() stores
 * the activity, entity and listener in fields that the later callbacks read, validates them, sets
 * the app id from the entity's ad source, and asks BaiduNative for ads on the source's psid. On
 * load, one response is copied into a single Material and stored on the entity. The entity also
 * gets expose and click listeners that send YLReport events and forward to the Baidu response, and
 * then the listener gets onSuccess. Invalid input, a network failure or an empty result ends in
 * fail().
 */
package com.draralio.sdk.adlib;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.request.AdRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BaiduAdNativeRequest {
    private static final String TAG = BaiduAdNativeRequest.class.getSimpleName();

    /**
     * Assigned only in request(), so a fail() raised by check() passes a null slot to onFail.
     */
    private String mAdSlot;
    protected AdEntity mAdEntity;
    protected Activity mActivity;
    protected AdRequestListener mAdListener;


    /**
     * Each call overwrites the fields the callbacks read, so one instance should carry only one
     * request at a time.
     */
    public void request(Activity activity, AdEntity adEntity, AdRequestListener listener) {
        mAdEntity = adEntity;
        mActivity = activity;
        mAdListener = listener;

        if (!check()) {
            return;
        }
        request();
    }


    private boolean check() {
        if (mAdEntity == null || mAdEntity.getAdSource() == null || mActivity == null) {
            fail("request baidu ad illegal, null adsoure ");
            return false;
        }
        return true;
    }


    protected void request() {
        String appid = mAdEntity.getAdSource().getAppid();
        AdView.setAppSid(mActivity, appid);
        mAdSlot = mAdEntity.getAdSource().getPsid();

        BaiduNative baiduNative = new BaiduNative(mActivity, mAdSlot,
                new BaiduNative.BaiduNativeNetworkListener() {

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        fail("request baidu ad fail" + errorCode);
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> responses) {
                        if (responses != null && responses.size() > 0) {
                            int size = responses.size();
                            // One returned ad is picked at random; with 3 responses the index is
                            // 0, 1 or 2. A null or empty list is a failure.
                            int random = new Random().nextInt(size);
                            NativeResponse ref = responses.get(random);
                            updateEntity(ref);
                            success();
                        } else {
                            fail("request baidu ad fail, no ad");
                        }
                    }
                });
        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1).build();


        // Results arrive only through the network listener above; this method returns nothing.
        baiduNative.makeRequest(requestParameters);
    }

    private void updateEntity(final NativeResponse ref) {

        AdEntity.Material material = new AdEntity.Material();
        material.setIcon(ref.getIconUrl());
        material.setImg(ref.getImageUrl());
        material.setTitle(ref.getTitle());
        material.setSubTitle(ref.getDesc());

        // Keeps the raw Baidu response on the entity alongside the copied material.
        mAdEntity.setLoad(ref);
        // The body's values are read once here and shared by both listeners, so later changes to
        // the entity's position or request id do not reach the reports.
        final AdReportBody body = new AdReportBody();
        body.setAd_id(mAdEntity.getAdSlotId());
        // 2 is the Baidu ad source
        body.setAd_source(String.valueOf(AdConstants.ALLI_BAIDU));
        body.setAd_type(mAdEntity.getAdPos());
        body.setPos(mAdEntity.getPosition());
        body.setReq_id(mAdEntity.getReqId());
        body.setBuffer(1);
        mAdEntity.setOnExposeListener(new AdEntity.OnExposeListener() {
            @Override
            public void onExpose(View view) {
                // The show event is reported at most once per entity through the reported flag,
                // but recordImpression runs on every expose.
                if (!mAdEntity.isReported()) {
                    FSLogcat.d("AdReport", " show baidu" + mAdEntity.getAdSlotId());
                    YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
                    mAdEntity.setReported(true);
                }
                ref.recordImpression(view);
            }
        });
        mAdEntity.setOnClickListener(new AdEntity.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are not deduplicated; each click sends a report and is forwarded to the
                // response.
                FSLogcat.d("AdReport", " click baidu" + mAdEntity.getAdSlotId());

                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                ref.handleClick(view);
            }
        });
        // The materials list always holds exactly one entry, built from the chosen response.
        List<AdEntity.Material> materials = new ArrayList<>();
        materials.add(material);
        mAdEntity.setMaterials(materials);
    }

    private void success() {
        if (mAdListener != null) {
            mAdListener.onSuccess(mAdEntity);
        }
    }

    private void fail(String error) {
        // The log shows the entity's slot id, while onFail receives mAdSlot, the psid, which is
        // null if check() failed.
        Log.e(TAG, "request baidu ad fail" + (mAdEntity != null ? mAdEntity.getAdSlotId() : null) + " " + error);
        if (mAdListener != null) {
            mAdListener.onFail(mAdSlot, error);
        }
    }

}
