/*
 * Shows one media item in a follow list: cover, title, duration, provider name and avatar, like
 * and comment counts, and like, comment and share controls. The constructor finds the views,
 * attaches listeners, applies the FeedConfig and PlayerConfig switches and registers a
 * CacheListener with the shared MemoryCache. onBindViewHolder fills the views and tags
 * mCpHeaderLayout with the bound MediaInfo, and the button and cache listeners read that tag back.
 * A like tap flips the tagged MediaInfo's flag and count and puts it into MemoryCache. The cache
 * listener copies the like flag from a different MediaInfo object with the same video id.
 */
package com.draralio.sdk.ui.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.feed.MediaViewHolder;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;

public class MediaRecycleViewHolder extends RecyclerView.ViewHolder {
    public ImageView coverBack;
    public TextView mCpNameTv;
    public TextView mMediaTitleTv;
    public ImageView mMediaCoverIv;
    public TextView mMediaTimeTv;
    public ImageView mPlayIv;
    public TextView mPlayCountTv;
    public ImageView mCpHeaderIv;
    public View mInfoLayout;
    public ViewGroup mPlayerLayout;
    public ViewGroup mCpHeaderLayout;
    public LinearLayout mVideoCell;
    public View mPlayCountDivideView;
    public RelativeLayout mStillLayout;

    public TextView textLike;  //赞
    public TextView textComment;  //评论
    public ImageView imageLike;
    public ImageView imageShare;
    public ImageView imageComment;
    public ViewGroup likeContainer;
    public ViewGroup commentContainer;

    /**
     * Set through setLikeListener; when it is null, a like tap only updates local state and the
     * cache.
     */
    public MediaViewHolder.LikeListener likeListener;
    public CacheListener cacheListener;

    /**
     * This is the last MediaInfo bound; after a bind it is the same object as the mCpHeaderLayout
     * tag.
     */
    public MediaInfo mMediaInfo;

    public MediaRecycleViewHolder(final View itemView) {
        super(itemView);
        // Before any bind, mMediaInfo is null and a tap does nothing. A provider of type 1 goes
        // through FeedConfig.jump; any other type, or no provider, opens LittleVideoActivity with
        // a one-item list.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaInfo != null) {
                    if (mMediaInfo.getProvider() != null && mMediaInfo.getProvider().getType() == 1) {
                        FeedConfig.jump(v.getContext(), mMediaInfo);
                    } else {
                        List<MediaInfo> lvInfos = new ArrayList<MediaInfo>();
                        lvInfos.add(mMediaInfo);
                        LittleVideoActivity.start(itemView.getContext(), lvInfos);
                    }
                }
            }
        });

        // initView must run before the listeners below are attached, because they go on views it
        // looks up.
        initView(itemView);

        mCpHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.yl_media);
                // A video without a provider has no author page to open.
                if (tag instanceof MediaInfo && ((MediaInfo) tag).getProvider() != null) {
                    Context context = v.getContext();
                    MediaInfo media = (MediaInfo) tag;
                    // The second argument is the provider type modulo 2: type 1 passes 1 and type
                    // 2 passes 0.
                    CpDetailActivity.start(context, media.getProvider(), media.getProvider().getType()%2);
                }
            }
        });
        // The comment, like and share listeners read the header tag, so they do nothing until the
        // first bind sets it.
        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = mCpHeaderLayout.getTag(R.id.yl_media);
                if (tag instanceof MediaInfo) {
                    MediaInfo media = (MediaInfo) tag;
                    FeedConfig.jump(v.getContext(), media);
                }
            }
        });
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = mCpHeaderLayout.getTag(R.id.yl_media);
                if (tag instanceof MediaInfo) {
                    // The listener runs before the local flip, so it sees the like state from
                    // before the tap.
                    if (likeListener != null) {
                        likeListener.likeVideo((MediaInfo) tag);
                    }

                    MediaInfo media = (MediaInfo) tag;
                    // A liked video with 5 likes becomes unliked with 4 and shows the plain praise
                    // icon; an unliked one goes from 5 to 6 and shows the praised icon.
                    if (media.isLike()) {
                        media.setIsLike(0);
                        media.setLike_num(media.getLike_num() - 1);
                        imageLike.setImageResource(R.drawable.yl_ui_ic_video_praise);
                    } else {
                        media.setIsLike(1);
                        media.setLike_num(media.getLike_num() + 1);
                        imageLike.setImageResource(R.drawable.yl_ui_ic_video_praised);
                    }
                    textLike.setText(YLMathUtil.toRoundString(media.getLike_num()));
                    // The cache is keyed by video id, so this entry replaces any earlier copy of
                    // the same video.
                    MemoryCache.getInstance().put(media.getVideo_id(),media);
                }

            }
        });
        // These switches are read only here, so a config change affects holders created afterwards
        // but not existing ones.
        if (FeedConfig.getInstance().isLikeShow()) {
            likeContainer.setVisibility(View.VISIBLE);
        } else {
            likeContainer.setVisibility(View.GONE);
        }
        // A comment type of 1 or more shows the comment control; 0 or below hides it.
        if (PlayerConfig.getInstance().getCommentType()>=1) {
            commentContainer.setVisibility(View.VISIBLE);
        } else {
            commentContainer.setVisibility(View.GONE);
        }
        if (FeedConfig.getInstance().isShareShow()) {
            imageShare.setVisibility(View.VISIBLE);
        } else {
            imageShare.setVisibility(View.GONE);
        }
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = mCpHeaderLayout.getTag(R.id.yl_media);
                if (tag instanceof MediaInfo) {
                    FeedConfig.getInstance().onShare(imageShare.getContext(), (MediaInfo) tag);
                }
            }
        });
        // The listener skips a change carrying the very object bound here. For a different object
        // with the same video id, it copies the like flag, then moves the count one step toward
        // the new flag. For example, a tag that is unliked with 10 likes becomes liked with 11.
        cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo mediaInfo) {
                Object tag = mCpHeaderLayout.getTag(R.id.yl_media);
                if (tag instanceof MediaInfo) {
                    if (mediaInfo != tag) {
                        if (mediaInfo.getVideo_id().equals(((MediaInfo) tag).getVideo_id())) {
                            ((MediaInfo) tag).setIsLike(mediaInfo.getIsLike());
                            if (((MediaInfo) tag).isLike()){

                                ((MediaInfo) tag).setLike_num(((MediaInfo) tag).getLike_num()+1);
                                imageLike.setImageResource(R.drawable.yl_ui_ic_video_praised);
                            }else{
                                ((MediaInfo) tag).setLike_num(((MediaInfo) tag).getLike_num()-1);

                                imageLike.setImageResource(R.drawable.yl_ui_ic_video_praise);
                            }
                            textLike.setText(YLMathUtil.toRoundString(((MediaInfo) tag).getLike_num()));
                        }
                    }
                }
            }
        };
        // Each constructed holder registers its own listener with the singleton cache.
        MemoryCache.getInstance().addListener(cacheListener);
    }

    /**
     * The casts assume the view types used in yl_item_media.
     */
    private void initView(View itemView) {
        mPlayerLayout = (ViewGroup) itemView.findViewById(R.id.layout_player);
        mStillLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);
        mCpNameTv = (TextView) itemView.findViewById(R.id.tv_cp_name);
        mMediaTitleTv = (TextView) itemView.findViewById(R.id.tv_media_title);
        mMediaCoverIv = (ImageView) itemView.findViewById(R.id.iv_media_cover);
        mMediaTimeTv = (TextView) itemView.findViewById(R.id.tv_media_video_time);
        mPlayCountTv = (TextView) itemView.findViewById(R.id.tv_media_play_count);
        mPlayIv = (ImageView) itemView.findViewById(R.id.iv_media_play);
        mCpHeaderIv = (ImageView) itemView.findViewById(R.id.iv_cp_head);
        mInfoLayout = itemView.findViewById(R.id.layout_info);
        mCpHeaderLayout = (ViewGroup) itemView.findViewById(R.id.layout_cp_header);
        mVideoCell = (LinearLayout) itemView.findViewById(R.id.layout_videocell);
        mPlayCountDivideView = itemView.findViewById(R.id.v_play_count_divide);
        imageLike = (ImageView) itemView.findViewById(R.id.ic_like);
        imageComment = (ImageView) itemView.findViewById(R.id.ic_comment);

        imageShare = (ImageView) itemView.findViewById(R.id.ic_share);

        textLike = (TextView) itemView.findViewById(R.id.tv_like);
        textComment = (TextView) itemView.findViewById(R.id.tv_comment);
        likeContainer = (ViewGroup) itemView.findViewById(R.id.rl_like);
        commentContainer = (ViewGroup) itemView.findViewById(R.id.rl_comment);

        coverBack = (ImageView) itemView.findViewById(R.id.iv_media_back);
    }

    /**
     * An item that is not a MediaInfo leaves the previously bound MediaInfo in place.
     */
    public void onBindViewHolder(int pos, Object item) {
        // The next lines read mMediaInfo directly, so they need either this item or an earlier
        // bind.
        if (item instanceof MediaInfo) {
            mMediaInfo = (MediaInfo) item;
        }
        // The braceless check covers only the next if: while logged out, the like flag comes from
        // any cached copy with the same video id, and only the flag is taken, not the count.
        if (!YLUser.getInstance().isLogin())//未登录状态点赞
        if (MemoryCache.getInstance().getMediaInfo(mMediaInfo.getVideo_id()) != null) {
            mMediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mMediaInfo.getVideo_id()).getIsLike());
        }
        mMediaTitleTv.setText(mMediaInfo.getTitle());
        ImageLoader.loadWithDefault(mMediaCoverIv, mMediaInfo.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        mMediaTimeTv.setText(FSString.formatDuration(mMediaInfo.getDuration()));
        // The play count and its divider are always hidden here.
        mPlayCountDivideView.setVisibility(View.GONE);
        mPlayCountTv.setVisibility(View.GONE);
        // The provider name and avatar show only when the provider has a non-empty id and name.
        if (mMediaInfo.getProvider() != null && !TextUtils.isEmpty(mMediaInfo.getProvider().getId()) && !TextUtils.isEmpty(mMediaInfo.getProvider().getName())) {
            mCpNameTv.setVisibility(View.VISIBLE);
            mCpHeaderIv.setVisibility(View.VISIBLE);
            mCpNameTv.setText(mMediaInfo.getProvider().getName());
            ImageLoader.loadCpRound(mCpHeaderIv, mMediaInfo.getProvider().getAvatar());
        } else {
            mCpNameTv.setVisibility(View.GONE);
            mCpHeaderIv.setVisibility(View.GONE);
        }
        if (mMediaInfo.isLike()) {
            imageLike.setImageResource(R.drawable.yl_ui_ic_video_praised);
        } else {
            imageLike.setImageResource(R.drawable.yl_ui_ic_video_praise);
        }
        // The listeners read this tag, so setting it on every bind keeps a recycled holder acting
        // on the item it now shows.
        mCpHeaderLayout.setTag(R.id.yl_media, mMediaInfo);
        mStillLayout.setVisibility(View.VISIBLE); // 复用时，状态恢复
        textLike.setText(YLMathUtil.toRoundString(mMediaInfo.getLike_num()));
        textComment.setText(YLMathUtil.toRoundString(mMediaInfo.getComment_num()));
    }

    public void setLikeListener(MediaViewHolder.LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public interface LikeListener {
        void likeVideo(MediaInfo mediaInfo);
    }
}
