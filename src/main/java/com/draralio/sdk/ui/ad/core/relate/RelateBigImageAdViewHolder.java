/*
 * Binds an ad entity into a row with a full-width 16:9 cover. Cover size and the click listener
 * are set once, when the holder is created, so binding only fills the text, loads the image with a
 * placeholder and reports the show. The click listener reads the holder's entity when a click
 * happens, so each rebind also changes the click target.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class RelateBigImageAdViewHolder extends ItemViewHolder<AdEntity, RelateBigImageAdViewHolder.InnerViewHolder> {

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImAdCover;
        public TextView mTvAdTitle;
        public TextView mTvAdDesc;

        public AdEntity adEntity;

        public InnerViewHolder(View itemView) {
            super(itemView);
            mTvAdTitle = (TextView) itemView.findViewById(R.id.tv_cp_name);
            mTvAdDesc = (TextView) itemView.findViewById(R.id.tv_media_title);
            mImAdCover = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        }
    }

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_media_detail_ad, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        holder.itemView.setVisibility(View.VISIBLE);
        // Cover width is the parent's width minus its horizontal padding, and height is width × 9
        // / 16 in integer math, e.g. 1080 gives 607.
        int width = FSScreen.getScreenWidth(parent.getContext()) - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = width * 9 / 16;
        // The cast needs the cover's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.mImAdCover.getLayoutParams();
        p.width = width;
        p.height = height;
        holder.mImAdCover.setLayoutParams(p);
        // Attached once per holder; the listener reads holder.adEntity when clicked, so rebinding
        // changes the target without a new listener.
        holder.itemView.setOnClickListener(new VideoOnClickListener(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, final AdEntity adEntity) {
        // A null entity returns early, and the views keep whatever was bound before.
        if (adEntity == null) return;
        holder.adEntity = adEntity;
        // Only the first material is shown.
        AdEntity.Material material = adEntity.getMaterials().get(0);
        holder.mTvAdTitle.setText(holder.itemView.getContext().getString(R.string.yl_ad_s) + material.getTitle());
        if (TextUtils.isEmpty(material.getSubTitle())) {
            holder.mTvAdDesc.setVisibility(View.GONE);
        } else {
            holder.mTvAdDesc.setVisibility(View.VISIBLE);
            holder.mTvAdDesc.setText(material.getSubTitle());
        }
        // The placeholder drawable shows until the image arrives.
        ImageLoader.loadWithDefault(holder.mImAdCover, material.getImg(), R.drawable.yl_ui_bg_video_place_holder);
        //广告展示上报
        AdReport.getInstance().reportShowOld(adEntity, holder.itemView);
    }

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
