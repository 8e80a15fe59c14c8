/*
 * Shows a single video page: a player with pre-roll and post-roll ads, a header with title,
 * provider, like, share, comment and follow controls, and a list of related videos mixed with feed
 * ads. A VideoPresenter is created in onActivityCreated and owns the media info and the related
 * list, and this fragment renders whatever it reports through the notify and update methods.
 * Playback of the main video waits for the pre-roll engine to finish, skip, fail or come back
 * empty, which is tracked by preAdOver. Switching to another video, whether from a related item or
 * the player's own related list, always goes through onNewIntent, which resets the ad engines and
 * requests fresh data.
 */
package com.draralio.sdk.ui.video.normal;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.core.relate.RelateAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.YLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.ui.comment.CommentManagerHelper;
import com.draralio.sdk.ui.comment.CommentUtil;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.video.BaseVideoFragment;
import com.draralio.sdk.uibase.ui.adapter.HeaderAndFooterAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.uibase.ui.widget.TryCatchLinearLayoutManager;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

import java.io.Serializable;
import java.util.List;

public class VideoFragment extends BaseVideoFragment implements MultiAdapter.OnItemClickListener,
        MultiAdapter.OnViewWindowListener {

    private PlayerView mPlayerView;
    private View mView;
    private TextView mTvTitle, mTvCp;
    private Button btFollow;
    private TextView mTvPraise;
    private ImageView mIvPraise;
    private RecyclerView mRecyclerViewRelation;
    private ImageView mCpImage ;
    private LoadingView mRelateLoading;
    private View relateView;
    /**
     * Created in onActivityCreated, so any method that uses it assumes onActivityCreated has
     * already run.
     */
    protected VideoPresenter mPresenter;
    /**
     * Set true in onResume and false in onPause; resumePlayer checks it so that playback is not
     * resumed while the fragment is paused.
     */
    private boolean isResume;
    private boolean isVisibleToUser = true;
    private LoadMoreAdapter mAdapter;
    private HeaderAndFooterAdapter mHeaderAdapter;
    private LoadMoreView mLoadMoreView;
    /**
     * The three ad engines are created in onCreateView, before onActivityCreated builds the views
     * that request into them.
     */
    private YLAdEngine<ImageView> coolAdEngine;
    private YLAdEngine<AdRelativeLayout> prePlayerEngine;
    private YLAdEngine<AdRelativeLayout> postPlayerEngine;
    /**
     * Holds at most one in-list video ad player; playAd releases the previous one before creating
     * a new one, so only one list ad plays at a time.
     */
    private PlayerAdModel mPlayerAdModel;
    private ImageView imgCoolAd; // 头部图片广告
    private AdRelativeLayout videoAdContainer; // 视频广告展示容器

    /**
     * 视频前贴片广告是否结束。
     */
    private boolean preAdOver = false;

    public VideoFragment() {

    }

    public static VideoFragment newInstance(){
        return new VideoFragment();
    }

    /**
     * Takes the MediaInfo passed under the "data" key. When the user is not logged in and
     * MemoryCache already holds this video, the cached like state replaces the one in the
     * arguments, so a like made earlier in the session still shows. mPresenter must already exist.
     */
    protected void getData(Bundle bundle) {
        if (bundle == null) return;
        Serializable data= bundle.getSerializable("data");
        if (data!=null&&data instanceof  MediaInfo){
            MediaInfo mediaInfo= (MediaInfo) data;
            if(!YLUser.getInstance().isLogin()&& MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id())!=null){
                mediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()).getIsLike());
            }
            mPresenter.setMediaInfo(mediaInfo);
        }
    }


    /**
     * Switches the page to another video. The order matters: the flag is cleared first so that
     * updateCpViews does not start playback before the new pre-roll finishes, the old pre- and
     * post-roll engines are destroyed and then reset, and only then is a new pre-roll requested
     * into the same container.
     */
    @Override
    public void onNewIntent(MediaInfo item) {
        // Returns early before onActivityCreated, because the presenter does not exist yet.
        if (mPresenter == null) return;
        preAdOver = false;
        mPresenter.setMediaInfo(item);
        prePlayerEngine.onDestroy();
        postPlayerEngine.onDestroy();
        mPresenter.requestData(true, true);
        coolAdEngine.request(imgCoolAd);
        postPlayerEngine.reset();
        prePlayerEngine.reset();
        prePlayerEngine.request(videoAdContainer);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the view and creates the engines; views are looked up later in initViews,
        // once the presenter exists.
        mView = inflater.inflate(R.layout.yl_fragment_video, container, false);
        coolAdEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.COLL);
        prePlayerEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.PRE_PLAYER);
        postPlayerEngine = AdEngineFactory.getInstance().createEngine(AdConstants.AdName.POST_PLAYER);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter has to exist before getData (which calls setMediaInfo) and before
        // initViews, because initRelationRecycler hands mPresenter.getList() to the adapter.
        mPresenter = new VideoPresenter(getContext(), this);
        mPresenter.onCreate();
        getData(getArguments());
        initViews();
        initListeners();
        mPresenter.requestData(true, true);
    }

    /**
     * When CommentManagerHelper reports false for this fragment manager, the host's comment
     * callback is told that the comment panel for this video was hidden, and false is returned
     * without asking the player. Otherwise the decision is left to the player view, and a missing
     * player gives false.
     */
    @Override
    public boolean canBack() {
        if (!CommentManagerHelper.canBack(getFragmentManager())) {
            if (FeedConfig.getInstance().getCommentCallback() != null && mPresenter.getMediaInfo() != null){
                FeedConfig.getInstance().getCommentCallback().onCommentHide(mPresenter.getMediaInfo().getVideo_id());
            }
            return false;
        }
        return mPlayerView != null && mPlayerView.canBack() ;
    }

    /**
     * Called when the presenter has data for the video. The title is always refreshed, but
     * playback starts here only if the pre-roll has already ended; otherwise the pre-roll listener
     * starts it later.
     */
    @Override
    public void updateCpViews(MediaInfo mediaInfo) {
        updateTitle(mediaInfo);
        if (preAdOver) {
            mPlayerView.play(mediaInfo);
        }
    }

    private void initViews() {
        mPlayerView = mView.findViewById(R.id.ui_player);

        // Style 6 is passed through to the player as is.
        mPlayerView.setControllerStyle(6);
        mPlayerView.setShareShow(FeedConfig.getInstance().isShareShow());
        videoAdContainer = mView.findViewById(R.id.video_ad_container);
        // Each of the four ways the pre-roll can end (skip, time over, no ad, error) marks the
        // pre-roll as over and plays the presenter's current media, so the main video starts even
        // when no ad is shown.
        prePlayerEngine.setAdListener(new YLAdSimpleListener() {
            @Override
            public void onSkip(int adPos, boolean isNew, AdEntity entity) {
                super.onSkip(adPos, isNew, entity);
                preAdOver = true;
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onTimeOver(int adPos, boolean isNew, AdEntity entity) {
                super.onTimeOver(adPos, isNew, entity);
                preAdOver = true;
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onAdEmpty(int adPos, boolean isNew, AdEntity entity) {
                super.onAdEmpty(adPos, isNew, entity);
                preAdOver = true;
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            @Override
            public void onError(int errorCode, AdEntity entity, String msg) {
                super.onError(errorCode, entity, msg);
                preAdOver = true;
                mPlayerView.play(mPresenter.getMediaInfo());
            }

            // While the pre-roll is on screen, the main video is preloaded through HttpProxy so
            // that it can start quickly afterwards.
            @Override
            public void onShow(int adPos, boolean isNew, AdEntity entity) {
                super.onShow(adPos, isNew, entity);
                HttpProxy.getInstance().preLoad(mPresenter.getMediaInfo());
            }
        });
        prePlayerEngine.request(videoAdContainer);
        initRelationRecycler();
    }

    /**
     * The adapters are stacked: MultiAdapter renders the presenter's list, HeaderAndFooterAdapter
     * puts the info header in front of it, and LoadMoreAdapter adds the load-more footer.
     * mAdapter, the outer one, is the adapter that all notify calls go through.
     */
    private void initRelationRecycler() {
        mRelateLoading = mView.findViewById(R.id.ui_relate_loading);
        mRecyclerViewRelation = mView.findViewById(R.id.ui_recycler_relation);
        RecyclerView.LayoutManager layoutManager = new TryCatchLinearLayoutManager(getContext());
        mRecyclerViewRelation.setLayoutManager(layoutManager);
        mRecyclerViewRelation.setHasFixedSize(true);

        MultiAdapter mMultiAdapter = new MultiAdapter();

        // The listener provides the presenter's list to the ad view holder factory, uses
        // FeedLeftImageHolder as the fallback holder, and turns the play icon off.
        mMultiAdapter.setOnCreateHolderListener(new AdOnCreateViewHolderListener() {
            @NonNull
            @Override
            public List getList() {
                return mPresenter.getList();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder createDefaultHolder(@NonNull ViewGroup parent) {
                return FeedLeftImageHolder.createViewHolder(parent);
            }

            @Override
            public boolean needPlayIcon() {
                return false;
            }
        });
        mMultiAdapter.register(new MediaDetailViewHolder());
        mMultiAdapter.register(new RelateAdViewHolder());
        // The adapter gets the presenter's own list object, so later changes become visible only
        // after one of the notify methods below runs.
        mMultiAdapter.set(mPresenter.getList());
        mMultiAdapter.setOnItemClickListener(this);
        mMultiAdapter.setViewWindowListener(this);

        mHeaderAdapter = new HeaderAndFooterAdapter(mMultiAdapter);
        mHeaderAdapter.addHeaderView(getRelateHeader());
        mLoadMoreView = new LoadMoreView(getContext());
        mAdapter = new LoadMoreAdapter(mHeaderAdapter, mLoadMoreView);
        // A value of 2 is passed to setPreLoadNum.
        mAdapter.setPreLoadNum(2);
        mRecyclerViewRelation.setAdapter(mAdapter);
        // An idle scroll state means the list has come to rest, and checkVideoPlay then decides
        // whether a visible video ad should start.
        mRecyclerViewRelation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkVideoPlay();
                }
            }
        });
    }


    /**
     * 根据显示的按钮（点赞、分享、评论）数量选择头部布局：不足三个时使用 yl_activity_video_header2。
     */
    private View getRelateHeader() {
        // For example, with like and share shown and a comment type of 0, count is 2, so the
        // compact header2 layout is used; all three enabled gives 3 and keeps the default layout.
        int layout = R.layout.yl_activity_video_header;
        int count = 0;
        if (FeedConfig.getInstance().isLikeShow()) {
            count++;
        }

        if (FeedConfig.getInstance().isShareShow()) {
            count++;
        }
        if (PlayerConfig.getInstance().getCommentType() > 0) {
            count++;
        }
        if (count < 3) {
            layout = R.layout.yl_activity_video_header2;
        }


        // The header is inflated with no parent because HeaderAndFooterAdapter attaches it as a
        // list item.
        relateView = LayoutInflater.from(getContext()).inflate(layout, null);
        mTvTitle = relateView.findViewById(R.id.ui_video_title);
        mTvCp = relateView.findViewById(R.id.ui_video_cp_name);
        mCpImage = relateView.findViewById(R.id.ui_video_cp_h);
        imgCoolAd = relateView.findViewById(R.id.image_cool_ad);
        // The avatar opens the provider page only when avatars are configured as clickable;
        // otherwise it has no click listener.
        if (FeedConfig.getInstance().getAvatarClickable()) {
            mCpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CpDetailActivity.start(getContext(), mPresenter.getMediaInfo().getProvider(), 1);
                }
            });
        }

        btFollow = relateView.findViewById(R.id.bt_video_follow);
        // Hidden at first; updateFollow shows it once the provider's follow state is known.
        btFollow.setVisibility(View.GONE);
        coolAdEngine.request(imgCoolAd);
        View commentView = relateView.findViewById(R.id.layout_comment);
        CommentUtil.check(commentView, 1);
        mTvPraise = relateView.findViewById(R.id.tv_video_praise);
        mIvPraise = relateView.findViewById(R.id.iv_video_praise);
        // Clicks closer than 1200 ms to the last accepted one are ignored. lastTime is updated
        // only on accepted clicks: clicks at 0 ms and 1300 ms both follow the provider, while a
        // click at 1000 ms is dropped.
        btFollow.setOnClickListener(new View.OnClickListener() {
            long lastTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastTime > 1200) {
                    mPresenter.followCp();
                    lastTime = System.currentTimeMillis();
                }
            }
        });
        // onCommentClick is always reported first when a callback and media exist. If the
        // callback's onCommentShow then returns true, the host has taken over and the built-in
        // panel is not opened; otherwise the parent_comment container is shown and filled with a
        // new CommentFragment.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeedConfig.getInstance().getCommentCallback() != null
                        && mPresenter.getMediaInfo() != null) {
                    FeedConfig.getInstance().getCommentCallback().onCommentClick(mPresenter.getMediaInfo().getVideo_id());
                }

                if (FeedConfig.getInstance().getCommentCallback() != null
                        && mPresenter.getMediaInfo() != null
                        && FeedConfig.getInstance().getCommentCallback().onCommentShow(mPresenter.getMediaInfo().getVideo_id())) {
                    return;
                }

                mView.findViewById(R.id.parent_comment).setVisibility(View.VISIBLE);

                CommentFragment fragment = CommentFragment.newInstance(mPresenter.getMediaInfo().getVideo_id(), 0);
                fragment.setCommentType(PlayerConfig.getInstance().getCommentType());
                FragmentUtil.replace(R.id.parent_comment, getFragmentManager(), fragment);


            }
        });
        View likeView = relateView.findViewById(R.id.layout_praise);
        if (!FeedConfig.getInstance().isLikeShow()) {
            likeView.setVisibility(View.GONE);
        }
        // The like callback is given the negation of the current isLike, which is the state the
        // tap asks for, before the presenter carries out the praise.
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeedConfig.getInstance().getLikeCallback() != null&&mPresenter.getMediaInfo()!=null) {
                    FeedConfig.getInstance().getLikeCallback().onLike(mPresenter.getMediaInfo().getVideo_id(), !mPresenter.getMediaInfo().isLike());
                }
                mPresenter.praise();
            }
        });
        View shareView = relateView.findViewById(R.id.layout_share);
        if (FeedConfig.getInstance().isShareShow()) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }
        // Sharing does nothing when PlayerConfig has no share callback.
        relateView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerConfig.getInstance().getShareCallback() != null) {
                    PlayerConfig.getInstance().getShareCallback().onShare(getContext(), mPresenter.getMediaInfo());
                }
            }
        });

        return relateView;
    }

    private void initListeners() {
        mRelateLoading.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                mPresenter.requestData(true, true);
            }
        });
        // Every player event is forwarded to mUserCallback first. The method always returns false.
        mPlayerView.addUserCallback(new UserCallback() {
            @Override
            public boolean event(int event, PlayData data, int currentPosition) {
                if (mUserCallback != null){
                    mUserCallback.event(event,data,currentPosition);
                }
                switch (event) {
                    case 404: // 分享
                        FragmentActivity activity = getActivity();
                        if (mPresenter.getMediaInfo() != null && activity != null) {
                            FeedConfig.getInstance().onShare(activity,mPresenter.getMediaInfo());
                        }
                        break;
                    case 401: // 返回 / 小屏
                        // Back first tries to close an open comment fragment. Only when nothing
                        // was removed is the player released and the activity finished; when a
                        // comment fragment was removed, the host is told that the comments for
                        // this video were hidden.
                        if (!FragmentUtil.remove(getFragmentManager(), CommentFragment.class.getSimpleName())) {
                            if (getActivity() != null) {
                                if (mPlayerView != null) {
                                    mPlayerView.release();
                                }
                                getActivity().finish();
                            }
                        } else {
                            if (mPresenter.getMediaInfo()!=null&& !TextUtils.isEmpty(mPresenter.getMediaInfo().getVideo_id())
                                    && FeedConfig.getInstance().getCommentCallback() != null){
                                FeedConfig.getInstance().getCommentCallback().onCommentHide(mPresenter.getMediaInfo().getVideo_id());
                            }
                        }
                        break;
                    case 6: // 播放完成
                        // 播放完成后请求后贴广告
                        postPlayerEngine.request(videoAdContainer);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Runs once: after the first layout the player height is set from its measured width at a
        // 16:9 ratio with integer division, so a width of 1080 gives 1080 * 9 / 16 = 607, and the
        // listener then removes itself.
        mPlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mPlayerView.getMeasuredWidth();
                ViewGroup.LayoutParams params = mPlayerView.getLayoutParams();
                params.width = width;
                params.height = width * 9 / 16;
                mPlayerView.setLayoutParams(params);
                mPlayerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Gives the player the presenter's related play data (null before the presenter exists).
        // Choosing one builds a MediaInfo that holds only the video id and switches to it through
        // onNewIntent.
        mPlayerView.setRelateListener(new IBusiness.RelateListener() {
            @Override
            public List<PlayData> getRelate() {
                return mPresenter == null ? null : mPresenter.getRelatePlayData();
            }

            @Override
            public void play(PlayData playData) {
                MediaInfo info = new MediaInfo();
                info.setVideo_id(playData.getVideoId());
                onNewIntent(info);
            }
        });

        // A show report is sent every time a related video item is attached to the window, so an
        // item scrolled away and back is reported again.
        mRecyclerViewRelation.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder viewHolder = mRecyclerViewRelation.getChildViewHolder(view);
                if (viewHolder instanceof InnerViewHolder) {
                    YLReport.instance().reportVideoShow(((InnerViewHolder) viewHolder).mMediaInfo);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // Load-more only asks the presenter whether more data exists; onLoadMoreRequested does
        // nothing, noData is always false, and load maps the three state codes to the footer view.
        mAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public void onLoadMoreRequested() {

            }

            @Override
            public boolean noData() {
                return false;
            }

            @Override
            public void load(int type) {
                switch (type) {
                    case 1: // 加载中
                        mLoadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    case 2: // 没有更多数据
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3: // 加载完成
                        mLoadMoreView.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        mRelateLoading.dismiss();
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyDataSetChanged();
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Positions are those of the outer adapter, which include the header.
     */
    public void notifyItemChange(int position) {
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyItemChanged(position);
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void notifyItemInsert(int firstPos) {
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyItemInserted(firstPos);
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(firstPos);
                }
            });
        }
    }

    @Override
    public void notifyItemInsert(int firstPos, int count) {
        if (!mRecyclerViewRelation.isComputingLayout()) {
            mAdapter.notifyItemRangeInserted(firstPos, count);
        } else {
            mRecyclerViewRelation.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemRangeInserted(firstPos, count);
                }
            });
        }
    }


    @Override
    public ViewGroup getBannerView() {
        return (ViewGroup) (mView.findViewById(R.id.ui_banner));
    }


    @Override
    public void showError(LoadingView.Type type) {
        mRelateLoading.show(type);
    }

    @Override
    public void setPraised(MediaInfo mediaInfo) {
        // The praise views live in the header, so nothing is done if the header has not been built
        // yet.
        if (mTvPraise == null) return;
        mTvPraise.setText(YLMathUtil.toRoundString(mediaInfo.getLike_num()));
        if (mediaInfo.isLike()) {
            mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praised);
        } else {
            mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praise);
        }
    }


    /**
     * An empty title or provider name is shown as an empty string. The provider row is hidden when
     * the media has no provider. The like count comes from the argument, while the like icon
     * follows the presenter's current media info.
     */
    public void updateTitle(MediaInfo mediaInfo) {
        if (mediaInfo == null) return;
        mTvTitle.setText(TextUtils.isEmpty(mediaInfo.getTitle()) ? "" : mediaInfo.getTitle());
        if (mediaInfo.getProvider() != null) {
            mTvCp.setVisibility(View.VISIBLE);
            mCpImage.setVisibility(View.VISIBLE);
            mTvCp.setText(TextUtils.isEmpty(mediaInfo.getProvider().getName()) ? "" : mediaInfo.getProvider().getName());
            ImageLoader.loadCpRound(mCpImage, mediaInfo.getProvider().getAvatar());
        } else {
            mTvCp.setText("");
            mTvCp.setVisibility(View.GONE);
            mCpImage.setVisibility(View.GONE);
        }
        mTvPraise.setText(YLMathUtil.toRoundString(mediaInfo.getLike_num()));
        if (mPresenter.getMediaInfo().isLike()) {
            mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praised);
        } else {
            mIvPraise.setImageResource(R.drawable.yl_ui_ic_video_praise);
        }

    }


    @Override
    public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof InnerViewHolder) {
            InnerViewHolder holder = (InnerViewHolder) viewHolder;
            if (holder.mMediaInfo == null) return;
            onNewIntent(holder.mMediaInfo);
            if (FeedConfig.getInstance().getOnRelateVideoListener() != null){
                FeedConfig.getInstance().getOnRelateVideoListener().onRelateClick(holder.mMediaInfo.getVideo_id());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        resumePlayer();
    }

    /**
     * All three ad engines are destroyed and both players are released together with the view,
     * because they are bound to views that are being discarded.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        coolAdEngine.onDestroy();
        prePlayerEngine.onDestroy();
        postPlayerEngine.onDestroy();
        releasePlayer();
    }

    /**
     * The removed index is shifted by one, matching the single header view added in front of the
     * list.
     */
    @Override
    public void notifyDataDel(int pos, VideoCommentEntity commentEntity) {
        mAdapter.notifyItemRemoved(pos + 1);
    }

    /**
     * When a related video item is attached, the list item right after it is checked for an ad to
     * request, and items at index 0 or 1 also check position 0. For example, an item at index 3
     * checks position 4 only; one at index 1 checks 0 and 2. A feed video ad at index 0 or 1
     * starts playing as soon as it is attached.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerViewHolder = (InnerViewHolder) holder;
            int index = mPresenter.getList().indexOf(innerViewHolder.mMediaInfo);
            if (index <= 1) {
                requestNextAd(0);
            }
            requestNextAd(index + 1);
        }

        if (holder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder adViewHolder = (FeedBottomVideoHolder) holder;
            int index = mPresenter.getList().indexOf(adViewHolder.adEntity);
            if (index <= 1) {
                playAd(adViewHolder);
            }
        }
    }

    /**
     * Returns without doing anything for out-of-range or null items and for items that are not
     * AdEntity, so callers can pass index + 1 without checking it first.
     */
    private void requestNextAd(int pos) {
        if (pos >= mPresenter.getList().size()) return;
        if (pos < 0) return;
        Object item = mPresenter.getList().get(pos);
        if (item == null) return;
        if (item instanceof AdEntity) {
            mPresenter.requestAd((AdEntity) item);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder adViewHolder = (FeedBottomVideoHolder) holder;
            if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adViewHolder.adEntity)) {
                mPlayerAdModel.release();
            }
        }
    }

    /**
     * Does nothing if this holder's ad is already playing; otherwise the current ad player is
     * released and a new one is built on this holder's player, stub and still layouts.
     */
    private void playAd(FeedBottomVideoHolder holder) {
        if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(holder.adEntity)) return;
        if (mPlayerAdModel != null) {
            mPlayerAdModel.release();
        }
        mPlayerAdModel = new PlayerAdModel(holder.layoutPlayer, holder.layoutStub, holder.layoutStill);
        mPlayerAdModel.play(holder.adEntity, true);
    }


    /**
     * Pauses the list ad, the main player and both player ad engines; the cool ad engine is left
     * as it is.
     */
    public void pausePlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.pause();
        }
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
        prePlayerEngine.onPause();
        postPlayerEngine.onPause();
    }

    public void resumePlayer() {
        // Resumes only while the page is actually showing (resumed, visible to the user and
        // isVisible).
        if (!isPageShow()) return;
        if (mPlayerAdModel != null) {
            mPlayerAdModel.resume();
        }
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
        prePlayerEngine.onResume();
        postPlayerEngine.onResume();
    }

    private void releasePlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.release();
        }
        if (mPlayerView != null) {
            mPlayerView.release();
        }
    }

    /**
     * All three conditions have to hold for playback to resume.
     */
    private boolean isPageShow() {
        return isResume && isVisibleToUser && isVisible();
    }

    /**
     * Walks the attached children in order and starts the first feed video ad whose top edge lies
     * in range; scanning stops as soon as it meets the holder whose ad is already playing. For
     * example, with a 1920 px screen and a 400 px ad, threshold is 200, so the ad's top must be
     * above 0 and below 1720.
     */
    private void checkVideoPlay() {
        int count = mRecyclerViewRelation.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerViewRelation.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = mRecyclerViewRelation.getChildViewHolder(child);
            if (viewHolder instanceof FeedBottomVideoHolder) {
                FeedBottomVideoHolder adViewHolder = (FeedBottomVideoHolder) viewHolder;
                if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adViewHolder.adEntity)) {
                    return;
                }
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                int top = location[1];
                int threshold = child.getHeight() / 2;
                if (top > 0 && top < FSScreen.getScreenHeight(getContext()) - threshold) {
                    playAd(adViewHolder);
                }

            }
        }
    }

    /**
     * 根据cp状态看是否展示follow按钮
     * @param cp
     */
    @Override
    public void updateFollow(Provider cp) {
        // The follow button appears only for a logged-in user, with follow display enabled and a
        // known provider that is not followed yet; in every other case it is hidden.
        if(YLUser.getInstance().isLogin()&& FeedConfig.getInstance().getFollowShow()&&cp!=null){
            if(!cp.isFollowd()){
                btFollow.setVisibility(View.VISIBLE);
            }else{
                btFollow.setVisibility(View.GONE);
            }
        }else{
            btFollow.setVisibility(View.GONE);
        }
    }

}
