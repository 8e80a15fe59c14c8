/*
 * Creates and binds feed rows for MediaInfo items in a MultiAdapter. On create, it sizes the cover
 * and player areas of both variants to a 16:9 box as wide as the screen minus the parent's
 * horizontal padding. On bind, it shows the header variant for position 0 and the body variant for
 * every other position. It fills in the title, cover and provider details and clears any player
 * views left in the recycled row.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class MediaDetailViewHolder extends ItemViewHolder<MediaInfo, InnerFeedViewHolder> {

    @Override
    public InnerFeedViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.yl_item_media_detail2, parent, false);
        InnerFeedViewHolder viewHolder = new InnerFeedViewHolder(itemView);

        //根据屏幕尺寸，调整高度
        int height;
        // Example: a 1080 px screen with 24 px of padding on each side gives a width of 1032 px
        // and a height of 1032*9/16 = 580 px; integer division drops the .5.
        int defaultWidth = FSScreen.getScreenWidth(parent.getContext()) - parent.getPaddingLeft() - parent.getPaddingRight();
        height = defaultWidth * 9 / 16;

        //第一个item样式
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.mMediaCoverH.getLayoutParams();
        lp.width = defaultWidth;
        lp.height = height;


        // The header cover and both player containers are edited in place, and only mCpLayout is
        // set back explicitly; the row is not yet laid out, so the new sizes apply at its first
        // layout.
        ViewGroup.LayoutParams playerHParams = viewHolder.mPlayerLayoutH.getLayoutParams();
        playerHParams.height = height;


        //正常item样式
        ViewGroup.LayoutParams cpParams = viewHolder.mCpLayout.getLayoutParams();
        cpParams.width = defaultWidth;
        cpParams.height = height;
        viewHolder.mCpLayout.setLayoutParams(cpParams);

        ViewGroup.LayoutParams playerParams = viewHolder.mPlayerLayout.getLayoutParams();
        playerParams.height = height;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(InnerFeedViewHolder holder, int position, MediaInfo data) {
        // A null item leaves the holder showing whatever it was last bound to.
        if (data == null) return;
        holder.mMediaInfo = data;

        // Only position 0 gets the header variant. The fragment keeps the same rule when it
        // chooses which container hosts the player.
        if (position == 0) {
            showHeader(holder, data);
        } else {
            showBody(holder, data);
        }
    }

    private void showHeader(InnerFeedViewHolder holder, MediaInfo data) {
        holder.mLayoutRootH.setVisibility(View.VISIBLE);
        holder.mLayoutRoot.setVisibility(View.GONE);

        holder.mMediaTitleTvH.setText(data.getTitle());
        ImageLoader.loadWithDefault(holder.mMediaCoverH, data.getImage(), R.drawable.yl_ui_bg_video_place_holder);

        // Removes any PlayerView added by an earlier play into this recycled container, so a
        // rebound row shows only its cover until it is tapped.
        holder.mPlayerLayoutH.removeAllViews();
        holder.mPlayerLayoutH.setVisibility(View.GONE);

        // The provider name is shown only when the provider exists and both its id and name are
        // non-empty; otherwise it is hidden so a stale name from a recycled row does not remain.
        if (data.getProvider() != null && !TextUtils.isEmpty(data.getProvider().getId()) && !TextUtils.isEmpty(data.getProvider().getName())) {
            holder.mCpNameH.setVisibility(View.VISIBLE);
            holder.mCpNameH.setText(data.getProvider().getName());
        }else {
            holder.mCpNameH.setVisibility(View.GONE);
        }
    }

    private void showBody(InnerFeedViewHolder holder, MediaInfo data) {
        holder.mLayoutRootH.setVisibility(View.GONE);
        holder.mLayoutRoot.setVisibility(View.VISIBLE);

        holder.mMediaTitleTv.setText(data.getTitle());
        ImageLoader.loadWithDefault(holder.mMediaCoverIv, data.getImage(), R.drawable.yl_ui_bg_video_place_holder);

        holder.mPlayerLayout.removeAllViews();
        holder.mPlayerLayout.setVisibility(View.GONE);
        holder.mCpLayout.setVisibility(View.VISIBLE);

        // The same rule as the header applies here, and the avatar is shown or hidden together
        // with the name.
        if (data.getProvider() != null && !TextUtils.isEmpty(data.getProvider().getId()) && !TextUtils.isEmpty(data.getProvider().getName())) {
            holder.mCpNameTv.setVisibility(View.VISIBLE);
            holder.mCpNameTv.setText(data.getProvider().getName());
            holder.mCpHeaderIv.setVisibility(View.VISIBLE);
            ImageLoader.loadCpRound(holder.mCpHeaderIv, data.getProvider().getAvatar());
        }else {
            holder.mCpNameTv.setVisibility(View.GONE);
            holder.mCpHeaderIv.setVisibility(View.GONE);
        }
    }

}
