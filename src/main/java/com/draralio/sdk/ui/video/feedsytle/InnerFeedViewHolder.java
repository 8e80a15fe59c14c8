/*
 * Holds view references for one feed row whose layout contains two variants. The fields ending in
 * H belong to the header variant used for the first row, and the others belong to the body variant
 * used for every other row. The binder shows one root and hides the other.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;

public class InnerFeedViewHolder extends RecyclerView.ViewHolder {

    //第一个Item的样式
    public ViewGroup mLayoutRootH;
    public ViewGroup mPlayerLayoutH;
    public ImageView mMediaCoverH;
    public TextView  mMediaTitleTvH;
    public TextView mCpNameH;
    public ViewGroup mCpLayoutH;


    //普通Item的样式
    public ViewGroup mLayoutRoot;
    public TextView  mCpNameTv;
    public TextView mMediaTitleTv;
    public ImageView mMediaCoverIv;
    public ImageView mCpHeaderIv;
    public ViewGroup mCpLayout;
    public ImageView mPlayIv;
    public ViewGroup mPlayerLayout;


    /**
     * Set on every non-null bind. The fragment reads it to report shows, to choose what to play,
     * and to release the player when this row detaches.
     */
    public MediaInfo mMediaInfo;

    /**
     * Looks up both variants' views here, so a recycled holder can be rebound as header or body
     * without inflating again.
     */
    public InnerFeedViewHolder(View itemView) {
        super(itemView);

        mLayoutRootH    = (ViewGroup) itemView.findViewById(R.id.layout_meidia_header);
        mPlayerLayoutH  = (ViewGroup) itemView.findViewById(R.id.layout_player_h);
        mMediaCoverH    = (ImageView) itemView.findViewById(R.id.iv_media_cover_h);
        mMediaTitleTvH  = (TextView) itemView.findViewById(R.id.ui_video_title_h);
        mCpNameH        = (TextView) itemView.findViewById(R.id.ui_video_cp_h);
        mCpLayoutH      = (ViewGroup) itemView.findViewById(R.id.layout_cp_root_h);


        mLayoutRoot     = (ViewGroup) itemView.findViewById(R.id.layout_meidia_body);
        mCpNameTv       = (TextView) itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv   = (TextView) itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv   = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        mCpHeaderIv     = (ImageView) itemView.findViewById(R.id.iv_cp_head);
        mCpLayout       = (ViewGroup) itemView.findViewById(R.id.layout_cover);
        mPlayIv         = (ImageView) itemView.findViewById(R.id.iv_play);
        mPlayerLayout   = (ViewGroup) itemView.findViewById(R.id.layout_player);
    }
}
