/*
 * Holds direct references to the views of one feed row. They are looked up once in the
 * constructor, so binding does not search the view tree again. MediaViewHolder sizes, wires and
 * fills these fields.
 */
package com.draralio.sdk.ui.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;

public class InnerViewHolder extends RecyclerView.ViewHolder {

    public AdRelativeLayout adContainer;
    public ViewGroup mPlayerLayout;//播放区域
    public RelativeLayout mStillLayout;//封面区域
    public TextView mCpNameTv;//CP名称
    public TextView mMediaTitleTv;//标题
    public ImageView mMediaCoverIv;//封面图片
    public LinearLayout mVideoCell;
    public TextView mMediaTimeTv;
    public ImageView mPlayIv;
    public ImageView mCpHeaderIv;
    public View mInfoLayout;
    /**
     * Set to the bound item each time MediaViewHolder binds this row.
     */
    public MediaInfo mMediaInfo;
    public ViewGroup mCpHeaderLayout;
    public TextView mPlayCountTv;
    public View mPlayCountDivideView;
    /**
     * Created by MediaViewHolder and registered with MemoryCache, which keeps like state in step
     * across rows showing the same video.
     */
    public CacheListener cacheListener;
    public ImageView imageLike;
    public ImageView imageComment;
    public ImageView imageShare;
    public TextView textLike;
    public TextView textComment;
    public ViewGroup likeContainer;
    public ViewGroup commentContainer;

    /**
     * Each lookup returns null if the inflated layout lacks that id. MediaViewHolder inflates
     * yl_item_media and then uses the still, player, header, like, comment and share views
     * directly, so those ids must exist in that layout.
     */
    public InnerViewHolder(View itemView) {
        super(itemView);

        adContainer = itemView.findViewById(R.id.ad_container);
        mPlayerLayout = itemView.findViewById(R.id.layout_player);
        mStillLayout = itemView.findViewById(R.id.layout_content);
        mCpNameTv = itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv = itemView.findViewById(R.id.iv_media_cover);
        mMediaTimeTv = itemView.findViewById(R.id.tv_media_video_time);
        mPlayCountTv = itemView.findViewById(R.id.tv_media_play_count);
        mPlayIv = itemView.findViewById(R.id.iv_media_play);
        mCpHeaderIv = itemView.findViewById(R.id.iv_cp_head);
        mInfoLayout = itemView.findViewById(R.id.layout_info);
        mCpHeaderLayout = itemView.findViewById(R.id.layout_cp_header);
        mVideoCell = itemView.findViewById(R.id.layout_videocell);
        mPlayCountDivideView = itemView.findViewById(R.id.v_play_count_divide);
        imageLike = itemView.findViewById(R.id.ic_like);
        imageComment = itemView.findViewById(R.id.ic_comment);
        imageShare = itemView.findViewById(R.id.ic_share);
        textLike = itemView.findViewById(R.id.tv_like);
        textComment = itemView.findViewById(R.id.tv_comment);
        likeContainer = itemView.findViewById(R.id.rl_like);
        commentContainer = itemView.findViewById(R.id.rl_comment);
    }
}
