/*
 * Holds the views of one related-video row, found by id once when the row is created, so that
 * binding never searches the view tree again. MediaDetailViewHolder sizes the cover, fills these
 * fields and stores the bound video in mMediaInfo, so it can be read back from the holder.
 */
package com.draralio.sdk.ui.video.normal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;

public class InnerViewHolder extends RecyclerView.ViewHolder {
    public MediaInfo mMediaInfo;
    public TextView mCpNameTv;
    public TextView mMediaTitleTv;
    public ImageView mMediaCoverIv;
    public ImageView mCpHeaderIv;
    public ViewGroup mCpLayout;
    public ImageView mPlayIv;
    public ViewGroup mPlayerLayout;
    public TextView videoTime;

    public InnerViewHolder(View itemView) {
        super(itemView);

        mCpNameTv = itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv = itemView.findViewById(R.id.iv_media_cover);
        mCpHeaderIv = itemView.findViewById(R.id.iv_cp_head);
        mCpLayout = itemView.findViewById(R.id.layout_cover);
        mPlayIv = itemView.findViewById(R.id.iv_play);
        mPlayerLayout = itemView.findViewById(R.id.layout_player);
        videoTime = itemView.findViewById(R.id.tv_video_time);
    }

}
