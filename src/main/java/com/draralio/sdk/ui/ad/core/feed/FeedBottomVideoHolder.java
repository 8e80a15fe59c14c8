/*
 * Binds one ad entity into a feed row built around a media area. A video gets a fixed 16:9 box; an
 * image gets a box sized from its loaded dimensions; with neither, the box collapses. An optional
 * HTML cover can be overlaid, and third-party ads are placed in a separate container. The
 * constructor runs initView, and onBindViewHolder passes AdEntity data to bindData. When the
 * entity's ad view does not register interaction, the holder acts as its own click listener, and
 * onClick reports the click and jumps. updateProgress and updateState relabel the action button
 * from download progress and from the first material's download flags.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.draralio.sdk.ui.Constants;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.view.AdWebViewLayout;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

/**
 * 信息流视频广告
 *
 */

public class FeedBottomVideoHolder extends AdViewHolder implements View.OnClickListener {

    public TextView title;
    public ViewGroup layoutInfo;
    public TextView desc;
    public ImageView still;
    public ImageView playView;
    public ViewGroup layoutPlayer;
    private ViewGroup layoutTotal;
    public ViewGroup layoutStill;
    public View layoutStub;
    private ViewGroup layoutAd;
    private View rootView;
    private ImageView adIcon,imageLook,imgLook;
    private TextView textLook;
    private AdWebViewLayout webViewLayout;


    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflating with the parent but without attaching lets the root's layout attributes be
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yl_item_feed_ad, parent, false);
        return new FeedBottomVideoHolder(view);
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
        layoutStub = itemView.findViewById(R.id.layout_player_stub);
        layoutAd = (ViewGroup) itemView.findViewById(R.id.layout_third_ad);

        adIcon = itemView.findViewById(R.id.ad_icon);
        imageLook = itemView.findViewById(R.id.image_look);
        textLook = itemView.findViewById(R.id.tv_look);
        imgLook = itemView.findViewById(R.id.img_look);
        webViewLayout = itemView.findViewById(R.id.ad_cover_web);

        // The banner check is posted because initView runs during construction, so a later
        // isBanner assignment is still seen. The casts require RelativeLayout parents.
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

    public FeedBottomVideoHolder(View itemView) {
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
        // The entity is stored before the empty check, so the download callbacks always see the
        // latest bound entity. updateState then returns early when it has no material.
        this.adEntity = adEntity;
        /**先移除可能存在的第三方广告视图*/
        layoutAd.removeAllViews();
        // The row is collapsed by setting its height to 0 rather than changing its visibility; the
        // height is restored to WRAP_CONTENT further down, because this holder may be reused.
        final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

        boolean registered = false;

        if (adEntity == null || adEntity.getMaterials() == null
                || adEntity.getMaterials().size() == 0) {
            layoutParams.height = 0;
            rootView.setLayoutParams(layoutParams);
            return;
        }

        // When needPlayIcon is false the play icon is hidden; nothing in this method makes it
        // visible again.
        if (!needPlayIcon) {
            playView.setVisibility(View.INVISIBLE);
        }
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(layoutParams);

        final AdEntity.Material material = adEntity.getMaterials().get(0);

        /**按钮状态初始化*/
        textLook.setText(AdUtils.getButtonText(this.adEntity));

        if (AdUtils.isDownloadAd(adEntity)){
            /**判断是否是下载类广告：如果是下载广告，icon为下载*/
            imgLook.setImageResource(R.drawable.yl_icon_ad_down);
        } else {
            imgLook.setImageResource(R.drawable.yl_ic_ad_look);
        }

        // Any download already running for this URL is reflected on bind. updateState runs after
        // updateProgress, so an open or install label wins over a percentage.
        if (!TextUtils.isEmpty(material.getDownloadUrl())) {
            ITask task = YLDownloadManager.getInstance().findTaskByUrl(material.getDownloadUrl());
            if (task != null) {
                updateProgress(task.getDownload());
                updateState();
            }
        }

        title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
        desc.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());

        // With a video, the media box is screen width by a fixed 16:9 height, using integer
        // division: 1080 gives 1080×9/16 = 607. The still image comes from the image URL if
        // present, otherwise from the video URL.
        if (!TextUtils.isEmpty(material.getVideo())) {
            int width = FSScreen.getScreenWidth(still.getContext());
            int height = width * 9 / 16;
            ViewGroup.LayoutParams totalParams =layoutTotal.getLayoutParams();
            totalParams.width = width;
            totalParams.height = height;
            layoutTotal.setLayoutParams(totalParams);

            if (!TextUtils.isEmpty(material.getImg())) {
                ImageLoader.load(still, material.getImg());
            } else {
                ImageLoader.load(still, material.getVideo());
            }
        } else {
            // With neither video nor image, the media box height becomes 0 and a placeholder
            // drawable is set.
            if (TextUtils.isEmpty(material.getImg())) {
                final int width = FSScreen.getScreenWidth(still.getContext());
                ViewGroup.LayoutParams totalParams =layoutTotal.getLayoutParams();
                totalParams.width = width;
                totalParams.height = 0;
                layoutTotal.setLayoutParams(totalParams);

                still.setImageResource(R.drawable.yl_ui_bg_video_place_holder);

            } else {
                // Width is Constants.MEDIA_WIDTH when positive, otherwise the screen width. The
                // ratio comes from the image's source size when needScale is set, otherwise 16:9,
                // so 1080 / 1.777… gives 607. imgLoadCallBack gets the source width and the box
                // height plus 50 dp.
                ImageLoader.load(still, material.getImg(), new ImageLoader.Callback() {
                    @Override
                    public void ready(Drawable drawable, int srcW, int srcH) {
                        final int width;
                        if (Constants.MEDIA_WIDTH > 0){
                            width = Constants.MEDIA_WIDTH;
                        }else {
                            width = FSScreen.getScreenWidth(still.getContext());
                        }
                        final float ratio;

                        if (needScale){
                            ratio  = AdSizeUtils.getImageScale(srcW, srcH);
                        }else {
                            ratio = 16f / 9f;
                        }
                        ViewGroup.LayoutParams totalParams = layoutTotal.getLayoutParams();
                        totalParams.width = width;
                        totalParams.height = (int) (width / ratio);

                        layoutTotal.setLayoutParams(totalParams);
                        if (drawable != null) {
                            still.setImageDrawable(drawable);
                        }
                        if (imgLoadCallBack != null) {
                            imgLoadCallBack.ready(srcW, totalParams.height + UiUtil.dip2px(still.getContext(), 50));
                        }
                    }
                });
            }
        }

        // HTML 封面
        if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getHtml_cover())) {
            // The cover is sized to screen width at 16:9, the same arithmetic as the video box,
            // and is hidden when the entity has no cover markup.
            final int width = FSScreen.getScreenWidth(still.getContext());
            ViewGroup.LayoutParams coverParams =webViewLayout.getLayoutParams();
            coverParams.width = width;
            coverParams.height = width * 9 / 16;
            webViewLayout.setLayoutParams(coverParams);


            webViewLayout.setVisibility(View.VISIBLE);
            webViewLayout.setWebData(adEntity.getExtraData().getConf().getHtml_cover());
        }else {
            webViewLayout.setVisibility(View.GONE);
        }

        // Player state is reset on each bind: the player container is hidden and emptied and the
        // centre play icon is restored.
        still.setVisibility(View.VISIBLE);
        layoutPlayer.setVisibility(View.GONE);
        layoutPlayer.removeAllViews();
        playView.setImageResource(R.drawable.yl_mp_ic_center_play);
        // Exposure is reported on every bind, while AD_SHOW below is limited to once per entity by
        // isAdShow.
        reportShow();
        adEntity.onExpose(itemView);
        if (!TextUtils.isEmpty(this.adEntity.getExtraData().getConf().getCp_head())) {
            ImageLoader.loadCpRound(adIcon, this.adEntity.getExtraData().getConf().getCp_head());
        }


        // For the Toutiao stencil, KS and GDT express sources, the local row is hidden and the
        // separate layoutAd container is shown and cleared for the ad. Other sources keep the
        // local row and hide layoutAd.
        if (adEntity.getAdView() != null) {
            //渲染第三方广告
            boolean isThird = adEntity.getAdSource() != null && (adEntity.getAdSource().getAlli() == AdConstants.ALLI_TOUTIAO_STENCIL || adEntity.getAdSource().getAlli() == AdConstants.ALLI_KS || adEntity.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS);
            if (isThird) {
                rootView.setVisibility(View.GONE);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.removeAllViews();
            } else {
                rootView.setVisibility(View.VISIBLE);
                layoutAd.setVisibility(View.GONE);
            }


            // GDT express ads are not registered. The view from getLoad is moved into layoutAd,
            // detached first from any other parent, and left untouched if layoutAd already holds
            // it. registered stays false on this path, so the local show report and click
            // listeners are still installed.
            if (adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == AdConstants.ALLI_GDT_EXPRESS) {
                if (((View)adEntity.getLoad()).getParent() != layoutAd){//从来没加载过
                    if (((View)adEntity.getLoad()).getParent() != null) {
                        ((ViewGroup) ((View) adEntity.getLoad()).getParent()).removeViewInLayout((View) adEntity.getLoad());
                    }
                    // The in-layout removals do not request a layout themselves; the addView that
                    // follows does.
                    layoutAd.removeAllViewsInLayout();
                    layoutAd.addView((View) adEntity.getLoad());
                }
            }else {
                registered = adEntity.getAdView().registerInteraction(isThird, adEntity, layoutAd, itemView);
            }

            // The height is computed in float from the entity's own aspect ratio: a 640×360 entity
            // on a 1080 screen gives 607.
            if (imgLoadCallBack != null && adEntity.getWith() != 0 && adEntity.getHeight() != 0) {
                imgLoadCallBack.ready(FSScreen.getScreenWidth(title.getContext()), (int) ((float) FSScreen.getScreenWidth(title.getContext()) * adEntity.getHeight() / adEntity.getWith()));
            }
        } else {
            layoutAd.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }

        // When the ad view did not take over, AD_SHOW is sent at most once per entity. Both the
        // row and the player container route clicks to onClick.
        if (!registered) {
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

            itemView.setOnClickListener(this);
            layoutPlayer.setOnClickListener(this);
        }
    }

    /**
     * The report body is rebuilt from the adEntity current at click time, so the click reports and
     * jumps for the latest bound entity. The click is reported before the jump.
     */
    @Override
    public void onClick(View v) {
        final AdReportBody body = new AdReportBody();
        body.setAd_id(adEntity.getAdSlotId());
        body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
        body.setAd_type(adEntity.getAdPos());
        body.setPos(adEntity.getPosition());
        body.setBuffer(1);
        body.setReq_id(adEntity.getReqId());

        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
        Adjump.jumpOld(v.getContext(), v, adEntity, itemView);
    }

    @Override
    public void updateProgress(Download download) {
        // Callbacks with no download, no materials, or no download URL on the first material are
        // ignored.
        if (download == null) {
            return;
        }
        if (adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()
                || adEntity.getMaterials().get(0).getDownloadUrl() == null) {
            return;
        }

        // Only the task whose ID equals the entity's down_hash applies. At 100 the local path is
        // saved on the first material and the label is unchanged; below 100 the label shows the
        // percentage.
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

    @Override
    public void updateState() {
        // Label priority is open, then install, then the default text when the download has not
        // begun. If a download is in progress, the current label, usually the percentage, is kept.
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
            textLook.setText(AdUtils.getButtonText(adEntity));
        }
    }
}
