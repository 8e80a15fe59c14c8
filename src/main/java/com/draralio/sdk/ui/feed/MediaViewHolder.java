/*
 * Builds and binds the row for one video in the feed. onCreateViewHolder inflates the row, sizes
 * the cover and player areas to one shared 16:9 box, and wires clicks for the cover, author
 * header, comment, like and share. Each handler finds its item through the tag that
 * onBindViewHolder puts on the header layout. Like state is kept in the item, mirrored into
 * MemoryCache, and pushed to other rows through a cache listener. Playback and likes leave the row
 * through the listeners set by setOnPlayerListener and setLikeListener.
 */
package com.draralio.sdk.ui.feed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.Constants;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

public class MediaViewHolder extends ItemViewHolder<MediaInfo, InnerViewHolder> {
    private int width;
    private PlayerOnClickListener mPlayerListener;
    private LikeListener likeListener;


    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, final ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.yl_item_media, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(itemView);
        // 计算好播放器尺寸
        int width= 0;
        if(Constants.MEDIA_WIDTH > 0){
            width = Constants.MEDIA_WIDTH;
        }
        else{
            width = parent.getWidth();
        }

        int height = 0;
        if (Constants.MEDIA_HEIGHT > 0){
            height = Constants.MEDIA_HEIGHT;
        }
            else{
            height = width * 9 / 16;
        }
        Constants.MEDIA_WIDTH = width;
        Constants.MEDIA_HEIGHT = height;
        // The cover and player areas get the same box.
        ViewGroup.LayoutParams params = holder.mStillLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.mStillLayout.setLayoutParams(params);
        params = holder.mPlayerLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.mPlayerLayout.setLayoutParams(params);

        // Cover taps go to the player listener together with this holder.
        holder.mStillLayout.setOnClickListener(new InnerClassListener(holder));

        holder.mCpHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header tag is set in onBindViewHolder, so a tap before any bind does
                // nothing.
                Object object = v.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    CpDetailActivity.start(v.getContext(), ((MediaInfo) object).getProvider(), 1);
                }
            }
        });
        // Clickability comes from FeedConfig; the listener stays attached either way.
        holder.mCpHeaderLayout.setClickable(FeedConfig.getInstance().getAvatarClickable());

        holder.commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment, like and share handlers and the cache listener all read the item
                // from the header's tag, not from the view they are attached to.
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    FeedConfig.jump(v.getContext(), (MediaInfo) object);
                }
            }
        });

        if (FeedConfig.getInstance().isLikeShow()) {
            holder.likeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.likeContainer.setVisibility(View.GONE);
        }

        // Any comment type of 1 or more shows the comment area.
        if (PlayerConfig.getInstance().getCommentType() >= 1) {
            holder.commentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        holder.likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    // The listener sees the item before its flag is toggled.
                    if (likeListener != null) {
                        likeListener.likeVideo((MediaInfo) object);
                    }
                    MediaInfo mediaInfo = (MediaInfo) object;
                    // Example toggle: a liked item with 10 likes becomes unliked with 9 and shows
                    // the empty icon.
                    if (mediaInfo.isLike()) {
                        mediaInfo.setIsLike(0);
                        mediaInfo.setLike_num(mediaInfo.getLike_num() - 1);
                        holder.imageLike.setImageResource(R.drawable.yl_ui_ic_video_praise);
                    } else {
                        mediaInfo.setIsLike(1);
                        mediaInfo.setLike_num(mediaInfo.getLike_num() + 1);
                        holder.imageLike.setImageResource(R.drawable.yl_ui_ic_video_praised);
                    }
                    holder.textLike.setText(YLMathUtil.toRoundString(mediaInfo.getLike_num()));
                    //同步点赞数据
                    MemoryCache.getInstance().put(mediaInfo.getVideo_id(), mediaInfo);
                }

            }
        });
        holder.imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                if (object instanceof MediaInfo) {
                    FeedConfig.getInstance().onShare(holder.imageShare.getContext(), (MediaInfo) object);
                }
            }
        });
        holder.cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo mediaInfo) {
                Object object = holder.mCpHeaderLayout.getTag(R.id.yl_media);
                // A row whose tag is this same object returns at once, because the click handler
                // already changed its flag and count; only another object with the same video id
                // is updated.
                if (!(object instanceof MediaInfo) || mediaInfo == object) return;
                if (mediaInfo.getVideo_id().equals(((MediaInfo) object).getVideo_id())) {
                    ((MediaInfo) object).setIsLike(mediaInfo.getIsLike());
                    // The count moves by one toward the new state, so a like made on another row
                    // takes a copy at 10 to 11.
                    if (((MediaInfo) object).isLike()) {
                        ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() + 1);
                        holder.imageLike.setImageResource(R.drawable.yl_ui_ic_video_praised);
                    } else {
                        ((MediaInfo) object).setLike_num(((MediaInfo) object).getLike_num() - 1);
                        holder.imageLike.setImageResource(R.drawable.yl_ui_ic_video_praise);
                    }
                    holder.textLike.setText(YLMathUtil.toRoundString(((MediaInfo) object).getLike_num()));
                }
            }
        };
        // One listener is added to the shared cache for each row created.
        MemoryCache.getInstance().addListener(holder.cacheListener);
        return holder;

    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, MediaInfo mediaInfo) {
        if (mediaInfo == null) return;
        holder.mMediaInfo = mediaInfo;
        // For a user who is not logged in, the cached like flag overrides the item's own flag, so
        // local taps survive rebinding.
        if (!YLUser.getInstance().isLogin() && MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()) != null)
            mediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()).getIsLike());

        holder.mMediaTitleTv.setText(mediaInfo.getTitle());
        ImageLoader.loadWithDefault(holder.mMediaCoverIv, mediaInfo.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        holder.mMediaTimeTv.setText(FSString.formatDuration(mediaInfo.getDuration()));
        // The play count and its divider are hidden on every bind.
        holder.mPlayCountDivideView.setVisibility(View.GONE);
        holder.mPlayCountTv.setVisibility(View.GONE);

        // The author is shown only when the item has a provider with both a non-empty id and a
        // non-empty name.
        if (mediaInfo.getProvider() != null && !TextUtils.isEmpty(mediaInfo.getProvider().getId()) && !TextUtils.isEmpty(mediaInfo.getProvider().getName())) {
            holder.mCpNameTv.setVisibility(View.VISIBLE);
            holder.mCpHeaderIv.setVisibility(View.VISIBLE);
            holder.mCpNameTv.setText(mediaInfo.getProvider().getName());
            ImageLoader.loadCpRound(holder.mCpHeaderIv, mediaInfo.getProvider().getAvatar());
        } else {
            holder.mCpNameTv.setVisibility(View.GONE);
            holder.mCpHeaderIv.setVisibility(View.GONE);
        }

        if (FeedConfig.getInstance().isShareShow()) {
            holder.imageShare.setVisibility(View.VISIBLE);
        } else {
            holder.imageShare.setVisibility(View.GONE);
        }

        if (mediaInfo.isLike()) {
            holder.imageLike.setImageResource(R.drawable.yl_ui_ic_video_praised);
        } else {
            holder.imageLike.setImageResource(R.drawable.yl_ui_ic_video_praise);
        }
        // Every click handler and the cache listener read this tag.
        holder.mCpHeaderLayout.setTag(R.id.yl_media, mediaInfo);
        holder.mStillLayout.setVisibility(View.VISIBLE);
        holder.textLike.setText(YLMathUtil.toRoundString(mediaInfo.getLike_num()));
        holder.textComment.setText(YLMathUtil.toRoundString(mediaInfo.getComment_num()));
    }

    public void setLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /**
     * Receives the item on a like tap, before the row toggles it.
     */
    public interface LikeListener {
        void likeVideo(MediaInfo mediaInfo);
    }


    /**
     * Keeps its own row, so the player listener learns which row's cover was tapped; it does
     * nothing until setOnPlayerListener is called.
     */
    private class InnerClassListener implements View.OnClickListener {
        private final InnerViewHolder innerViewHolder;

        InnerClassListener(InnerViewHolder innerViewHolder) {
            this.innerViewHolder = innerViewHolder;
        }

        public void onClick(View v) {
            if (mPlayerListener != null) {
                mPlayerListener.play(innerViewHolder);
            }
        }
    }

    public void setOnPlayerListener(PlayerOnClickListener listener) {
        mPlayerListener = listener;
    }

    public static abstract class PlayerOnClickListener {
        public abstract void play(InnerViewHolder holder);
    }


}
