/*
 * Binds one ad entity into a feed row that shows an image, a title and subtitle, and an action
 * button. createViewHolder inflates the layout, and the constructor calls initView to look up the
 * views. onBindViewHolder passes AdEntity data to bindData. bindData fills the text and button,
 * sizes the image once it has loaded, reports exposure, and then either lets the entity's own ad
 * view register interaction or installs its own show report and click handling. updateProgress and
 * updateState rewrite the button label from download progress and from the first material's
 * download flags, using the adEntity field that bindData stores.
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

/**
 * 信息流图片广告
 *
 */

public class FeedBottomImageHolder extends AdViewHolder {

    private View rootView;
    public ImageView still;
    public ImageView playView;
    public ViewGroup layoutPlayer;
    public TextView title;
    public ViewGroup layoutInfo;
    public TextView desc;
    private ViewGroup layoutTotal;
    private ViewGroup layoutStill;
    /**
     * adIcon and imageLook lose their margins in banner mode, and imgLook and textLook make up the
     * action button that the download callbacks relabel.
     */
    private ImageView adIcon,imageLook,imgLook;
    private TextView textLook;


    /**
     * The layout is inflated with a null root, so its root view's layout attributes are not
     * resolved against the parent.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.yl_item_bottom_feed_ad, null);
        return new FeedBottomImageHolder(view);
    }

    public void initView() {
        rootView = itemView.findViewById(R.id.layout_root);
        still = (ImageView) itemView.findViewById(R.id.still);
        layoutPlayer = (ViewGroup) itemView.findViewById(R.id.layout_player);
        title = (TextView) itemView.findViewById(R.id.tv_ad_title);
        layoutInfo = (ViewGroup) itemView.findViewById(R.id.layout_info);
        desc = (TextView) itemView.findViewById(R.id.tv_ad_desc);

        playView = (ImageView) itemView.findViewById(R.id.iv_media_play);
        layoutTotal = (ViewGroup) itemView.findViewById(R.id.layout_total);
        layoutStill = (ViewGroup) itemView.findViewById(R.id.layout_content);

        adIcon = itemView.findViewById(R.id.ad_icon);
        imageLook = itemView.findViewById(R.id.image_look);
        imgLook = itemView.findViewById(R.id.img_look);
        textLook = itemView.findViewById(R.id.tv_look);

        // The banner check is posted rather than run at once, because initView runs inside the
        // constructor; a later isBanner assignment still takes effect. Both casts require the
        // parents of adIcon and imageLook to be RelativeLayouts.
        adIcon.post(new Runnable() {
            @Override
            public void run() {
                if (isBanner){
                    RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) adIcon.getLayoutParams();
                    iconParams.setMargins(0,0,0,0);
                    adIcon.setLayoutParams(iconParams);

                    RelativeLayout.LayoutParams lookParams = (RelativeLayout.LayoutParams) imageLook.getLayoutParams();
                    lookParams.setMargins(0, 0, 0, 0);
                    imageLook.setLayoutParams(lookParams);
                }
            }
        });

    }

    public FeedBottomImageHolder(View itemView) {
        super(itemView);
        initView();
    }

    @Override
    public void onBindViewHolder(int position, Object data) {
        if (data instanceof AdEntity) {
            bindData((AdEntity) data);
        }
    }

    @Override
    public void bindData(AdEntity adEntity) {
        // With no usable material the row is hidden and the method returns before the adEntity
        // field is replaced, so the download callbacks keep reading the previous entity.
        if (adEntity == null || adEntity.getMaterials() == null
                || adEntity.getMaterials().size() == 0) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // The play icon is only ever hidden here; when needPlayIcon is true, its visibility is
        // left as the layout or a previous bind set it.
        if (!needPlayIcon) {
            playView.setVisibility(View.INVISIBLE);
        }

        rootView.setVisibility(View.VISIBLE);

        this.adEntity = adEntity;

        AdEntity.Material material = adEntity.getMaterials().get(0);


        // The info block is dropped only when both texts are empty; if just one is present, the
        // other is shown as an empty string.
        if (TextUtils.isEmpty(material.getTitle()) && TextUtils.isEmpty(material.getSubTitle())) {
            layoutInfo.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        } else {
            layoutInfo.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
            desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        }


        /**按钮状态初始化*/
        textLook.setText(AdUtils.getButtonText(this.adEntity));

        if (AdUtils.isDownloadAd(adEntity)){
            /**判断是否是下载类广告：如果是下载广告，icon为下载*/
            imgLook.setImageResource(R.drawable.yl_icon_ad_down);
        } else {
            imgLook.setImageResource(R.drawable.yl_ic_ad_look);
        }

        // If a download task already exists for this URL, its state is applied at once so a reused
        // row shows the current download. updateState runs second, so an open or install label
        // replaces a percentage.
        if (!TextUtils.isEmpty(material.getDownloadUrl())) {
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(material.getDownloadUrl());
            if (task != null) {
                updateProgress(task.getDownload());
                updateState();
            }
        }

        // Without an image the view's height is set to 0, which collapses the image area.
        if (TextUtils.isEmpty(material.getImg())) {
            ViewGroup.LayoutParams layoutParams = still.getLayoutParams();
            layoutParams.height = 0;
            still.setLayoutParams(layoutParams);

        } else {
            // Once the image is loaded, its height is screen width divided by the scale: for
            // example, 1080 px and a scale of 2.0 give 540. imgLoadCallBack receives the source
            // width and that height plus 75 dp.
            ImageLoader.load(still, material.getImg(), new ImageLoader.Callback() {
                @Override
                public void ready(Drawable drawable, int srcW, int srcH) {
                    int width = FSScreen.getScreenWidth(still.getContext());
                    float imageScale = AdSizeUtils.getImageScale(srcW, srcH);
                    ViewGroup.LayoutParams layoutParams =still.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = (int) (width / imageScale);
                    still.setLayoutParams(layoutParams);
                    if (drawable != null) {
                        still.setImageDrawable(drawable);
                    }

                    if (imgLoadCallBack != null) {

                        imgLoadCallBack.ready(srcW, layoutParams.height + dip2px(still.getContext(), 75));
                    }
                }
            });
        }

        // The image is shown and the player container is hidden and emptied on every bind, so a
        // reused row keeps no leftover player views.
        still.setVisibility(View.VISIBLE);
        layoutPlayer.setVisibility(View.INVISIBLE);
        layoutPlayer.removeAllViews();
        // Exposure is reported on every bind, unlike the AD_SHOW event below, which is sent only
        // once per entity.
        reportShow();
        adEntity.onExpose(itemView);
        if (!TextUtils.isEmpty(this.adEntity.getExtraData().getConf().getCp_head())) {
            ImageLoader.loadCpRound(adIcon, this.adEntity.getExtraData().getConf().getCp_head());
        }

        boolean register = false;
        // A third-party ad view takes over rendering. For the Toutiao stencil source the row's own
        // content is hidden and layoutPlayer is shown and cleared for the ad to fill; other
        // sources keep the local layout.
        if (adEntity.getAdView() != null) {
            //渲染第三方广告
            boolean isTT = (adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL);
            if (isTT) {
                rootView.setVisibility(View.GONE);
                layoutPlayer.setVisibility(View.VISIBLE);
                layoutPlayer.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutPlayer.setVisibility(View.GONE);
            }

            // registerInteraction's result decides whether this holder still reports the show and
            // handles clicks itself.
            register = adEntity.getAdView().registerInteraction(isTT, adEntity, layoutPlayer, itemView);
            // The height is computed in float from the entity's aspect ratio before truncation.
            // For example, width 1080 with a 640×360 entity gives 1080×360/640 = 607.
            if (imgLoadCallBack != null && adEntity.getWith() != 0 && adEntity.getHeight() != 0) {
                imgLoadCallBack.ready(FSScreen.getScreenWidth(title.getContext()), (int) ((float) FSScreen.getScreenWidth(title.getContext()) * adEntity.getHeight() / adEntity.getWith()));
            }
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        // This is the fallback for direct ads, or when registration failed. The isAdShow flag on
        // the entity keeps AD_SHOW to one report per entity across rebinds. The click listener
        // reuses the body built here but jumps with whatever adEntity is current at click time.
        if (!register) {
            final AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());

            if (!adEntity.isAdShow()){
                adEntity.setAdShow(true);
                YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                    Adjump.jumpOld(itemView.getContext(), v, FeedBottomImageHolder.this.adEntity, itemView);
                }
            });
        }
    }

    /**
     * Converts dp to pixels using the display density, rounded to the nearest pixel: 75 dp at
     * density 2.625 gives 196.875 + 0.5, which truncates to 197.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void updateProgress(Download download) {
        if (adEntity.getMaterials().isEmpty()
                || adEntity.getMaterials().get(0).getDownloadUrl() == null) {
            return;
        }

        // Only the task whose ID equals the entity's down_hash affects this row. At 100 the local
        // file path is stored on the first material and the label is left alone; otherwise the
        // label shows the percentage.
        if (download.getTaskID().equals(adEntity.getExtraData().getConf().getDown_hash())) {

            if (download.getProgress() == 100) {
                if (!TextUtils.isEmpty(download.getAbsolutePath())) {
                    adEntity.getMaterials().get(0).setLocalDownloadUrl(download.getAbsolutePath());
                }

            } else {
                textLook.setText("已下载 " + download.getProgress() + "%");
            }

        }
    }

    /**
     * Label priority is open, then install, then the default button text. If the download has
     * begun but is not ready, the label is left alone, so a progress percentage stays visible.
     */
    @Override
    public void updateState() {
        if (adEntity == null || adEntity.getMaterials() == null
                || adEntity.getMaterials().isEmpty()
                || adEntity.getMaterials().get(0).getDownload() == null) {
            return;
        }
        ExtraData.Download download = adEntity.getMaterials().get(0).getDownload();
        if (download.isInstall() || download.isActive()) {
            textLook.setText("立即打开");
        } else if (download.isReady_install()) {
            textLook.setText("立即安装");
        } else if (!download.isBegin()) {
            textLook.setText( AdUtils.getButtonText(adEntity));
        }
    }
}
