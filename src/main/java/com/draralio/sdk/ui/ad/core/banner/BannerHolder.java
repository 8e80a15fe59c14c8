/*
 * Binds one banner ad entity to its inflated layout. It uses the first material for the title and
 * subtitle and loads a rounded image sized to the screen width with the clamped ratio. It reports
 * that size through imgLoadCallBack. It then either hands the ad's view to a third-party container
 * or shows its own layout. When no third-party interaction is registered, it reports the show once
 * per entity and sets a click listener that reports and jumps.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.util.ImageLoader;

public class BannerHolder extends AdViewHolder {
    private TextView textTitle;
    public ViewGroup layoutInfo;
    public TextView desc;
    public ImageView still;
    public ViewGroup layoutPlayer;
    private ViewGroup layoutAd;
    private View rootView;

    public BannerHolder(View itemView) {
        super(itemView);
        initView();
    }

    /**
     * The view is inflated without a parent, so its owner sets the final layout params.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.yl_item_ad_banner, null);
        return new BannerHolder(view);
    }

    public void initView() {
        rootView = itemView.findViewById(R.id.layout_root);
        still = (ImageView) itemView.findViewById(R.id.still);
        layoutPlayer = (ViewGroup) itemView.findViewById(R.id.layout_player);
        layoutInfo = (ViewGroup) itemView.findViewById(R.id.layout_info);
        desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        layoutAd = (ViewGroup) itemView.findViewById(R.id.layout_third_ad);
        textTitle = (TextView) itemView.findViewById(R.id.tv_ad_title);
    }


    @Override
    public void onBindViewHolder(int position, Object object) {
        if (object instanceof AdEntity) {
            bindData(((AdEntity) object));
        }

    }


    @Override
    public void bindData(final AdEntity item) {
        // An empty item hides the root and returns before adEntity is assigned, so the previous
        // entity stays in that field.
        if (item == null || item.getMaterials() == null || item.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        this.adEntity = item;

        AdEntity.Material ad = item.getMaterials().get(0);

        //标题
        String descStr = TextUtils.isEmpty(ad.getTitle()) ? "" : ad.getTitle();
        desc.setText(descStr);
        //副标题
        String textTitleText = TextUtils.isEmpty(ad.getSubTitle()) ? "" : ad.getSubTitle();
        textTitle.setText(textTitleText);


        // With no image URL the view collapses to height 0 and the size callback is never called
        // from this path, so a pager would not be resized by this page.
        if (TextUtils.isEmpty(ad.getImg())) {
            ViewGroup.LayoutParams layoutParams = still.getLayoutParams();
            layoutParams.height = 0;
            still.setLayoutParams(layoutParams);
        } else {

            ImageLoader.loadRound(still, ad.getImg(), FSScreen.dip2px(itemView.getContext(), 5), new ImageLoader.Callback() {
                @Override
                public void ready(final Drawable drawable, int width, int height) {

                    // On a 1080-wide screen, a 1000x1000 image clamps to about 1.779, so the
                    // height becomes (int)(1080/1.779) = 606. The callback then gets 1080 by 606
                    // plus 45 dp in pixels for the text.
                    int stillWidth = FSScreen.getScreenWidth(still.getContext());
                    float imageScale = AdSizeUtils.getImageScale(width, height);
                    ViewGroup.LayoutParams layoutParams = still.getLayoutParams();
                    layoutParams.width = stillWidth;
                    layoutParams.height = (int) (stillWidth / imageScale);
                    still.setLayoutParams(layoutParams);
                    still.setImageDrawable(drawable);

                    // Once this runs, the width of 0 makes the third-party sizing check below and
                    // the pager's margin reset skip this entity.
                    item.setWith(0);

                    if (imgLoadCallBack != null) {

                        int textHeight = FSScreen.dip2px(itemView.getContext(), 45);
                        imgLoadCallBack.ready(layoutParams.width, layoutParams.height + textHeight);
                    }
                }
            });
        }
        still.setVisibility(View.VISIBLE);


        // A task already found for this download URL restores its progress and state on the newly
        // bound view.
        if (!TextUtils.isEmpty(ad.getDownloadUrl())) {
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(ad.getDownloadUrl());
            if (task != null) {
                updateProgress(task.getDownload());
                updateState();
            }

        }


        // INVISIBLE keeps the player area's space while its old children are cleared.
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();


        // Both calls run on every bind with no guard here. The AD_SHOW event below is the one
        // limited to once per entity.
        reportShow();
        item.onExpose(itemView);


        boolean registered = false;
        if(item.getAdView() != null){

            // Only alli values 20, 23 and 22 count as third-party. Those replace the own layout
            // with the cleared third-party container.
            boolean isThird = item.getAdSource() != null && (item.getAdSource().getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL || item.getAdSource().getAlli() == AdConstants.ALLI_KS || item.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS);
            //绑定第三方广告
            if (isThird) {
                rootView.setVisibility(View.GONE);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutAd.setVisibility(View.GONE);
            }

            boolean needInner = false;
            // A GDT express ad with a loaded object has that object cast to a View and added
            // directly. For this ad, registerInteraction is skipped.
            if (item.getLoad() != null && item.getAdSource() != null && item.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS) {
                needInner = true;
                layoutAd.addView((View) item.getLoad());
            }

            if (!needInner) {
                // The returned flag decides whether the own show report and click handler below
                // are installed.
                registered = item.getAdView().registerInteraction(isThird, item, layoutAd, itemView);
            }


            // The height comes from the entity's height-to-width ratio, forced to 13/16 for
            // express and KS ads. On a 1080 screen that gives (int)(0.8125*1080) = 877, so
            // ready(1080, 877).
            if (imgLoadCallBack != null && item.getWith() != 0 && item.getHeight() != 0) {



                float wh = item.getHeight() * 1.0f / item.getWith();
                if (needInner || (item.getAdSource() != null && item.getAdSource().getAlli() == AdConstants.ALLI_KS)){
                    wh = 13/16f;
                }

                int width = FSScreen.getScreenWidth(rootView.getContext());
                int screenWidth = FSScreen.getScreenWidth(rootView.getContext());
                int totalHeight = (int) (wh * screenWidth);
                imgLoadCallBack.ready(width, totalHeight);
            }
        }else {
            layoutAd.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }

        // This also covers the express path, where registerInteraction is never called and
        // registered stays false.
        if (!registered) {

            // The body is built once per bind and captured by the click listener. Its source is
            // always ALLI_DIRECT (202), whatever the entity's alli is.
            final AdReportBody adReportBody = new AdReportBody();
            adReportBody.setAd_id(item.getAdSlotId());
            adReportBody.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            adReportBody.setAd_type(item.getAdPos());
            adReportBody.setPos(item.getPosition());
            adReportBody.setBuffer(1);
            adReportBody.setReq_id(item.getReqId());
            // The entity's isAdShow flag keeps AD_SHOW to one report per entity across rebinds.
            if (!item.isAdShow()) {
                item.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, adReportBody);
            }


            //直投广告点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, adReportBody);
                    // adEntity was set to item earlier in bindData, so the jump uses the entity
                    // just bound.
                    Adjump.jumpOld(itemView.getContext(), v,adEntity, BannerHolder.this.itemView);
                }
            });

        }

    }
}
