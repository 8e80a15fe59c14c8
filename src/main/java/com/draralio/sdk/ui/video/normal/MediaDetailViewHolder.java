/*
 * Creates and binds the row for one related video. Creation inflates the row and fixes the cover's
 * size once, and binding fills in the title, rounded cover, provider name and duration from a
 * MediaInfo.
 */
package com.draralio.sdk.ui.video.normal;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

public class MediaDetailViewHolder extends ItemViewHolder<MediaInfo, InnerViewHolder> {
    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.yl_item_media_detail, parent, false);
        InnerViewHolder viewHolder = new InnerViewHolder(itemView);
        // The cover takes 35% of the parent's inner width at 16:9. For a 1080-pixel screen with no
        // padding that gives 378 wide and 378 * 9 / 16 = 212 high, since integer division drops
        // the fraction.
        double imageWidth = FSScreen.getScreenWidth(parent.getContext()) - parent.getPaddingLeft() - parent.getPaddingRight();
        imageWidth = imageWidth * 0.35;
        int w = (int) imageWidth;
        int h = w * 9 / 16;
        ViewGroup.LayoutParams lp = viewHolder.mMediaCoverIv.getLayoutParams();
        lp.width = w;
        lp.height = h;
        viewHolder.mMediaCoverIv.setLayoutParams(lp);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, MediaInfo mediaInfo) {

        // A null item leaves the recycled views showing whatever they held before.
        if (mediaInfo == null) return;

        holder.mMediaInfo = mediaInfo;

        holder.mMediaTitleTv.setText(mediaInfo.getTitle());

        // The corner radius is 5dp, converted to pixels for the current screen.
        ImageLoader.loadRound(holder.mMediaCoverIv, mediaInfo.getImage(), UiUtil.dip2px(holder.mMediaCoverIv.getContext(), 5), R.drawable.yl_ui_bg_video_place_holder);
        // The name shows only when the provider has both a non-empty id and a non-empty name. The
        // else branch hides it again because a recycled row may still show a previous video's
        // name.
        if (mediaInfo.getProvider() != null && !TextUtils.isEmpty(mediaInfo.getProvider().getId()) && !TextUtils.isEmpty(mediaInfo.getProvider().getName())) {
            holder.mCpNameTv.setVisibility(View.VISIBLE);
            holder.mCpNameTv.setText(mediaInfo.getProvider().getName());
        } else {
            holder.mCpNameTv.setVisibility(View.GONE);
        }

        holder.videoTime.setText(FSString.formatDuration(mediaInfo.getDuration()));

    }
}
