/*
 * Binds a MediaInfo to a video card showing a cover, a blurred backdrop and a like count. Each
 * created holder registers its cacheListener with the MemoryCache singleton. When a MediaInfo with
 * the same video ID is reported, the holder copies its like count and like state into the item it
 * is showing and refreshes the count text. isUgc chooses the cover style: a rounded FIT_XY cover,
 * or a FIT_CENTER cover over a blurred rounded copy. It affects binds made after setUgc.
 */
package com.draralio.sdk.ui.cp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.uibase.util.UiUtil;

public class CpVideoViewHolder extends ItemViewHolder<MediaInfo, CpVideoViewHolder.InnerViewHolder> {

    /**
     * Defaults to the rounded FIT_XY style.
     */
    private boolean isUgc = true;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.yl_cpdetail_holder, null);
        InnerViewHolder innerViewHolder = new InnerViewHolder(view);
        MemoryCache.getInstance().addListener(innerViewHolder.cacheListener);//缓存监听
        return innerViewHolder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, MediaInfo mediaInfo) {//Data／ugc页面共用绑定数据
        // A null item returns early, so the holder keeps whatever it showed before.
        if (mediaInfo == null)
            return;
        holder.mediaInfo = mediaInfo;
        ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
        // Example: a screen width of 1080 gives a width of 540 and a height of 788 (540 × 1.46 =
        // 788.4, truncated).
        lp.width = FSScreen.getScreenWidth(holder.cover.getContext()) / 2;
        lp.height = (int) ((lp.width) * (1.46));
        holder.cover.setLayoutParams(lp);
        // The same params object goes to both views, so the blur layer always matches the cover's
        // size.
        holder.coverBlur.setLayoutParams(lp);
        ImageLoader.load(holder.cover, mediaInfo.getImage());
        holder.likeCount.setText(YLMathUtil.toRoundString(mediaInfo.getLike_num()));
        if (!isUgc) {
            ImageLoader.load(holder.cover,mediaInfo.getImage());
            ImageLoader.loadBlurRound(holder.coverBlur,mediaInfo.getImage(), 10, 1, UiUtil.dip2px(holder.cover.getContext(),2f));

            holder.cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.loadRound(holder.cover,mediaInfo.getImage(), UiUtil.dip2px(holder.cover.getContext(),5f),R.drawable.yl_ui_bg_video_place_holder);
        }
    }

    public void setUgc(boolean ugc) {
        isUgc = ugc;
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder{

        public MediaInfo mediaInfo;
        public ImageView cover;
        public TextView likeCount;
        public ImageView coverBlur;

        private CacheListener cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo info) {
                // Matched against the last bound item, so a recycled holder tracks the video it
                // currently shows.
                if(info.getVideo_id().equals(mediaInfo.getVideo_id())){
                    mediaInfo.setLike_num(info.getLike_num());
                    mediaInfo.setIsLike(info.getIsLike());
                    likeCount.setText(YLMathUtil.toRoundString(mediaInfo.getLike_num()));
                }
            }
        };

        public InnerViewHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.cover);
            likeCount = itemView.findViewById(R.id.tv_like_count);
            coverBlur = itemView.findViewById(R.id.iv_cover_blur);

        }
    }
}
