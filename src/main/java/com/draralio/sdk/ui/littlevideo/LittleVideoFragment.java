/*
 * Shows a vertically paged feed of short videos mixed with ad items and keeps exactly one of them
 * playing. The item list lives in the presenter. The fragment shows it through a MultiAdapter
 * wrapped in a LoadMoreAdapter, and the presenter reports back through the notify methods,
 * showError and onNoAD. When a scroll comes to rest, play releases the previous players, binds a
 * new PlayerModel or PlayerAdModel to the view holder at that index and asks the presenter to
 * preload the next item. Playback is gated by isPageShow, which combines the resume,
 * visibility-hint, visible and hidden flags kept by the lifecycle callbacks. onCreateView (views
 * and listeners) must run before onActivityCreated (presenter, list, adapter attach), and the
 * event-bus registration made there is undone in onDestroyView.
 */
package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.engine.MagicEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.comment.CommentManagerHelper;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.uibase.ui.widget.TryCatchLinearLayoutManager;
import com.draralio.sdk.uibase.util.UiUtil;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the contract's view for LittleVideoPresenter. It also receives the adapter's attach and
 * detach callbacks, which drive like checks, ad and goods requests, and ad show reports.
 */
public class LittleVideoFragment extends BaseFragment implements LittleVideoContract.View
        ,MultiAdapter.OnViewWindowListener{

    /**
     * Log tag prefix used by the state dump in play.
     */
    private static final String TAG = "LittleVideoFragment";
    /**
     * Set in onAttach, which runs before onCreateView. It is used to build the layout manager, the
     * load-more footer and the presenter (cast to Activity), and to show toasts.
     */
    private Context mContext;
    /**
     * Built in onActivityCreated as a LittleVideoPresenter, not passed in through setPresenter.
     * Every listener that touches it assumes onActivityCreated has already run.
     */
    private LittleVideoContract.Presenter mPresenter;
    private RecyclerView mRecycler;
    private LoadingView mLoadingView;
    private MultiAdapter mAdapter;
    private LoadMoreView mLoadMoreView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mCommentParent;
    /**
     * Index in the presenter's list of the item that play last selected. It starts at 0 and is
     * read by getCurrentPosition, the swipe report, playNext and preloadNextVideo.
     */
    private int mCurrentPosition;
    /**
     * Player bound to the current video holder. releasePlayer sets it to null, and it stays null
     * while the current item is an ad.
     */
    private PlayerModel mPlayerModel;
    /**
     * Player for the current ad item. releasePlayer releases it but does not clear the reference,
     * so later pause and resume calls still reach the last ad player.
     */
    private PlayerAdModel playerAdModel;
    /**
     * True between onResume and onPause; one of the four conditions in isPageShow.
     */
    private boolean isResume;
    /**
     * Starts true, so a fragment that never receives setUserVisibleHint can still play.
     */
    private boolean isVisibleToUser = true;
    /**
     * Counts every idle-scroll report attempt and is sent with each swipe event.
     */
    private int swipeNum = 0;
    /**
     * Last visible index seen by the swipe report, compared with the new one to infer direction.
     */
    private int lastPosition = 0;
    /**
     * Either 0 or 1 after a position change, or a pixel top after an in-place settle. It breaks
     * the tie when the visible index did not change.
     */
    private int lastTop = 0;
    /**
     * Task id of the video started by play. It is cleared after one swipe report, so each started
     * video produces at most one swipe event.
     */
    private String nowTaskID = "";
    /**
     * Provider id of the last played video, sent with swipe reports. It keeps the old value when
     * the next video has no provider.
     */
    private String cpID = "";
    /**
     * Video id currently bound to mPlayerModel. The ad branch sets it to "" so a later video with
     * any id is not mistaken for the playing one.
     */
    private String nowVideoID = "";
    /**
     * Video id of the item last selected by play. The deferred part of play clears it when the
     * page is no longer shown.
     */
    private String lastVideoID = "";
    /**
     * Number of times play has re-entered itself because the holder found was a generic
     * ViewHolder. It is capped at 3 and reset only when a video player is created.
     */
    private int count = 0;
    /**
     * Mirrors the latest onHiddenChanged value for isPageShow.
     */
    private boolean mIsHidden;

    public static LittleVideoFragment newInstance() {
        return new LittleVideoFragment();
    }

    /**
     * Stores the list under "list" as a Serializable. onActivityCreated reads it back as the
     * initial feed.
     */
    public static Fragment newInstance(ArrayList mList) {
        LittleVideoFragment mLittleVideoFragment = new LittleVideoFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("list", mList);
        mLittleVideoFragment.setArguments(mBundle);
        return mLittleVideoFragment;
    }

    /**
     * Like the one-argument factory, but also stores the page origin. When that origin equals
     * CpDetailActivity.FROM_PAGE, onActivityCreated ignores "list" and reads LittleVideoActivity's
     * static fields instead.
     */
    public static Fragment newInstance(ArrayList mList, String pageFrom) {
        LittleVideoFragment mLittleVideoFragment = new LittleVideoFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("list", mList);
        mBundle.putString("FROM_PAGE", pageFrom);
        mLittleVideoFragment.setArguments(mBundle);
        return mLittleVideoFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Pager visibility hook. Because isPageShow also requires isResume, a hint that arrives before
     * onResume only pauses. pausePlayer tolerates null players and a null layout manager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (!isPageShow()) {
            pausePlayer();
        } else {
            resumePlayer();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_little_video, container, false);
        // Registration makes onFollowChange receive FollowEvent on the main thread. onDestroyView
        // undoes it.
        YLEventEngine.getDefault().register(this);
        initViews(view);
        initListener();
        // Posted so it runs after the first layout, when the root view has a size. It stores the
        // size (through UiUtil.px2dip) only when the config's ad width is still below 1 and both
        // dimensions are non-zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(LittleVideoConfig.getInstance().getAdSize()[0]<1){
                  if(view.getWidth() != 0 && view.getHeight() != 0){
                      YLUIConfig.getInstance().setlittleAdSize(UiUtil.px2dip(view.getContext(),view.getWidth()), UiUtil.px2dip(view.getContext(),view.getHeight()));
                  }
                }
            }
        });
        return view;
    }

    /**
     * Builds the paging recycler, the two view-holder types with their listeners, and the
     * load-more wrapper. The wrapper is only attached to the recycler in onActivityCreated, after
     * the list is set.
     */
    private void initViews(View view) {
        mCommentParent = view.findViewById(R.id.parent_comment);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRecycler = view.findViewById(R.id.rv_video);
        mLayoutManager = new TryCatchLinearLayoutManager(mContext);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setHasFixedSize(true);
        mLayoutManager.setItemPrefetchEnabled(true);
        // Asks the layout manager to prefetch 2 items ahead.
        mLayoutManager.setInitialPrefetchItemCount(2);
        // The snap helper makes every fling settle on a single full-height item. That is why
        // findLastCompletelyVisibleItemPosition after a scroll stops identifies the item to play.
        new PagerSnapHelper().attachToRecyclerView(mRecycler);
        mLoadingView = view.findViewById(R.id.loading_view);
        // The full-screen loading view starts hidden. Only showError and the retry listener show
        // it.
        mLoadingView.dismiss();
        mAdapter = new MultiAdapter();
        // A holder supplied through LittleVideoConfig replaces the default one. The same instance
        // receives every listener set below.
        LittleVideoViewHolder mLittleVideoViewHolder = LittleVideoConfig.getInstance().getViewHolder();
        if (mLittleVideoViewHolder == null) {
            mLittleVideoViewHolder = new LittleVideoViewHolder();
        }
        final LittleVideoViewHolder littleVideoViewHolder = mLittleVideoViewHolder;
        littleVideoViewHolder.setLayoutManager(mLayoutManager);
        // Comment tap. It first tells the external callback about the click. If onCommentShow
        // returns true the callback owns the display and nothing else happens. Otherwise the
        // comment container is made visible and replaced with a CommentFragment for this video id,
        // created with the fixed argument 10.
        littleVideoViewHolder.setCommentListener(new LittleVideoViewHolder.LittleVideoCommentListener() {
            @Override
            public void onClickComment(MediaInfo mediaInfo) {

                if (null!= LittleVideoConfig.getInstance().getCommentCallback()) {
                    LittleVideoConfig.getInstance().getCommentCallback().onCommentClick(mediaInfo.getVideo_id());
                }
                if (null != LittleVideoConfig.getInstance().getCommentCallback()) {
                    if (LittleVideoConfig.getInstance().getCommentCallback().onCommentShow(mediaInfo.getVideo_id())) {
                        return;
                    }
                }
                mCommentParent.setVisibility(View.VISIBLE);
                CommentFragment mCommentFragment = CommentFragment.newInstance(mediaInfo.getVideo_id(), 10);
                mCommentFragment.setCommentType(LittleVideoConfig.getInstance().getCommentType().getValue());
                FragmentUtil.replace(R.id.parent_comment, getFragmentManager(), mCommentFragment);
            }
        });

        // Single tap on a video page. The work is posted to the recycler so it runs after the
        // current touch dispatch.
        littleVideoViewHolder.setOnLikeViewListener(new LittleVideoViewHolder.OnLikeViewListener() {
            @Override
            public void onSingleClick(final RecyclerView.ViewHolder viewHolder, final int position) {
                mRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!(viewHolder instanceof LittleVideoViewHolder.InnerViewHolder)) {
                            return;
                        }

                        // When CommentManagerHelper.canBack returns false, the tap only sends
                        // onCommentHide for this video and does not toggle playback.
                        if (!CommentManagerHelper.canBack(getFragmentManager())) {
                            if (null != LittleVideoConfig.getInstance().getCommentCallback() && null != ((LittleVideoViewHolder.InnerViewHolder)viewHolder).mediaInfo) {
                                LittleVideoConfig.getInstance().getCommentCallback().onCommentHide(((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getVideo_id());
                            }
                            return;
                        }
                        // Toggles playback. A playing video is paused and the play icon is shown.
                        // Otherwise the icon is hidden and resume is tried. If resume returns
                        // false, the holder's media is played from the start with a fresh
                        // InnerUserCallback.
                        if (mPlayerModel != null && null != ((LittleVideoViewHolder.InnerViewHolder) viewHolder).play) {
                            if (mPlayerModel.isPlaying()) {
                                ((LittleVideoViewHolder.InnerViewHolder) viewHolder).play.setVisibility(View.VISIBLE);
                                mPlayerModel.pause();
                            } else {
                                ((LittleVideoViewHolder.InnerViewHolder) viewHolder).play.setVisibility(View.GONE);
                                if (!mPlayerModel.resume()) {
                                    if (((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo != null) {
                                        mPlayerModel.play(((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo, new InnerUserCallback((LittleVideoViewHolder.InnerViewHolder) viewHolder));
                                    }
                                }
                            }
                        }
                        // Reports the click with the video's task id, provider id ("" when there
                        // is no provider), video id and a count of 0.
                        String cpID = ((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getProvider() == null ? "" :  ((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getProvider().getId();
                        YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_PLAYER, ((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getTaskID(), cpID, ((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getVideo_id(), 0);
                    }

                });
            }

            // Double tap. It reports the event, then likes the video. Logged-out users only get a
            // local like flag: an already liked video is left as is and the server is not called.
            // Logged-in users go through the presenter, whose result is shown and cached under the
            // video id.
            @Override
            public void onDoubleClick(MediaInfo mediaInfo, final LittleVideoViewHolder.InnerViewHolder innerViewHolder, final int position) {
                if (mediaInfo == null) {
                    return;
                }
                String cpID = mediaInfo.getProvider() == null ? "" : mediaInfo.getProvider().getId();
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.DOUBLE_CLICK_PLAYER, mediaInfo.getTaskID(), cpID, mediaInfo.getVideo_id(), 0);
                if (!YLUser.getInstance().isLogin()) {
                    if (!mediaInfo.isLike()) {
                        mediaInfo.setIsLike(1);
                        innerViewHolder.updateInfo(mediaInfo);
                    }
                } else {
                    ((LittleVideoPresenter)mPresenter).likeVideo(mediaInfo, position, new LittleVideoModel.LikeCallBack() {
                        @Override
                        public void likeCallBack(int errorInfo, MediaInfo mediaInfo) {
                            innerViewHolder.updateInfo(mediaInfo);
                            MemoryCache.getInstance().put(mediaInfo.getVideo_id(), mediaInfo);
                        }
                    });
                }


            }
        });

        // Heart tap. It updates the display optimistically before the server answers. Example: 10
        // likes and not liked shows as liked with 11 at once. Unlike the double tap, this path
        // does not check the login state.
        littleVideoViewHolder.setHeartListener(new LittleVideoViewHolder.LittleVideoLikeListener() {

            @Override
            public void onClickLike(MediaInfo mediaInfo, final LittleVideoViewHolder.InnerViewHolder innerViewHolder, final int position) {
                if (mediaInfo == null) {
                    return;
                }
                // A fresh MediaInfo holding only the toggled flag, the adjusted count and the
                // comment count is used for display. The original mediaInfo is left unchanged and
                // passed to likeVideo.
                MediaInfo toggledInfo = new MediaInfo();
                if (mediaInfo.isLike()) {
                    toggledInfo.setIsLike(0);
                    toggledInfo.setLike_num(mediaInfo.getLike_num() - 1);
                } else {
                    toggledInfo.setIsLike(1);
                    toggledInfo.setLike_num(mediaInfo.getLike_num() + 1);
                }
                toggledInfo.setComment_num(mediaInfo.getComment_num());
                innerViewHolder.updateInfo(toggledInfo);
                ((LittleVideoPresenter)mPresenter).likeVideo(mediaInfo, position, new LittleVideoModel.LikeCallBack() {
                    @Override
                    public void likeCallBack(int errorInfo, MediaInfo mediaInfo) {
                        innerViewHolder.updateInfo(mediaInfo);
                        MemoryCache.getInstance().put(mediaInfo.getVideo_id(), mediaInfo);
                    }
                });

            }
        });

        mAdapter.register(littleVideoViewHolder);

        // Holder type for ad items, registered alongside the video holder so MultiAdapter can
        // render both kinds in one list.
        LittleVideoAdViewHolder mLittleVideoAdViewHolder = new LittleVideoAdViewHolder();
        mLittleVideoAdViewHolder.setOnLikeViewListener(new LittleVideoAdViewHolder.OnLikeViewListener() {
            @Override
            public void onSingleClick(RecyclerView.ViewHolder viewHolder, int position) {

                // Single tap on an ad page. It does nothing until play has created an ad player.
                if (!(viewHolder instanceof LittleVideoAdViewHolder.InnerViewHolder) || playerAdModel == null) {
                    return;
                }
                if (playerAdModel.isMediaPlaying()) {
                    playerAdModel.pause();
                    ((LittleVideoAdViewHolder.InnerViewHolder) viewHolder).play.setVisibility(View.VISIBLE);
                } else {
                    ((LittleVideoAdViewHolder.InnerViewHolder) viewHolder).play.setVisibility(View.INVISIBLE);
                    // A finished ad is restarted through play, which releases the current ad
                    // player and builds a new one for this position. A paused ad is simply
                    // resumed.
                    if (playerAdModel.isComplete()) {
                        play(position,false);
                    } else {
                        playerAdModel.resume();
                    }

                }
            }
            @Override
            public void onDoubleClick(LittleVideoAdViewHolder.InnerViewHolder innerViewHolder, int position) {
            }
        });

        // Follow tap. Positions outside the presenter's list are ignored before the call is
        // delegated.
        littleVideoViewHolder.setFollowListener(new LittleVideoViewHolder.LittleVideoFollowListener() {
            @Override
            public void onFollowClick(MediaInfo mediaInfo, int position) {
                if (mPresenter.getList() == null || position < 0 || position >= mPresenter.getList().size()) {
                    return;
                }
                ((LittleVideoPresenter)mPresenter).followClick(mediaInfo, position);
            }
        });
        mLittleVideoAdViewHolder.setOnLookListener(new LittleVideoAdViewHolder.OnLookListener() {
            @Override
            public void onClick(View root, LittleVideoAdViewHolder.InnerViewHolder adViewHolder, int position) {
                // Only the replay button is handled. It replays the holder's own AdEntity on the
                // current ad player.
                if (root.getId() == R.id.replay) {
                    if (playerAdModel != null) {
                        playerAdModel.play(adViewHolder.adEntity, false);
                    }
                }
            }
        });

        mAdapter.register(mLittleVideoAdViewHolder);
        mLoadMoreView = new LoadMoreView(mContext);
        // Every notify call and the recycler's adapter go through this wrapper, which adds the
        // load-more footer after mAdapter's items.
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        // Preload threshold of 2 handed to LoadMoreAdapter.
        mLoadMoreAdapter.setPreLoadNum(2);
    }

    /**
     * Creates the presenter and fills its list from one of two sources. Coming from the creator
     * detail page, it copies LittleVideoActivity's static list, page and creator id and disables
     * pull-to-refresh. Otherwise it uses the "list" argument.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList mList = new ArrayList<>();
        mPresenter = new LittleVideoPresenter(((Activity)mContext), this);
        String pageFrom = "";
        if (getArguments() != null) {
            pageFrom = getArguments().getString("FROM_PAGE");
            pageFrom = pageFrom == null ? "" : pageFrom;
            // pageFrom has been normalised to "", so this equals call and the later one never see
            // null.
            if (pageFrom.equals(CpDetailActivity.FROM_PAGE)) {
                mRefreshLayout.setEnabled(false);
                if (LittleVideoActivity.videoList != null) {
                    mList.addAll(LittleVideoActivity.videoList);
                }
                mPresenter.setList(mList);
                // Each MediaInfo from the detail page gets prid "10"; other item types in the list
                // are skipped.
                for (Object item : mList) {
                    if (item instanceof MediaInfo) {
                        ((MediaInfo) item).setPrid("10");
                    }

                }
                if (mPresenter instanceof LittleVideoPresenter) {
                    ((LittleVideoPresenter)mPresenter).setPageFrom(pageFrom);
                    ((LittleVideoPresenter)mPresenter).setNowPage(LittleVideoActivity.nowPage);
                    ((LittleVideoPresenter)mPresenter).setCpId(LittleVideoActivity.cpId);
                }
            } else {
                Object list = getArguments().get("list");
                if (list != null && list instanceof java.util.ArrayList) {
                    mList = (ArrayList) list;
                    mPresenter.setList(mList);
                }
            }
        }

        mPresenter.getList().addAll(mList);
        // The adapter is given the presenter's list object itself, and the recycler receives the
        // wrapper only after that, so the first layout already has data.
        mAdapter.set(mPresenter.getList());
        mRecycler.setAdapter(mLoadMoreAdapter);
        if (mPresenter instanceof LittleVideoPresenter && pageFrom.equals(CpDetailActivity.FROM_PAGE)) {
            // Jumps straight to the video chosen on the detail page. Playback is posted so it
            // starts after the scroll has been laid out.
            mRecycler.scrollToPosition(LittleVideoActivity.nowPosition);
            mLoadingView.dismiss();
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    play(LittleVideoActivity.nowPosition, false);
                }
            });
        }
        // Initial load. The same (true, true) arguments are used by retry and refresh, while
        // pull-to-refresh uses (false, true) and load-more uses (false, false).
        mPresenter.loadData(true, true);
    }

    private void initListener() {
        mAdapter.setViewWindowListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops any fling in progress before reloading, so no idle-scroll play fires for
                // an index while the list is being replaced.
                mRecycler.stopScroll();
                mPresenter.loadData(false, true);
            }
        });
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // Tapping the footer shows its loading state and asks for the next page.
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.loadData(false, false);
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                mLoadingView.show();
                mPresenter.loadData(true, true);
            }
        });
        // LoadMoreAdapter drives the footer through these calls. It asks hasMoreData and noData,
        // and passes a state to load: 1 shows loading, 2 shows no data, 3 hides the footer, and
        // any other value is ignored.
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.loadData(false, false);
            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // Counts as no data when the list is null or empty.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int state) {
                switch (state) {
                    case 1:
                        mLoadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    case 2:
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3:
                        mLoadMoreView.dismiss();
                        break;
                }
            }
        });
        // Tap anywhere on a video item. It applies the same comment gate as the single-tap
        // listener, then only pauses or resumes. Unlike the single tap, it does not fall back to
        // play and does not report.
        mAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View root, RecyclerView.ViewHolder viewHolder, int position) {

                if (!(viewHolder instanceof LittleVideoViewHolder.InnerViewHolder)) {
                    return;
                }
                if (!CommentManagerHelper.canBack(getFragmentManager())) {
                    if(null !=LittleVideoConfig.getInstance().getCommentCallback()){
                        if (null != ((LittleVideoViewHolder.InnerViewHolder)viewHolder).mediaInfo) {
                            LittleVideoConfig.getInstance().getCommentCallback().onCommentHide(((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getVideo_id());
                        }
                    }
                    return;
                }
                if (mPlayerModel == null) {
                    return;
                }
                if (null == ((LittleVideoViewHolder.InnerViewHolder) viewHolder).play) {
                    return;
                }
                if (mPlayerModel.isPlaying()) {
                    ((LittleVideoViewHolder.InnerViewHolder) viewHolder).play.setVisibility(View.VISIBLE);
                    mPlayerModel.pause();
                } else {
                    ((LittleVideoViewHolder.InnerViewHolder) viewHolder).play.setVisibility(View.GONE);
                    mPlayerModel.resume();
                }
            }
        });

        // Drives autoplay and swipe reporting. Once scrolling stops, the snapped item is played
        // and one swipe event is reported for the previously started video.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Posted, so play runs after the report below. The report therefore still
                    // carries the previous video's task id, provider id and video id.
                    mRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
                            play(position, true);
                        }
                    });
                    // Reports only while mCurrentPosition is inside the list and a task id is
                    // pending. After a report nowTaskID is cleared, so further idle events send
                    // nothing until play starts another video.
                    if (mCurrentPosition < mPresenter.getList().size() && mCurrentPosition >= 0 && !TextUtils.isEmpty(nowTaskID)) {
                        UserEvent event;
                        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                        swipeNum += 1;
                        // Direction comes from the change in the last visible index. A larger
                        // index is SWIPE_NEXT and lastTop becomes 0; a smaller one is SWIPE_PRE
                        // and lastTop becomes 1. Example: lastPosition 3, new index 4 gives
                        // SWIPE_NEXT.
                        if (lastVisiblePosition > lastPosition) {
                            event = UserEvent.SWIPE_NEXT;
                            lastTop = 0;
                        } else if (lastVisiblePosition < lastPosition) {
                            event = UserEvent.SWIPE_PRE;
                            lastTop = 1;
                        } else {
                            View lastVisibleView = mLayoutManager.findViewByPosition(lastVisiblePosition);
                            // Without a view for the index, it returns without reporting.
                            // nowTaskID stays set for the next idle event, but swipeNum has
                            // already been incremented.
                            if (lastVisibleView == null) {
                                return;
                            }
                            int lastVisibleTop = lastVisibleView.getTop();
                            // With an unchanged index, a top greater than lastTop means SWIPE_PRE,
                            // except that lastTop 0 forces SWIPE_NEXT. Example: the first idle at
                            // index 0 with lastTop 0 reports SWIPE_NEXT.
                            event = lastVisibleTop > lastTop ? UserEvent.SWIPE_PRE : UserEvent.SWIPE_NEXT;
                            event = lastTop == 0 ? UserEvent.SWIPE_NEXT : event;
                            lastTop = lastVisibleTop;
                        }
                        lastPosition = lastVisiblePosition;

                        YLReport.instance().reportUserEvent(UserPage.PPLAY, event, nowTaskID, cpID, nowVideoID, swipeNum);
                        nowTaskID = "";
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * Left empty because the presenter is built in onActivityCreated; a presenter passed here is
     * ignored.
     */
    @Override
    public void setPresenter(LittleVideoContract.Presenter presenter) {

    }

    /**
     * Ends the pull-to-refresh spinner and refreshes the whole wrapper. RecyclerView throws
     * IllegalStateException if notified while computing a layout, so in that case the notify is
     * posted until after the layout.
     */
    @Override
    public void notifyDataChanged() {
        if (mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
        if (!mRecycler.isComputingLayout()) {
            mLoadMoreAdapter.notifyDataSetChanged();
        } else {
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same layout-safe pattern as notifyDataChanged, for one changed item. Nothing happens before
     * the recycler exists.
     */
    @Override
    public void notifyItemChange(final int position) {

        if (mRecycler == null) {
            return;
        }

        if (!mRecycler.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemChanged(position);
        } else {
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Layout-safe range insert. start and count are final so the posted runnable can use them.
     */
    @Override
    public void notifyItemRangeInsert(final int start, final int count) {
        if (mRecycler == null) {
            return;
        }
        if (!mRecycler.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemRangeInserted(start, count);
        } else {
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemRangeInserted(start, count);
                }
            });

        }
    }

    /**
     * Layout-safe single insert, using the same post-if-computing rule.
     */
    @Override
    public void notifyItemInsert(final int position) {
        if (mRecycler == null) {
            return;
        }
        if (!mRecycler.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemInserted(position);
        } else {
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemInserted(position);
                }
            });

        }
    }

    /**
     * Layout-safe single removal, used by onNoAD after an ad is dropped from the list.
     */
    public void notifyItemRemove(final int position) {
        if (mRecycler == null) {
            return;
        }
        if (!mRecycler.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemRemoved(position);
        } else {
            mRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemRemoved(position);
                }
            });

        }
    }

    /**
     * Gives the presenter the index of the item play last selected, not the item currently on
     * screen.
     */
    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * A null type is treated as NONET. With items already shown and no network, only the footer
     * shows NONET and the list stays visible. Otherwise the full-screen view shows the type and
     * the list is hidden unless the type is DISMISS. NONET always adds a toast.
     */
    @Override
    public void showError(LoadingView.Type type) {

        if (mLoadingView == null) {
            return;
        }
        mRecycler.setVisibility(View.VISIBLE);
        mRefreshLayout.setRefreshing(false);
        if (type == null) {
            type = LoadingView.Type.NONET;
        }
        if (!mPresenter.getList().isEmpty() && LoadingView.Type.NONET == type) {
            mLoadMoreView.show(LoadMoreView.Type.NONET);
        } else {
            mLoadingView.show(type);
            if (!LoadingView.Type.DISMISS.equals(type)) {
                mRecycler.setVisibility(View.GONE);
            }
        }
        if (LoadingView.Type.NONET == type) {
            ToastUtil.show(mContext, R.string.yl_ub_fail_data);
        }
    }

    /**
     * Selects the item at position and starts it. The synchronous part validates the request,
     * releases the current players and records the index. The posted part runs after layout, finds
     * the view holder and builds the matching player.
     */
    @Override
    public void play(final int position, final boolean isScroll) {

        if(!isPageShow()){
            return;
        }
        if (position == -1) {
            return;
        }
        if (mPresenter.getList().size() <= position) {
            return;
        }
        // Skips a repeat request for the page already loaded. Example: mCurrentPosition 4,
        // position 4, and the player's last MediaInfo is the same object as list item 4, so
        // repeated idle events on one page do not restart it.
        if (mCurrentPosition != -1 && mCurrentPosition == position
                && mPresenter.getList().size() > mCurrentPosition) {
            Object currentItem = mPresenter.getList().get(mCurrentPosition);
            if (currentItem instanceof MediaInfo && mPlayerModel != null && mPlayerModel.getmLastMediaInfo() == currentItem) {
                return;
            }
        }
        // Released before the index changes, so the old video or ad stops even if the posted part
        // later exits early.
        releasePlayer();
        mCurrentPosition = position;
        Object item = mPresenter.getList().get(mCurrentPosition);
        if (item instanceof MediaInfo) {
            if (lastVideoID.equals(((MediaInfo) item).getVideo_id())) {
                if (mPlayerModel != null && mPlayerModel.isPlaying()) {
                    return;
                }
            }
            lastVideoID = ((MediaInfo) item).getVideo_id();
        }
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                // The page may have been hidden between post and run. In that case lastVideoID is
                // cleared so a later play of the same video is not skipped.
                if(!isPageShow()){
                    lastVideoID = "";
                    return;
                }

                // Index 0 is replaced by the layout manager's last completely visible item. This
                // can yield -1 mid-layout, which the next check turns into an exit.
                if (mCurrentPosition == 0) {

                    RecyclerView.LayoutManager layoutManager = mRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        mCurrentPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    }
                }
                if (mCurrentPosition == -1) {
                    return;
                }
                if (mCurrentPosition >= mPresenter.getList().size()) {
                    return;
                }
                // Falls back to the layout-position lookup when no holder matches the adapter
                // position.
                RecyclerView.ViewHolder viewHolder = mRecycler.findViewHolderForAdapterPosition(mCurrentPosition);
                if (viewHolder == null) {
                    viewHolder = mRecycler.findViewHolderForPosition(mCurrentPosition);
                }
                // A generic ViewHolder makes play re-enter itself, up to 3 times. On re-entry the
                // identity check no longer matches because releasePlayer has nulled mPlayerModel,
                // so each retry runs the full path.
                if (viewHolder instanceof com.draralio.sdk.uibase.ui.adapter.viewholder.ViewHolder) {
                    if (count < 3) {
                        count++;
                        play(position, isScroll);
                        return;
                    }
                }
                Object object = mPresenter.getList().get(mCurrentPosition);
                if (viewHolder instanceof LittleVideoViewHolder.InnerViewHolder && object instanceof MediaInfo) {
                    final LittleVideoViewHolder.InnerViewHolder holder = (LittleVideoViewHolder.InnerViewHolder) viewHolder;
                    final MediaInfo mediaInfo = (MediaInfo) object;
                    // Does not rebuild the player when this video id is already bound and playing.
                    if (nowVideoID.equals(mediaInfo.getVideo_id())) {
                        if (mPlayerModel != null && mPlayerModel.isPlaying()) {
                            return;
                        }
                    }
                    // A new PlayerModel is created per play, bound to this holder's player and
                    // still layouts. Its mobile-network prompt state is forwarded to the holder.
                    mPlayerModel = new PlayerModel(holder.playerLayout, holder.stillLayout);
                    mPlayerModel.setOnMobileListener(new PlayerView.OnMobileListener() {
                        @Override
                        public void isMobileShow(boolean show) {
                            holder.isMobileShow(show);

                        }
                    });
                    count = 0;
                    FSLogcat.e(TAG+"->play", "isResume:"+isResume+" , isVisibleToUser:"+isVisibleToUser +" , isVisible:"+isVisible() + " , !mIsHidden:"+(!mIsHidden));
                        // The task id returned by the player is stored on the MediaInfo and in
                        // nowTaskID. That id is what the next swipe report and click reports send.
                        nowTaskID = mPlayerModel.play(mediaInfo, new InnerUserCallback(holder));
                        mediaInfo.setTaskID(nowTaskID);
                        if(mediaInfo.getProvider() != null){
                            cpID = mediaInfo.getProvider().getId();
                        }
                        nowVideoID = mediaInfo.getVideo_id();
                } else {
                    if (viewHolder instanceof LittleVideoAdViewHolder.InnerViewHolder) {
                        final LittleVideoAdViewHolder.InnerViewHolder adViewHolder = (LittleVideoAdViewHolder.InnerViewHolder) viewHolder;
                        // Ad branch. The ad player plays the holder's AdEntity, the info UI is
                        // hidden and the entry animation starts; the listener then keeps the play
                        // icon and overlays in step with playback.
                        playerAdModel = new PlayerAdModel(adViewHolder.layoutPlayer, adViewHolder.viewStub, adViewHolder.viewStill);
                        playerAdModel.play(adViewHolder.adEntity, false);
                        adViewHolder.hideLookUI();
                        adViewHolder.beginAnim();
                        playerAdModel.setOnPlayerListener(new PlayerAdModel.OnPlayerListener() {
                            @Override
                            public void onComplete() {
                                adViewHolder.play.setVisibility(View.VISIBLE);
                                adViewHolder.showCover();
                                adViewHolder.showLookUI();
                            }

                            @Override
                            public void onTimePosition(long curTime, long totalTime) {
                                // Shows the ad window once playback passes 70 percent. Example:
                                // totalTime 15000 gives a threshold of 10500, so curTime 11000
                                // shows it. Every later tick calls showWindow again.
                                if ((long) (0.7F * totalTime) < curTime) {
                                    adViewHolder.showWindow();
                                }
                            }

                            @Override
                            public void onPrepared(long totalTime) {
                                adViewHolder.play.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResume() {
                                adViewHolder.play.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPause() {
                                adViewHolder.play.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    nowVideoID = "";
                }
            }
        });
        // Runs synchronously on every accepted request, even when the posted part later finds
        // nothing to play.
        mPresenter.preload(position + 1);
    }

    /**
     * Pauses both players and tells an ad holder on the visible page to pause. It tolerates
     * running before the view exists, since both players are null and the layout manager is
     * checked.
     */
    public void pausePlayer() {
        if (mPlayerModel != null) {
            mPlayerModel.pause();
        }
        if (playerAdModel != null) {
            playerAdModel.pause();
        }
        if (mLayoutManager != null) {
            int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder viewHolder = mRecycler.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof LittleVideoAdViewHolder.InnerViewHolder) {
                ((LittleVideoAdViewHolder.InnerViewHolder) viewHolder).onPause();
            }
        }
    }

    /**
     * Does nothing unless the page is shown. With no video player, for example when play was
     * refused while the page was hidden, it starts play on the visible item if that item is a
     * MediaInfo. The ad player and a visible ad holder are then resumed too.
     */
    public void resumePlayer() {
        if(!isPageShow()){
            return;
        }
        if (mPlayerModel != null) {
            mPlayerModel.resume();
        } else {

            int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
            if (position >= 0 && position < mPresenter.getList().size()) {
                if (mPresenter.getList().get(position) instanceof MediaInfo) {
                    play(position, false);
                }
            }
        }

        if (playerAdModel != null) {
            playerAdModel.resume();
        }
        if (mLayoutManager != null) {
            int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder viewHolder = mRecycler.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof LittleVideoAdViewHolder.InnerViewHolder) {
                ((LittleVideoAdViewHolder.InnerViewHolder) viewHolder).onResume();
            }
        }
    }

    /**
     * The video player is released and nulled so play's checks see no player. The ad player is
     * released without being cleared.
     */
    private void releasePlayer() {
        if (mPlayerModel != null) {
            mPlayerModel.release();
        }
        mPlayerModel = null;
        if (playerAdModel != null) {
            playerAdModel.release();
        }
    }

    /**
     * Playback needs all four: resumed, user-visible hint, View visible, and not hidden. Example:
     * resumed but the pager hint is false gives false, so play returns at once.
     */
    private boolean isPageShow(){
        return isResume && isVisibleToUser && isVisible() && !mIsHidden;
    }

    /**
     * Runs each time an item scrolls into the window. A video holder gets a like-state check,
     * feed-ad requests around its index, and either a goods ad or a text ad. An ad holder is
     * marked attached and reported as shown.
     */
    @Override
    public void onViewAttachedToWindow( RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof LittleVideoViewHolder.InnerViewHolder) {
            final LittleVideoViewHolder.InnerViewHolder holder = (LittleVideoViewHolder.InnerViewHolder) viewHolder;
            ((LittleVideoPresenter)mPresenter).checkLike((MediaInfo) holder.heart.getTag(), viewHolder.getAdapterPosition(), new LittleVideoModel.LikeCallBack() {
                @Override
                public void likeCallBack(int errorInfo, MediaInfo mediaInfo) {
                    holder.updateInfo(mediaInfo);
                }
            });
            // Requests the ad after this video's index, plus index 0 for the first two videos.
            // Example: index 3 requests 4; index 0 requests 0 and 1; a video not found (index -1)
            // requests 0 twice.
            int position = mPresenter.getList().indexOf(holder.mediaInfo);
            if(position <= 1){
                requestNextAd(0);
            }
            requestNextAd(position + 1);

            // The goods container is cleared on every attach so a recycled holder does not show
            // the previous item's ad.
            holder.goodAdContainer.removeAllViews();
            // A goods id longer than one character selects the goods ad. Otherwise an AdEntity
            // already stored as the item's extra entity is passed to requestTextAd.
            if (holder.mediaInfo.getGoods_id()!= null && holder.mediaInfo.getGoods_id().length() >1) {
                requestGood(holder);

            }else{
                Object extraEntity = holder.mediaInfo.getExtraEntity();
                if (extraEntity instanceof AdEntity) {
                    mPresenter.requestTextAd((AdEntity) extraEntity);
                }

            }

        }
        if (viewHolder instanceof LittleVideoAdViewHolder.InnerViewHolder) {
            LittleVideoAdViewHolder.InnerViewHolder adViewHolder = (LittleVideoAdViewHolder.InnerViewHolder) viewHolder;
            adViewHolder.setViewAttach(true);
            AdReport.getInstance().reportShowOld(adViewHolder.adEntity, viewHolder.itemView);
        }
    }
    /**
     * Reuses the holder's engine when there is one; a MagicEngine is reset and pointed at the new
     * goods id. Otherwise a new engine is created from the factory. The engine is stored on the
     * holder until detach clears it.
     */
    private void  requestGood(final LittleVideoViewHolder.InnerViewHolder holder){
        if (holder.mediaInfo.getGoods_id()!= null && holder.mediaInfo.getGoods_id().length() >1) {
            IYLAdEngine<AdFrameLayout> engine = holder.getEngine();
            if (null == engine) {
                  engine = AdEngineFactory.getInstance().createMagicEngine(holder.mediaInfo.getGoods_id());
            } else {
                if (engine instanceof MagicEngine) {
                    engine.reset();
                        ((MagicEngine) engine).setGoodID(holder.mediaInfo.getGoods_id());
                }
            }
            holder.setEngine(engine);
            // An already successful entity cached on the MediaInfo is rendered directly, with no
            // new request.
            if (holder.mediaInfo.getExtraEntity() != null && (((AdEntity) holder.mediaInfo.getExtraEntity()).isSuccess())){
                engine.renderAd((AdEntity) holder.mediaInfo.getExtraEntity(), holder.goodAdContainer);
            } else {
                engine.setAdListener(new YLAdSimpleListener(){
                    @Override
                    public void onSuccess(int responseId, boolean isOnline, View adView, AdEntity entity) {
                        super.onSuccess(responseId, isOnline, adView, entity);
                        // The result is cached on the MediaInfo only if its goods id still matches
                        // that item's goods id. This stops an answer for another goods id from
                        // being stored on a holder rebound meanwhile.
                        if (holder.mediaInfo.getGoods_id()!= null &&holder.mediaInfo.getGoods_id().equals(entity.getGoods_id())) {
                            holder.mediaInfo.setExtraEntity(entity);
                        }
                    }
                });
                engine.request(holder.goodAdContainer);
            }
        }
    }
    /**
     * An ad holder is marked detached and its window is hidden without animation. A video holder
     * drops its engine, so the next attach creates or reuses one again through requestGood.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof LittleVideoAdViewHolder.InnerViewHolder) {
            LittleVideoAdViewHolder.InnerViewHolder adViewHolder = (LittleVideoAdViewHolder.InnerViewHolder) viewHolder;
            adViewHolder.setViewAttach(false);
            adViewHolder.hideWindowWithOutAnim();
        }else if (viewHolder instanceof LittleVideoViewHolder.InnerViewHolder) {
            ((LittleVideoViewHolder.InnerViewHolder) viewHolder).setEngine(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first, so isPageShow is false for everything that follows, including callbacks
        // fired during the pause.
        isResume = false;
        if (mPlayerModel != null) {
            // Calls setNeedPlay(false) on the video player before pausing; the ad player gets no
            // such call.
            mPlayerModel.setNeedPlay(false);
        }
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Sets the flag before resuming, so resumePlayer passes its isPageShow check when the
        // other three conditions also hold.
        resumePlayer();
    }

    /**
     * Applies a follow change only to the item at the last visible index, and only when its
     * provider id matches the event's. The loop scans every index but acts on that one alone, so
     * other items from the same provider keep their old flag.
     */
    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowEvent event) {
        Provider provider = event.getProvider();
        int position = mLayoutManager.findLastVisibleItemPosition();
        if (provider != null && mPresenter.getList() != null) {
            for (int i = 0; i < mPresenter.getList().size(); i++) {
                Object item = mPresenter.getList().get(i);
                if (i == position && item instanceof MediaInfo) {
                    MediaInfo mediaInfo = (MediaInfo) item;
                    if (mediaInfo.getProvider() != null
                            && provider.getId().equals(mediaInfo.getProvider().getId())) {
                        mediaInfo.getProvider().setFollowd(provider.isFollowd());
                        RecyclerView.ViewHolder viewHolder = mRecycler.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof LittleVideoViewHolder.InnerViewHolder) {
                            ((LittleVideoViewHolder.InnerViewHolder) viewHolder).updateFollow();
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Unregisters from the event bus, releases both players, and destroys every AdEntity still in
     * the presenter's list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YLEventEngine.getDefault().unregister(this);
        releasePlayer();
        if(mPresenter . getList() != null){
            for (Object object : mPresenter . getList()) {
                if (object instanceof AdEntity) {
                    ((AdEntity) object).destroy();
                }
            }
        }

    }


    /**
     * Hiding clears the video player's need-play flag and pauses everything, as onPause does.
     * Showing again goes through resumePlayer's isPageShow gate.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        if (hidden) {
            if (mPlayerModel != null) {
                mPlayerModel.setNeedPlay(false);
            }
            pausePlayer();
        } else {
            resumePlayer();
        }
    }

    /**
     * Public reload that also shows the spinner. It does nothing before the view and presenter
     * exist.
     */
    public void refresh() {
        if (mPresenter != null && mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
            mPresenter.loadData(true, true);
        }
    }

    /**
     * Scrolls forward by one page when a later item exists. It scrolls by the bottom edge of the
     * first visible view. Example: a full-screen item whose bottom is at 1920 px scrolls 1920 px,
     * and the idle listener then plays the next item.
     */
    public void playNext() {
        if (mLayoutManager == null || mPresenter == null) {
            return;
        }
        if (mCurrentPosition + 1 >= mPresenter.getList().size()) {
            return;
        }
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View view = mLayoutManager.findViewByPosition(position);
        if (view == null) {
            return;
        }
        int bottom = view.getBottom();
        mRecycler.smoothScrollBy(0, bottom, new AccelerateDecelerateInterpolator());
    }

    /**
     * Optional external hook that InnerUserCallback consults before its own default handling.
     */
    private UserCallback mUserCallback;

    /**
     * Returns this so it can be chained after a newInstance call.
     */
    public LittleVideoFragment setUserCallBack(UserCallback userCallback) {
        mUserCallback = userCallback;
        return this;
    }

    // 以下为一些默认处理的用户回调
    public class InnerUserCallback implements UserCallback {

        /**
         * Holder whose play icon and still layout react to this player's events. It is fixed at
         * construction, and play creates a new callback for each new player.
         */
        private final LittleVideoViewHolder.InnerViewHolder holder;

        public InnerUserCallback(LittleVideoViewHolder.InnerViewHolder holder) {
            this.holder = holder;
        }

        /**
         * The external callback runs first, and a true result skips the default handling.
         * Otherwise: code 1 pauses if the page is not shown, 2 hides the play icon, 8 shows it, 9
         * hides the still layout, 6 shows it and posts a replay, and 11 hides it when
         * data.getWhat() is 3 and tries to preload the next video. The default path returns false.
         */
        @Override
        public boolean event(int event, PlayData data, int currentPosition) {
            boolean result = false;
            if (mUserCallback != null) {
                result = mUserCallback.event(event, data, currentPosition);
            }
            if (result) {
                return true;
            }
            switch (event) {
                case 1:
                    if (!isPageShow()) {
                        pausePlayer();
                    }
                    break;
                case 2:
                    holder.play.setVisibility(View.GONE);
                    break;
                case 6:
                    holder.stillLayout.setVisibility(View.VISIBLE);
                    // The replay is posted and uses whatever mPlayerModel holds when it runs,
                    // which may by then belong to a newer item.
                    holder.stillLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayerModel != null) {
                                mPlayerModel.replay();
                            }
                        }
                    });
                    break;
                case 8:
                    holder.play.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    if (3 == data.getWhat()) {
                        holder.stillLayout.setVisibility(View.GONE);
                    }
                    preloadNextVideo(data);
                    break;
                case 9:
                    holder.stillLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return result;
        }


    }

    /**
     * Preloads at most once per PlayData, guarded by its hasPreload flag, and only once
     * getCurrentPos reaches 2000. It scans forward from the item after the current one to the next
     * MediaInfo. Example: list [video0, ad1, video2] with current 0 skips the ad and preloads
     * video2.
     */
    private void preloadNextVideo(PlayData data) {
        if (mCurrentPosition >= mPresenter.getList().size()) {
            return;
        }
        if (data == null || data.isHasPreload()) {
            return;
        }
        if (data.getCurrentPos() < 2000) {
            return;
        }
        int nextPosition = mCurrentPosition + 1;
        if (nextPosition < 0 || nextPosition > mPresenter.getList().size() - 1) {
            return;
        }
        Object object = mPresenter.getList().get(nextPosition);
        // Stops at the first MediaInfo or at a null entry; running past the end returns without
        // preloading.
        while (nextPosition < mPresenter.getList().size()) {
            object = mPresenter.getList().get(nextPosition);
            if (object == null) {
                break;
            }
            if (object instanceof MediaInfo) {
                break;
            }
            nextPosition++;
        }
        if (nextPosition >= mPresenter.getList().size()) {
            return;
        }
        HttpProxy.getInstance().preLoad((MediaInfo) object);
        data.setHasPreload(true);
    }

    /**
     * Indexes outside the list are ignored, and only AdEntity items are requested from the
     * presenter.
     */
    private void requestNextAd(int position){
        if(position >= mPresenter.getList().size()){
            return ;
        }
        if(position < 0){
            return;
        }
        Object object = mPresenter.getList().get(position);
        if (object != null && object instanceof AdEntity) {
            mPresenter.requestFeedAd((AdEntity) object);
        }
    }

    /**
     * Removes an ad that produced no content, tells the adapter, and renumbers the ads after it.
     * Example: with the ad at 5 removed, an ad that was at 9 now sits at 8 and gets
     * setPosition(8).
     */
    @Override
    public void onNoAD(AdEntity adEntity) {
        final List list = mPresenter.getList();
        if (list == null) {
            return;
        }
        int index = list.indexOf(adEntity);
        if (index >= 0) {
            if (list.remove(index) != null) {
                notifyItemRemove(index);
                int size = list.size();
                for (int i = index; i < size; i++) {
                    Object object = list.get(i);
                    if (!(object instanceof AdEntity)) {
                        continue;
                    }
                    AdEntity ad= (AdEntity) object;
                    ad.setPosition(i);
                }
            }
            // Runs 200 ms after the removal and plays the fully visible item if it is a MediaInfo,
            // so the video now occupying the visible page starts.
            mRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (position > -1 && position < list.size() && list.get(position) instanceof MediaInfo) {
                        play(position, false);
                    }
                }
            }, 200);
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onBackPress() {
        // Removes the comment fragment by its class-name tag. If one was removed, onCommentHide is
        // sent for the visible video. The result tells the host whether the back press was
        // consumed.
        boolean result = FragmentUtil.remove(getFragmentManager(), CommentFragment.class.getSimpleName());
        if (result) {
            int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
            if (position >= 0) {
                RecyclerView.ViewHolder viewHolder = mRecycler.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof LittleVideoViewHolder.InnerViewHolder && null != LittleVideoConfig.getInstance().getCommentCallback()) {
                    if (null != ((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo) {
                        LittleVideoConfig.getInstance().getCommentCallback().onCommentHide(((LittleVideoViewHolder.InnerViewHolder) viewHolder).mediaInfo.getVideo_id());
                    }
                }
            }
        }
        return result;
    }
}
