/*
 * Binds one ad entity into a list row. A row with no entity or no materials collapses to zero
 * height. Otherwise the first material fills the title, an optional subtitle and a rounded cover
 * that is resized once the image loads. The show is then reported and exposure is signalled.
 * Clicks go through the ad view's own interaction hook when it accepts them, or else through a
 * listener that reads the holder's current entity and jumps through Adjump.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.AdSizeUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class RelateAdViewHolder extends ItemViewHolder<AdEntity, RelateAdViewHolder.InnerViewHolder> {

    /**
     * Caches the row's views once per holder; adEntity is rewritten on every bind so the click
     * listener always sees the entity bound last.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvAdTitle;
        public TextView mTvAdDesc;
        public ImageView mImAdCover;

        public View rootView;

        public AdEntity adEntity;

        public InnerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.layout_video_cell);
            mTvAdTitle = (TextView) itemView.findViewById(R.id.tv_cp_name);
            mTvAdDesc = (TextView) itemView.findViewById(R.id.tv_media_title);
            mImAdCover = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        }
    }

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_media_detail, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, final AdEntity adEntity) {
        // The cast needs rootView's layout params to be RecyclerView.LayoutParams, or a
        // ClassCastException is thrown.
        final RecyclerView.LayoutParams rootParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // A zero height hides an empty ad without removing it from the adapter; the else branch
        // restores WRAP_CONTENT because a recycled holder may still carry the zero height.
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().size() == 0) {
            rootParams.height = 0;
            holder.rootView.setLayoutParams(rootParams);
            return;
        } else {
            rootParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            holder.rootView.setLayoutParams(rootParams);
        }

        int width = FSScreen.getScreenWidth(holder.rootView.getContext()) - holder.rootView.getPaddingLeft() - holder.rootView.getPaddingRight();
        width = width / 2;
        int height = width * 9 / 16;
        holder.adEntity = adEntity;
        // Only the first material is shown; the check above guarantees the list has at least one.
        AdEntity.Material material = adEntity.getMaterials().get(0);

        // The string resource is prepended to the material title as an ad label.
        holder.mTvAdTitle.setText(holder.itemView.getContext().getString(R.string.yl_ad_s) + material.getTitle());
        // Visibility is set in both branches because a recycled holder keeps the state from its
        // previous item.
        if (TextUtils.isEmpty(material.getSubTitle())) {
            holder.mTvAdDesc.setVisibility(View.GONE);
        } else {
            holder.mTvAdDesc.setVisibility(View.VISIBLE);
            holder.mTvAdDesc.setText(material.getSubTitle());
        }
        // Loads the cover with corner radius 20; the callback sizes it to half the screen width
        // and divides by the image scale, e.g. a 1080-pixel screen and a scale of 1.5 give a 540
        // by 360 cover.
        ImageLoader.loadRound(holder.mImAdCover, material.getImg(), 20, new ImageLoader.Callback() {
            @Override
            public void ready(Drawable drawable, int w, int h) {
                int screenWidth = FSScreen.getScreenWidth(holder.rootView.getContext());
                float scale = AdSizeUtils.getImageScale(w, h);
                ViewGroup.LayoutParams p = holder.mImAdCover.getLayoutParams();
                p.width = screenWidth / 2;
                p.height = (int) (p.width / scale);
                holder.mImAdCover.setLayoutParams(p);
                holder.mImAdCover.setImageDrawable(drawable);
            }
        });

        //广告展示上报
        AdReport.getInstance().reportShowOld(adEntity, holder.itemView);
        // Exposure is signalled to the entity after the show report, using the whole row view.
        adEntity.onExpose(holder.itemView);
        // If the ad view registers its own interaction on the row and cover and returns true, the
        // default click listeners below are not attached.
        boolean hasClick = false;
        if (adEntity.getAdView() != null) {
            hasClick = adEntity.getAdView().registerInteraction(false, adEntity, (ViewGroup) holder.itemView, holder.mImAdCover);
        }
        if (!hasClick) {
            holder.itemView.setOnClickListener(new VideoOnClickListener(holder));
            holder.mImAdCover.setOnClickListener(new VideoOnClickListener(holder));
        }
    }

    /**
     * Holds the holder rather than the entity, so a click resolves the entity at click time and
     * follows rebinds.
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

        private void jumpAd(View view) {
            AdEntity adEntity = holder.adEntity;
            Adjump.jumpOld(view.getContext(), view, adEntity, holder.itemView);
        }
    }

}
