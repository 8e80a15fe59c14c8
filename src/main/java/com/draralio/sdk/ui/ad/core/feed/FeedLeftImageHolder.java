/*
 * Binds an AdEntity into a RecyclerView row inflated from yl_item_left_img_ad. The first material
 * supplies the title, the description and a rounded thumbnail sized to 35% of the screen width,
 * and size changes are passed on through the inherited imgLoadCallBack. When the entity carries an
 * ad view, its registerInteraction call decides whether that view takes over the row. If it
 * declines, or there is no ad view, the holder reports AD_SHOW once per entity and wires its own
 * click handler. onBindViewHolder is the entry point, and the constructor runs initView so the
 * views exist before any bind.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

public class FeedLeftImageHolder extends AdViewHolder {


    public TextView desc;

    public TextView title;

    public ImageView still;

    public ViewGroup layoutPlayer;

    private ViewGroup layoutTotal;

    private View rootView;

    private ViewGroup layoutStill;

    public ImageView playView;

    public FeedLeftImageHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the XML root are not applied; the
     * RecyclerView supplies the item's layout params instead.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new FeedLeftImageHolder(View.inflate(parent.getContext(), R.layout.yl_item_left_img_ad, null));
    }

    /**
     * Looks up the child views once by id. bindData dereferences still, title, desc, playView,
     * layoutPlayer and rootView, so each of these ids must exist in the row layout or binding
     * throws a NullPointerException.
     */
    public void initView() {
        layoutStill = ((ViewGroup) itemView.findViewById(R.id.layout_content));
        still = (ImageView) itemView.findViewById(R.id.still);
        layoutPlayer = ((ViewGroup) itemView.findViewById(R.id.layout_player));
        title = (TextView) itemView.findViewById(R.id.tv_ad_title);
        desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        playView = (ImageView) itemView.findViewById(R.id.iv_media_play);
        layoutTotal = (ViewGroup) itemView.findViewById(R.id.layout_total);
        rootView  = itemView.findViewById(R.id.layout_root);
    }

    @Override
    public void onBindViewHolder(int position, Object data) {
        // Any data that is not an AdEntity is ignored, so the row keeps whatever it showed from
        // its last bind.
        if (data instanceof AdEntity) {
            bindData((AdEntity) data);
        }
    }

    @Override
    public void bindData(final AdEntity data) {
        // A null entity or an empty material list hides the row and returns before the entity is
        // stored or anything is reported.
        if (data == null || data.getMaterials() == null || data.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // This method only ever hides the play icon (GONE); it never makes it visible again.
        if (!needPlayIcon){
            playView.setVisibility(View.GONE);
        }
        rootView.setVisibility(View.VISIBLE);
        this.adEntity = data;
        // Only the first material is shown, even when the entity carries several.
        AdEntity.Material material = data.getMaterials().get(0);
        title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
        desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        // Without an image URL the thumbnail keeps 35% of the screen width but gets zero height.
        // On a 1080 px screen that is 378 x 0, with the placeholder drawable set.
        if (TextUtils.isEmpty(material.getImg())) {
            int width = FSScreen.getScreenWidth(title.getContext());
            int height = 0;
            ViewGroup.LayoutParams params = still.getLayoutParams();
            params.width = (int) (width * 0.35);
            params.height = height;
            still.setLayoutParams(params);
            still.setImageResource(R.drawable.yl_ui_bg_video_place_holder);
        } else {
            // The image loads asynchronously with a 10 dp corner radius, so the thumbnail is sized
            // in the callback, after bindData has returned.
            ImageLoader.loadRound(still, material.getImg(), UiUtil.dip2px(still.getContext(), 10), new ImageLoader.Callback() {
                @Override
                public void ready(Drawable loadedDrawable, int width, int height) {
                    int w = FSScreen.getScreenWidth(title.getContext());
                    // scale is a width-to-height ratio, and it falls back to 16:9 when needScale
                    // is false. On a 1080 px screen the thumbnail is 378 px wide and 378 / 1.777 ≈
                    // 212 px tall.
                    float scale = needScale ? AdSizeUtils.getImageScale(width, height) : (16f / 9);
                    ViewGroup.LayoutParams params = still.getLayoutParams();
                    params.width = (int)(w*0.35);
                    params.height = (int) ((w * 0.35) / scale);
                    still.setLayoutParams(params);
                    still.setImageDrawable(loadedDrawable);
                    if(imgLoadCallBack != null) {
                        // Passes the loader's reported image width and the thumbnail height plus
                        // 20 dp. At density 3 that is 212 + 60 = 272.
                        imgLoadCallBack.ready(width, params.height+dip2px(still.getContext(),20));
                    }
                }
            });
        }
        // Resets the row to its thumbnail state and empties the player container, so a recycled
        // holder drops views left by a previous bind.
        still.setVisibility(View.VISIBLE);
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();
        reportShow();
        data.onExpose(itemView);
        boolean registerSuccess = false;
        if (data.getAdView() != null){
            // In the isNativeView case the row's own content is hidden and the emptied
            // layoutPlayer is shown for registerInteraction to fill. Otherwise the holder's own
            // content stays visible and the container is collapsed.
            boolean isNativeView = data.getAdSource()!=null && data.getAdSource().getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL;
            if (isNativeView){
                rootView.setVisibility(View.GONE);
                layoutPlayer.setVisibility(View.VISIBLE);
                layoutPlayer.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutPlayer.setVisibility(View.GONE);
            }
            registerSuccess = data.getAdView().registerInteraction(isNativeView, data, layoutPlayer, itemView);
            // Reports a full-screen-width size scaled by the entity's getWith/getHeight. For
            // example, 1080 * 360 / 640 = 607. The nonzero checks keep the division defined. This
            // call can come before the image callback, so the listener may receive ready twice.
            if (imgLoadCallBack != null && data.getWith() != 0 && data.getHeight() != 0){
                imgLoadCallBack.ready(FSScreen.getScreenWidth(title.getContext()),
                        (int)(FSScreen.getScreenWidth(title.getContext()) * data.getHeight() / data.getWith()));
            }
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // Fallback path for when no ad view is present or registerInteraction returns false.
        if (!registerSuccess){
            final AdReportBody body = new AdReportBody();
            body.setAd_id(data.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(data.getAdPos());
            body.setPos(data.getPosition());
            body.setBuffer(1);
            body.setReq_id(data.getReqId());
            // The flag stored on the entity limits AD_SHOW to once per entity across rebinds. It
            // is set before the report call.
            if (!data.isAdShow()){
                data.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW,body );
            }
            // The report body is captured at bind time, while the jump reads the adEntity field at
            // click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK,body );
                    Adjump.jumpOld(itemView.getContext(),v,adEntity, itemView);
                }
            });
        }
    }


    /**
     * Converts dp to px, rounding half up. For example, 20 dp at density 2.75 gives 55.5, which
     * becomes 55.
     */
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * Requested row height is 100 dp, which is 300 px at density 3.
     */
    @Override
    public int getReqHeight() {
        return FSScreen.dip2px(itemView.getContext(), 100);
    }
}
