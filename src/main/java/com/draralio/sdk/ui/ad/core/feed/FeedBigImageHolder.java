/*
 * Shows a feed ad in a RecyclerView row as a large rounded image with a subtitle, an advertiser
 * icon and a call-to-action label. createViewHolder inflates the row and the constructor looks up
 * its views. onBindViewHolder hands AdEntity data to bindData, which fills the views from the
 * entity's first material. If the entity carries a third-party ad view, bindData lets it register
 * interaction, rendering template ads into layoutAd. Only when that registration does not succeed
 * does this holder report the show itself and route clicks through Adjump. updateProgress and
 * updateState rewrite the label from the download manager's progress and install state. isBanner,
 * needPlayIcon, imgLoadCallBack and adEntity come from AdViewHolder.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.uibase.util.ImageLoader;

public class FeedBigImageHolder extends AdViewHolder {
    private View rootView;
    public ImageView still;
    public ViewGroup layoutPlayer;
    public ViewGroup layoutInfo;
    public TextView desc;
    public ImageView playView;
    private ViewGroup layoutTotal;
    private ViewGroup layoutStill;
    private ViewGroup layoutAd;
    private ImageView adIcon;
    private ImageView imageLook;
    private ImageView imgLook;
    private TextView textLook;

    /**
     * Inflates with no parent; RecyclerView attaches the view to the list itself later.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent){
        return new FeedBigImageHolder(View.inflate(parent.getContext(), R.layout.yl_item_big_img_ad, null));
    }

    public FeedBigImageHolder(View itemView) {
        super(itemView);
        initView();
    }

    public void initView() {
        rootView = itemView.findViewById(R.id.layout_root);
        still = itemView.findViewById(R.id.still);
        layoutPlayer = itemView.findViewById(R.id.layout_player);
        layoutInfo = itemView.findViewById(R.id.layout_info);
        desc = itemView.findViewById(R.id.tv_ad_desc);
        playView = itemView.findViewById(R.id.iv_media_play);
        layoutTotal = itemView.findViewById(R.id.layout_total);
        layoutStill = itemView.findViewById(R.id.layout_content);
        layoutAd = itemView.findViewById(R.id.layout_third_ad); // 第三方广告容器
        adIcon = itemView.findViewById(R.id.ad_icon);
        imageLook = itemView.findViewById(R.id.image_look);
        imgLook = itemView.findViewById(R.id.img_look);
        textLook = itemView.findViewById(R.id.tv_look);

        /**
         * 信息流如果展示banner广告 图标位置需要特殊处理
         * */
        adIcon.post(new Runnable() {
            @Override
            public void run() {
                // Run through post, so isBanner is read after construction and the creator can set
                // it first. Margins are only cleared here, and this holder never puts them back.
                if (isBanner){
                    RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adIcon.getLayoutParams();
                    adParams.setMargins(0,0,0,0);
                    adIcon.setLayoutParams(adParams);

                    RelativeLayout.LayoutParams lookParams = (RelativeLayout.LayoutParams) imageLook.getLayoutParams();
                    lookParams.setMargins(0,0,0,0);
                    imageLook.setLayoutParams(lookParams);
                }
            }
        });

    }



    @Override
    public void onBindViewHolder(int position, Object data) {
        if(data instanceof AdEntity){
            bindData((AdEntity) data);
        }
    }

    @Override
    public void bindData(final AdEntity adEntity) {
        // Returns before adEntity is stored, so an empty entity only hides the root.
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().size() == 0){
            rootView.setVisibility(View.GONE);
            return;
        }
        // This class only ever hides the play icon; it never makes it visible again.
        if (!needPlayIcon) playView.setVisibility(View.INVISIBLE);
        rootView.setVisibility(View.VISIBLE);
        this.adEntity = adEntity;
        AdEntity.Material material = adEntity.getMaterials().get(0);
        desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        // An entity without an AdSource is treated as style "4".
        final String style = adEntity.getAdSource() == null ? "4" : adEntity.getAdSource().getStyle();
        if (TextUtils.isEmpty(material.getImg())){
            ViewGroup.LayoutParams lp = still.getLayoutParams();
            // With no image URL the image collapses to zero height rather than keeping a stale
            // size from a recycled row.
            lp.height = 0;
            still.setLayoutParams(lp);
        }else{
            ImageLoader.loadRound(still, material.getImg(), 20, new ImageLoader.Callback() {
                @Override
                public void ready(Drawable drawable, int w, int h) {
                    final int defaultWidth = FSScreen.getScreenWidth(still.getContext()); // item 宽度
                    // Style "3" fixes the ratio at 2.56 × 2.5 = 6.4, so a 1080 px screen gives a
                    // 168 px high image. Other styles take the ratio from the loaded drawable's
                    // width and height via AdSizeUtils.
                    float scale = style.equals("3") ? (float) (2.56 * 2.5) : AdSizeUtils.getImageScale(w, h); // 图片比例
                    ViewGroup.LayoutParams layoutParams = still.getLayoutParams();
                    layoutParams.width = defaultWidth;
                    layoutParams.height = (int) (defaultWidth / scale);
                    still.setLayoutParams(layoutParams);
                    still.setImageDrawable(drawable);
                    if (imgLoadCallBack != null)
                        imgLoadCallBack.ready(w, layoutParams.height);
                }
            });
        }

        // getExtraData() and getConf() are dereferenced without checks, so every entity bound here
        // needs both present.
        if(!TextUtils.isEmpty(this.adEntity.getExtraData().getConf().getCp_head())){
            ImageLoader.loadCpRound(adIcon, this.adEntity.getExtraData().getConf().getCp_head());
        }

        still.setVisibility(View.VISIBLE);

        /**
         * 初始化clicklook信息
         * */
        textLook.setText(AdUtils.getButtonText(adEntity));
        if(AdUtils.isDownloadAd(adEntity)){
            imgLook.setImageResource(R.drawable.yl_icon_ad_down);
        }else{
            imgLook.setImageResource(R.drawable.yl_ic_ad_look);
        }
        // A download already running for this URL is shown at once, so a recycled row keeps
        // displaying progress.
        if (!TextUtils.isEmpty(material.getDownloadUrl())){
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(material.getDownloadUrl());
            if (task != null){
                updateProgress(task.getDownload());
                updateState();
            }
        }

        // The player container is emptied on every bind so no child view from a previous ad
        // survives recycling.
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();

        reportShow();

        // native 广告曝光
        adEntity.onExpose(itemView);

        boolean isRegister = false;
        if(adEntity.getAdView() != null){
            // Toutiao template ads draw into layoutAd and hide this row's own root; every other
            // SDK view keeps the holder's views and hides layoutAd.
            boolean isNativeView = adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL;
            if(isNativeView){
                rootView.setVisibility(View.GONE);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.removeAllViews();
            }else{
                rootView.setVisibility(View.VISIBLE);
                layoutAd.setVisibility(View.GONE);
            }

            // A true result means the SDK view has taken over show and click handling, which skips
            // the fallback below.
            isRegister = adEntity.getAdView().registerInteraction(isNativeView, adEntity, layoutAd, itemView);
            if(imgLoadCallBack != null && adEntity.getWith() != 0 && adEntity.getHeight() != 0){
                // The height keeps the ad's aspect ratio across the screen width: for a 1080 px
                // screen and a 600 × 300 ad, 1080 × 300 / 600 = 540.
                int imgHeight = (int) ((FSScreen.getScreenWidth(rootView.getContext()) * adEntity.getHeight()) / adEntity.getWith());
                imgLoadCallBack.ready(FSScreen.getScreenWidth(rootView.getContext()), imgHeight);
            }
        }else{
            layoutAd.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }

        if(!isRegister){
            final AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            // Direct ads report with ALLI_DIRECT as the source, whatever SDK was configured.
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());

            // The flag lives on the entity, so rebinding the same entity while scrolling sends
            // AD_SHOW only once.
            if(!adEntity.isAdShow()){
                adEntity.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            }

            // The listener is replaced on every bind and reads the adEntity field at click time,
            // so a recycled row jumps to its current ad.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    Adjump.jumpOld(itemView.getContext(),view,  FeedBigImageHolder.this.adEntity, itemView);
                }
            });
        }
    }

    /**
     * Converts dp to pixels with rounding: 16 dp at density 2.75 gives 44 + 0.5, truncated to 44.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void updateProgress(Download download) {
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()
                || adEntity.getMaterials().get(0).getDownloadUrl() == null)
            return;
        // Only updates for the first material's URL. At 100 the local file path is saved and the
        // label is left for updateState to set; below 100 the label shows the percentage.
        if (download.getRequestUrl().equals(adEntity.getMaterials().get(0).getDownloadUrl())) {
            if (download.getProgress() == 100) {
                if(!TextUtils.isEmpty(download.getAbsolutePath())){
                    adEntity.getMaterials().get(0).setLocalDownloadUrl(download.getAbsolutePath());
                }
            }else{
                textLook.setText("已下载 " + download.getProgress() + "%");
            }
        }
    }

    @Override
    public void updateState() {
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()
                || adEntity.getMaterials().get(0).getDownload() == null)
            return;
        ExtraData.Download download = adEntity.getMaterials().get(0).getDownload();

        // Checked in order: installed or active first, then ready to install. A download that has
        // not begun gets the default label back, while one in progress keeps the percentage text.
        if (download.isInstall() || download.isActive()) {
            textLook.setText("立即打开");
        } else if (download.isReady_install()) {
            textLook.setText("立即安装");
        } else if (!download.isBegin()) {
            textLook.setText(AdUtils.getButtonText(adEntity));
        }
    }

}
