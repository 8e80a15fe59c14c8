/*
 * Binds one ad entity into a RecyclerView grid cell that is half the screen wide, with a cover
 * 1.46 times as tall as the cell is wide. The first material supplies the title, subtitle and
 * cover image. If the entity carries an ad view and that view accepts the click registration, the
 * cover is hidden and the ad view handles clicks. Otherwise the cover stays visible and gets a
 * listener that reports the click and opens the ad. A show event is reported directly only when
 * the entity has no ad view.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.List;

public class KSLittleVideoAdViewHolder extends ItemViewHolder<AdEntity, KSLittleVideoAdViewHolder.InnerViewHolder> {

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_ad_qs_videoview, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, AdEntity adEntity) {
        // Holders are reused across positions, so the previous image, registered child views and
        // entity are cleared before binding.
        holder.cover.setImageDrawable(null);
        holder.container.removeAllViews();
        holder.adEntity = adEntity;
        // The cast relies on the view having been inflated against a RecyclerView parent, which
        // gives it RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        layoutParams.width = FSScreen.getScreenWidth(holder.itemView.getContext()) / 2;
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        holder.rootView.setLayoutParams(layoutParams);

        // The cover and the container share one params object, so both get the same height; a
        // 540-pixel cell width gives (int)(540 * 1.46) = 788.
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        params.height = (int) (layoutParams.width * 1.46);// 按宽度比例计算封面高度
        holder.cover.setLayoutParams(params);
        holder.container.setLayoutParams(params);

        // With no material the cell shows a white cover, no texts and no click handling.
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().size() == 0) {
            holder.cover.setImageResource(android.R.color.white);
            holder.cover.setVisibility(View.VISIBLE);
            holder.cover.setOnClickListener(null);
            holder.title.setText("");
            holder.desc.setText("");
            return;
        }
        List<AdEntity.Material> materialList = adEntity.getMaterials();
        // Only the first material is used; any later ones are ignored.
        AdEntity.Material material = materialList.get(0);

        // A missing title still shows the ad marker; a title "Foo" becomes "[广告] Foo".
        String title = TextUtils.isEmpty(material.getTitle()) ? "[广告]" : "[广告] " + material.getTitle();
        holder.title.setText(title);
        String desc = TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle();
        holder.desc.setText(desc);
        // reportShowOld runs on every bind of an entity that has material, before either branch
        // below.
        AdReport.getInstance().reportShowOld(adEntity, holder.itemView);
        ImageLoader.loadWithDefault(holder.cover, material.getImg(), android.R.color.black);

        // This stays false unless the ad view accepts the registration, and it decides whether the
        // cover is hidden and whether this holder handles clicks itself.
        boolean isQSRegister = false;

        if (adEntity.getAdView() != null) {
            //注册可点击的区域
            isQSRegister = adEntity.getAdView().registerInteraction(true, adEntity, holder.container, holder.cover);
        } else {
            // With no ad view, a show event is reported with source ALLI_DIRECT and buffer 1, in
            // addition to the reportShowOld call above.
            AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
        }

        // After a successful registration the ad view owns the clicks, so the cover is hidden and
        // no listener is set here.
        holder.cover.setVisibility(isQSRegister ? View.GONE : View.VISIBLE);
        if (!isQSRegister) {
            holder.cover.setOnClickListener(new VideoOnClickListener(holder));
        }
    }

    /**
     * Holds the cell's views and the entity from the latest bind, which the click listener reads
     * at click time.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        public AdEntity adEntity;
        public TextView title;
        private ImageView cover;
        private TextView desc;
        private View rootView;
        private ViewGroup container;

        public InnerViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            cover = itemView.findViewById(R.id.cover);
            desc = itemView.findViewById(R.id.desc);
            rootView = itemView.findViewById(R.id.layout_root);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Reports the click with the same fields as the direct show report, then hands off to Adjump
     * to open the ad.
     */
    class VideoOnClickListener implements View.OnClickListener {
        InnerViewHolder holder;

        VideoOnClickListener(InnerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            jumpAd(v);
        }

        private void jumpAd(View v) {
            // The entity is read when the click happens, so a rebound holder reports its current
            // entity.
            AdEntity adEntity = holder.adEntity;
            AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
            Adjump.jumpOld(v.getContext(), v, adEntity, holder.itemView);
        }
    }
}
