/*
 * Binds MediaInfo items of a vertical short-video feed to item views and routes taps on comment,
 * share, like, avatar and follow to listeners set from outside, sending report events along the
 * way. onCreateViewHolder inflates the item, gives each holder one shared click listener and
 * registers a MemoryCache listener that copies like changes made elsewhere into the bound item.
 * onBindViewHolder fills the texts, scales the cover against the layout manager's size and tags
 * each tappable view with the bound MediaInfo, which the click handlers read back through getTag.
 * setLayoutManager must be called before any cover finishes loading.
 */
package com.draralio.sdk.ui.littlevideo;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.ui.listener.OnTimeClickListener;
import com.draralio.sdk.common.util.CacheListener;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.VideoFeedBackBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.MagicEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.view.LittleVideoUiView;
import com.draralio.sdk.uibase.ui.adapter.OnViewAttachListener;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.widget.LikeView;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

/**
 * 描述：Feed流的ViewHolder，对外接口
 * 1.点击事件的监听
 * 头像、心、评论事件给外部
 */

public class LittleVideoViewHolder extends ItemViewHolder<MediaInfo, LittleVideoViewHolder.InnerViewHolder> {

    /**
     * Receives single and double taps from each holder's LikeView. All listener fields are read at
     * tap time, so a listener set after holders exist still takes effect.
     */
    private OnLikeViewListener onGestureListener;
    private LittleVideoLikeListener mLikeListener;

    private LittleVideoCommentListener mCommentListener;
    public LittleVideoFollowListener followListener;

    /**
     * Gives the list's width and height used to scale covers; it is null until setLayoutManager is
     * called.
     */
    private LinearLayoutManager mManager;

    public void setLayoutManager(LinearLayoutManager manager) {
        this.mManager = manager;
    }


    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.yl_item_videoview, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(itemView);

        // One instance per holder serves all four views. It tells them apart by view id and takes
        // the item from the view tag, so onBindViewHolder must set those tags.
        ItemOnClickListener clickListener = new ItemOnClickListener(holder);
        holder.commentContainer.setOnClickListener(clickListener);
        holder.share.setOnClickListener(clickListener);
        holder.heart.setOnClickListener(clickListener);
        // When avatar clicks are turned off in config, the head container gets no listener here
        // and avatar taps do nothing.
        if (FeedConfig.getInstance().getAvatarClickable())
            holder.headContainer.setOnClickListener(clickListener);

        // Reads holder.mediaInfo and the adapter position when tapped, so it always acts on the
        // current binding rather than the one at creation.
        holder.follow.setOnClickListener(new OnTimeClickListener() {
            @Override
            public void onTimeClick(View v) {
                if (followListener != null)
                    followListener.onFollowClick(holder.mediaInfo, holder.getAdapterPosition());
            }
        });

        // Skips the cached object when it is the very item this holder has bound, because that
        // item already holds the values. Otherwise it copies the like count and like flag when the
        // video ids match. Note that updateInfo takes its counts from the incoming info, not from
        // the tag.
        holder.cacheListener = new CacheListener() {
            @Override
            public void onCacheMediaChange(MediaInfo info) {
                Object tag = holder.commentContainer.getTag();
                if (tag instanceof MediaInfo) {
                    if (info != tag && info.getVideo_id().equals(((MediaInfo) tag).getVideo_id())) {
                        ((MediaInfo) tag).setLike_num(info.getLike_num());
                        ((MediaInfo) tag).setIsLike(info.getIsLike());

                        holder.updateInfo(info);

                    }
                }
            }
        };

        // Registered once for each created holder, so every live holder hears each cache change
        // and filters it by video id.
        MemoryCache.getInstance().addListener(holder.cacheListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, int position, MediaInfo mediaInfo) {

        // A null item leaves the holder showing whatever it was bound to before.
        if (mediaInfo == null) return;

        // Stored so that the follow button and updateFollow see the current item.
        holder.mediaInfo = mediaInfo;
        // 未登录时复用缓存中MediaInfo的点赞状态
        if (!YLUser.getInstance().isLogin() && MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()) != null) {
            // This changes the passed item itself, so later clicks and the like display see the
            // cached like state.
            mediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()).getIsLike());
        }

        holder.title.setText(mediaInfo.getTitle());


        // Clears the recycled holder's old cover so it is not shown while the new image loads.
        holder.cover.setImageResource(0);
        ImageLoader.load(holder.cover, mediaInfo.getImage(), new ImageLoader.Callback() {
            @Override
            public void ready(Drawable drawable, int width, int height) {
                // Scaling pivots on the centre of the list's area, so a stretched cover stays
                // centred. setLayoutManager must be called before any cover finishes loading,
                // since mManager is used here without a null check.
                holder.cover.setPivotX(mManager.getWidth() / 2.0f);
                holder.cover.setPivotY(mManager.getHeight() / 2.0f);
                // A recycled holder may keep the scale of its last cover on either axis.
                holder.cover.setScaleX(1);
                holder.cover.setScaleY(1);
                // Example with a 1080x1920 list (divRatio 1.78). A 720x1440 image has wh 2.0,
                // which is taller: scale = 2.0*1080 = 2160, so scaleY = 2160/1920 = 1.125.
                float wh = height * 1.0f / width; // 宽高比h
                float divRatio = mManager.getHeight() * 1.0f / mManager.getWidth(); // 屏幕宽高比
                // When wh equals divRatio, neither branch runs and both scales stay 1.
                if (wh > divRatio) { // 长的图
                    float scale = height * 1.0f / width * mManager.getWidth(); // 实际高度
                    holder.cover.setScaleY(scale / mManager.getHeight());
                } else if (wh < divRatio) { // 短的图
                    // The 1.45 threshold chooses between widening and flattening. For a 1080x1620
                    // image (wh 1.5), width/height*1920 = 1280, so scaleX = 1280/1080 ≈ 1.19. For
                    // a 1280x720 image (wh 0.5625), 1080*720/1280 = 607.5, so scaleY = 607.5/1920
                    // ≈ 0.32.
                    if (wh > 1.45) {
                        float scale1 = width * 1.0f / height * mManager.getHeight(); // 实际宽度
                        holder.cover.setScaleX(scale1 / mManager.getWidth());
                    } else {
                        float scale1 = mManager.getWidth() * 1.0f;
                        float scale = scale1 * height / width; // 实际高度
                        holder.cover.setScaleY(scale / mManager.getHeight());
                    }
                }

                // A null drawable still gets the scale applied, but the cover stays empty after
                // the reset above.
                if (drawable != null)
                    holder.cover.setImageDrawable(drawable);
            }
        });

        // With no provider the avatar is not reloaded, so a recycled holder keeps showing its
        // previous avatar image.
        if (mediaInfo.getProvider() != null) {
            ImageLoader.loadCpRound(holder.avatar, mediaInfo.getProvider().getAvatar());
            holder.cpName.setVisibility(View.VISIBLE);

            String flag = "";
            // The "@" prefix is added only in STYLE_RIGHT.
            if (LittleVideoConfig.getInstance().getLittleVideoStyle() == LittleVideoConfig.LittleVideoStyle.STYLE_RIGHT) {
                flag = "@";
            }
            holder.cpName.setText(flag + mediaInfo.getProvider().getName());
        } else {
            holder.cpName.setVisibility(View.GONE);
        }

        // ItemOnClickListener reads these tags back. The commentContainer tag is also the object
        // that the cache listener compares and updates.
        holder.commentContainer.setTag(mediaInfo);
        holder.heart.setTag(mediaInfo);
        holder.share.setTag(mediaInfo);
        holder.headContainer.setTag(mediaInfo);


        // Counts of 10000 or more are shortened by toRoundString, for example 21500 is shown as
        // "2.1w".
        holder.likeCount.setText(toRoundString(mediaInfo.getLike_num()));
        holder.commentText.setText(toRoundString(mediaInfo.getComment_num()));

        holder.littleVideoUiView.setLike(mediaInfo.isLike());


        // An ad is shown only when the extra entity is an AdEntity at the VERTICAL_BOX position.
        // Otherwise the ad is cleared, so a recycled holder drops the previous item's ad.
        if (mediaInfo.getExtraEntity() instanceof AdEntity &&
                AdConstants.AdName.VERTICAL_BOX.value.equals(((AdEntity) mediaInfo.getExtraEntity()).getAdPos())) {
            AdEntity adEntity = (AdEntity) mediaInfo.getExtraEntity();
            holder.littleVideoUiView.setAdEntity(adEntity);
        } else {
            holder.littleVideoUiView.setAdEntity(null);
        }
    }

    /**
     * 数字文字处理，比如10000~10999显示1w，20000~20999显示2w，21000~21999显示2.1w
     */
    private String toRoundString(int num) {
        // Numbers below 10000, including negative ones, are returned unchanged.
        if (num < 10000) {
            return num + "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Whole ten-thousands: 21500/10000 = 2. The next step adds the thousands digit,
            // 21500/1000%10 = 1, which gives "2.1w".
            builder.append(num / 10000);

            // A zero thousands digit is left out (20999 gives "2w"). Digits are cut off, not
            // rounded (29999 gives "2.9w").
            if ((num / 1000 % 10) != 0) {
                builder.append(".");
                builder.append(num / 1000 % 10 );
            }

            builder.append("w");

            return builder.toString();
        }
    }


    public void setOnLikeViewListener(OnLikeViewListener listener) {
        this.onGestureListener = listener;
    }


    public void setCommentListener(LittleVideoCommentListener listener) {
        this.mCommentListener = listener;
    }

    public void setHeartListener(LittleVideoLikeListener listener) {
        this.mLikeListener = listener;
    }

    public void setFollowListener(LittleVideoFollowListener listener) {
        this.followListener = listener;
    }

    /**
     * A single tap passes only the holder and its position. A double tap also passes the item
     * taken from the heart's tag.
     */
    public interface OnLikeViewListener {
        void onSingleClick(RecyclerView.ViewHolder holder, int position);

        void onDoubleClick(MediaInfo info, InnerViewHolder holder, int position);
    }


    public interface LittleVideoCommentListener {
        void onClickComment(MediaInfo mediaInfo);
    }

    public interface LittleVideoLikeListener {
        /**
         * Called after the VIDEO_LIKE report has been sent and before the CLICK_LIKE user event.
         */
        void onClickLike(MediaInfo mediaInfo, InnerViewHolder holder, int position);
    }

    public interface LittleVideoFollowListener {
        void onFollowClick(MediaInfo mediaInfo, int pos);
    }


    class ItemOnClickListener implements View.OnClickListener {

        private final InnerViewHolder holder;

        ItemOnClickListener(InnerViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The tag is null until the first bind, which is why each branch checks mediaInfo
            // before using it.
            MediaInfo mediaInfo = (MediaInfo) v.getTag();
            if (v.getId() == R.id.ll_comment) {

                if (mediaInfo != null) {

                    if (mCommentListener != null)
                        mCommentListener.onClickComment(mediaInfo);

                    String cpId = "";
                    // cpId stays empty when the item has no provider. The same fallback is
                    // repeated in every branch.
                    if (mediaInfo.getProvider() != null) cpId = mediaInfo.getProvider().getId();

                    YLReport.instance()
                            .reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_COMMENT,
                                    mediaInfo.getTaskID(), cpId, mediaInfo.getVideo_id(), 0);
                }

            } else if (v.getId() == R.id.ic_share) {

                if (mediaInfo == null) return;

                String cpId = "";
                if (mediaInfo.getProvider() != null) cpId = mediaInfo.getProvider().getId();

                YLReport.instance()
                        .reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_SHARE,
                                mediaInfo.getTaskID(), cpId, mediaInfo.getVideo_id(), 0);

                if (LittleVideoConfig.getInstance().getShareCallback() != null)
                    LittleVideoConfig.getInstance().getShareCallback().onShare(v.getContext(), mediaInfo);

            } else if (v.getId() == R.id.ic_like) {

                if (mediaInfo == null) return;

                VideoFeedBackBody body = new VideoFeedBackBody();
                // The action follows the like state before the tap, "cancel" if already liked and
                // "like" otherwise. This handler never changes isLike itself.
                if (mediaInfo.isLike()) {
                    body.setAction("cancel");
                } else {
                    body.setAction("like");
                }
                body.setVideoid(mediaInfo.getVideo_id());
                YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE, body);

                if (mLikeListener != null)
                    mLikeListener.onClickLike(mediaInfo, holder, holder.getAdapterPosition());

                String cpId = "";
                if (mediaInfo.getProvider() != null) cpId = mediaInfo.getProvider().getId();

                YLReport.instance()
                        .reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_LIKE,
                                mediaInfo.getTaskID(), cpId, mediaInfo.getVideo_id(), 0);


            } else if (v.getId() == R.id.rl_head) {

                if (mediaInfo == null) return;

                // The avatar callback runs before the provider detail screen is started and before
                // the CP click is reported.
                if (LittleVideoConfig.getInstance().getOnAvatarClickListener() != null)
                    LittleVideoConfig.getInstance().getOnAvatarClickListener().onAvatarClick();

                CpDetailActivity.start(v.getContext(), mediaInfo.getProvider(), 0);

                String cpId = "";
                if (mediaInfo.getProvider() != null) cpId = mediaInfo.getProvider().getId();

                YLReport.instance()
                        .reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_CP,
                                mediaInfo.getTaskID(), cpId, mediaInfo.getVideo_id(), 0);
            }
        }
    }

    /**
     * ViewHolder
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder implements OnViewAttachListener {

        public TextView title;
        public ImageView cover, avatar, heart;

        public TextView cpName;

        public ImageView comment;
        public TextView commentText;

        public LinearLayout commentContainer, likeContainer;
        public RelativeLayout headContainer;

        public ViewGroup playerLayout, stillLayout;
        public ImageView play, share;

        public TextView likeCount;

        public LittleVideoUiView littleVideoUiView;
        public AdFrameLayout goodAdContainer;

        public CacheListener cacheListener;

        public MediaInfo mediaInfo;

        public LikeView likeView;

        public ImageView follow;

        /**
         * The ad engine is attached from outside through setEngine. upAdToImage acts only when it
         * is a MagicEngine.
         */
        private IYLAdEngine<AdFrameLayout> engine;

        public InnerViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);

            avatar = (ImageView) itemView.findViewById(R.id.ic_head);

            likeContainer = (LinearLayout) itemView.findViewById(R.id.ll_like);

            heart = (ImageView) itemView.findViewById(R.id.ic_like);

            likeView = itemView.findViewById(R.id.like_view);

            cover = (ImageView) itemView.findViewById(R.id.cover);

            playerLayout = (ViewGroup) itemView.findViewById(R.id.layout_player);
            stillLayout = (ViewGroup) itemView.findViewById(R.id.layout_content);

            play = (ImageView) itemView.findViewById(R.id.ic_play);

            cpName = (TextView) itemView.findViewById(R.id.cpname);

            comment = (ImageView) itemView.findViewById(R.id.ic_comment);

            commentText = (TextView) itemView.findViewById(R.id.tv_comment);

            commentContainer = (LinearLayout) itemView.findViewById(R.id.ll_comment);

            share = (ImageView) itemView.findViewById(R.id.ic_share);

            likeCount = (TextView) itemView.findViewById(R.id.tv_like);

            headContainer = (RelativeLayout) itemView.findViewById(R.id.rl_head);

            littleVideoUiView = (LittleVideoUiView) itemView.findViewById(R.id.lv_ui);

            // The bottom padding comes from the config in dp, converted to px. The same value is
            // applied to the ad container, so both sit at the same bottom offset.
            littleVideoUiView.setPadding(0, 0, 0,
                    FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));

            goodAdContainer = (AdFrameLayout) itemView.findViewById(R.id.ad_good_container);
            goodAdContainer.setPadding(0, 0, 0,
                    FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));

            follow = itemView.findViewById(R.id.iv_follow);

            likeView.setOnGestureListener(new LikeView.OnGestureListener() {
                @Override
                public void onSingleClick() {
                    if (onGestureListener != null)
                        onGestureListener.onSingleClick(InnerViewHolder.this, getAdapterPosition());
                }

                @Override
                public void onDoubleClick() {

                    // A double tap needs a bound item, taken from the heart's tag. It always
                    // reports "like", even when the item is already liked, unlike the heart
                    // button, which switches between like and cancel.
                    if (heart.getTag() != null) {
                        MediaInfo info = (MediaInfo) heart.getTag();
                        VideoFeedBackBody body = new VideoFeedBackBody();
                        body.setAction("like");
                        body.setVideoid(info.getVideo_id());
                        YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE, body);

                        if (onGestureListener != null)
                            onGestureListener.onDoubleClick(info, InnerViewHolder.this, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onViewAttachedToWindow() {
            // Follow visibility is refreshed on every attach, because the follow state or the
            // login may have changed while the item was off screen.
            updateFollow();
        }

        @Override
        public void onViewDetachedFromWindow() {

        }

        /**
         * Checks in order: an already followed provider hides the button. Otherwise the button is
         * hidden when config turns it off or the user is logged out, and shown in all other cases.
         */
        public void updateFollow() {
            if (mediaInfo != null && mediaInfo.getProvider() != null && mediaInfo.getProvider().isFollowd()) {
                follow.setVisibility(View.GONE);
            } else if (!FeedConfig.getInstance().getFollowShow() || !YLUser.getInstance().isLogin()) {
                follow.setVisibility(View.GONE);
            } else {
                follow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Refreshes the like icon, the counts and the follow button from the given info, not from
         * holder.mediaInfo.
         */
        public void updateInfo(MediaInfo info) {
            littleVideoUiView.setLike(info.isLike());

            likeCount.setText(toRoundString(info.getLike_num()));
            commentText.setText(toRoundString(info.getComment_num()));

            updateFollow();
        }

        public void isMobileShow(boolean isMobile) {
            // When isMobile is true the like-gesture layer is hidden, so single and double taps on
            // it no longer reach onGestureListener.
            if (isMobile) {
                likeView.setVisibility(View.GONE);
            } else {
                likeView.setVisibility(View.VISIBLE);
            }
        }

        public void upAdToImage() {
            if (engine instanceof MagicEngine) {
                ((MagicEngine) engine).textUpToImage();
            }
        }

        public void setEngine(IYLAdEngine<AdFrameLayout> engine) {
            this.engine = engine;
        }

        public IYLAdEngine<AdFrameLayout> getEngine() {
            return engine;
        }

        @Override
        public boolean isViewAttach() {
            // Always returns false, whatever the real attach state is.
            return false;
        }
    }

}
