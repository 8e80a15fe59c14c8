/*
 * Shows one channel's video feed in a RecyclerView, with pull-to-refresh, a load-more footer, and
 * inline playback of feed videos and ads. onCreateView builds the views and adapters, and
 * onActivityCreated then reads the Channel argument, creates a FeedPresenter whose list backs the
 * adapter, and attaches the adapter. The presenter reports back through notifyDataChanged,
 * notifyItemChange and showError. A feed video first goes through a pre-roll ad engine, then plays
 * in a PlayerModel, and a post-roll engine runs when it completes; bottom video ads use a separate
 * PlayerAdModel. Lifecycle, visibility-hint and hidden changes pause or resume both players, and a
 * broadcast receiver pushes download progress and state into ad rows.
 */
package com.draralio.sdk.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.UserEvent;
import com.draralio.sdk.report.UserPage;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.ylad.AdEngineFactory;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.FeedScrollListener;
import com.draralio.sdk.ui.download.DownLoadBroadcast;
import com.draralio.sdk.ui.download.YLAdDownloadService;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

/**
 * Implements the presenter's view contract, and MultiAdapter's window listener so that it is told
 * when rows attach to or detach from the RecyclerView.
 */
public class FeedFragment extends BaseFragment implements FeedContract.View, MultiAdapter.OnViewWindowListener {

    /**
     * Argument key under which newInstance stores the Channel and onActivityCreated reads it back.
     */
    private static final String BUNDLE_CATEGORY = "category";
    /**
     * Optional listener told when a user scroll reaches the top or bottom; when it is null,
     * nothing is notified.
     */
    FeedScrollListener feedScrollListener;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * mAdapter holds the rows, and mLoadMoreAdapter wraps it with the footer and is what the
     * RecyclerView uses, so every notify call goes through the wrapper; a list index equals the
     * adapter position.
     */
    private MultiAdapter mAdapter;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;
    private LoadingView mLoadingView;

    /**
     * Null until onActivityCreated, so the visibility and download callbacks check it before
     * reading positions.
     */
    private LinearLayoutManager mManager;

    /**
     * Player for the current feed video; playHolder replaces it on each play, while mPlayerAdModel
     * plays bottom video ads on their own.
     */
    private PlayerModel mPlayerModel;
    private PlayerAdModel mPlayerAdModel;
    private FeedContract.Presenter mPresenter;

    /**
     * Created on the thread that builds the fragment and used to defer the presenter's first load
     * out of setUserVisibleHint.
     */
    private Handler mHandler = new Handler();
    private boolean mIsHidden;
    /**
     * Set once the presenter has been asked to load, so onCreate runs only once per view;
     * onDestroyView clears it so that a recreated view loads again.
     */
    private boolean mIsDataInited;

    /**
     * Row binder for MediaInfo items, taken from FeedConfig when one is configured, otherwise a
     * default MediaViewHolder.
     */
    private MediaViewHolder mMediaViewHolder;

    public String mChannelId;
    /**
     * Both stay null until onActivityCreated finds a Channel argument; the download callbacks
     * return early while channel is null.
     */
    public Channel channel;

    private Context mContext;
    /**
     * Starts true, so a fragment whose hint is never set still counts as visible to isPageShow and
     * to the show reports.
     */
    private boolean isVisibleToUser = true;

    /**
     * Created once per fragment instance, registered in onCreateView and unregistered in
     * onDestroyView, so a recreated view reuses the same receiver.
     */
    private DownLoadBroadcast downLoadBroadcast;

    /**
     * Stores the channel as a Serializable argument; if it is missing, onActivityCreated returns
     * before creating a presenter.
     */
    public static FeedFragment newInstance(Channel category) {
        FeedFragment fragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_CATEGORY, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building views and the presenter; onActivityCreated casts it to Activity.
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // isVisible() is false before the view is attached; in that case onActivityCreated does
        // the first load instead.
        if (isVisibleToUser && isVisible() && !mIsDataInited) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPresenter.onCreate();
                }
            });
            mIsDataInited = true;
        }
        // isPageShow also needs resumed and not hidden, so a hint arriving while paused pauses or
        // keeps the players paused.
        if (!isPageShow()) {
            pausePlayer();
            pauseAdPlayer();
        } else {
            resumePlayer();
            resumeAdPlayer();
        }
        if (isVisibleToUser){
            // mManager is null before onActivityCreated, so an early hint skips the show reports.
            if (mManager!=null) {
                int firstVisibleItems = mManager.findFirstVisibleItemPosition();
                int lastVisibleItems = mManager.findLastVisibleItemPosition();
                // Either position is -1 when nothing is visible. Shows are reported only when the
                // visible range spans at least two positions. The load-more footer comes after the
                // list's last item.
                if (firstVisibleItems>=0 && lastVisibleItems>=0 && firstVisibleItems<lastVisibleItems) {
                    // The loop is bounded by the list size, so the footer position is never read,
                    // and only MediaInfo entries are reported, so ad rows are skipped.
                    for (int i=firstVisibleItems; i<=lastVisibleItems && i<mPresenter.getList().size(); i++) {
                        if (mPresenter.getList().get(i) instanceof MediaInfo) {
                            MediaInfo mediaInfo = (MediaInfo) mPresenter.getList().get(i);
                            YLReport.instance().reportVideoShow(mediaInfo);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPresenter(FeedContract.Presenter presenter) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_feed, container, false);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        // Applies a refreshEnable value set through setSwipeRefreshEnable before the view existed.
        mRefreshLayout.setEnabled(refreshEnable);
        mRecyclerView = view.findViewById(R.id.rv_video);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.dismiss();

        mAdapter = new MultiAdapter();
        // A FeedConfig-supplied holder replaces the default row binder for feed videos.
        mMediaViewHolder = FeedConfig.getInstance().getViewHolder();
        if (mMediaViewHolder == null) {
            mMediaViewHolder = new MediaViewHolder();
        }
        // Like clicks go to the presenter; the cast holds because onActivityCreated only ever
        // assigns a FeedPresenter.
        mMediaViewHolder.setLikeListener(new MediaViewHolder.LikeListener() {
            @Override
            public void likeVideo(MediaInfo mediaInfo) {
                ((FeedPresenter) mPresenter).likeVideo(mediaInfo);
            }
        });
        mAdapter.register(mMediaViewHolder);

        mLoadMoreView = new LoadMoreView(mContext);
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);

        // Must run after the adapter, load-more view, loading view and refresh layout are created,
        // because it registers listeners on all of them.
        initListeners();

        if (downLoadBroadcast == null) {
            downLoadBroadcast = new DownLoadBroadcast() {
                @Override
                public void updateProgress(Download download, String channelId, String memoryId) {
                    updateAdHolder(download, channelId, memoryId);
                }

                @Override
                public void updateState(AdEntity.Material material, String channelId) {
                    updateAdState(material, channelId);
                }
            };
        }

        // The receiver listens for both the progress and the state action, and the download
        // service is started alongside it. From Android O on, the service is started with
        // startForegroundService, which requires the service itself to call startForeground soon
        // afterwards.
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownLoadBroadcast.updateAction);
            filter.addAction(DownLoadBroadcast.stateAction);
            getActivity().registerReceiver(downLoadBroadcast, filter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(new Intent(getActivity(), YLAdDownloadService.class));
            } else {
                getActivity().startService(new Intent(getActivity(), YLAdDownloadService.class));
            }
        }

        return view;
    }

    /**
     * 是否可以刷新
     */
    private boolean refreshEnable = true;

    /**
     * Scans the whole list, not just the visible rows, so that every ad whose first material has
     * the same memory id gets the five download flags copied from the broadcast material. The
     * counter i advances for each list item, which keeps it equal to the adapter position used to
     * look up the bound holder. Any exception is caught and printed only in debug builds.
     */
    private void updateAdState(AdEntity.Material material, String channelId) {
        if (channel == null || mManager == null || mPresenter.getList() == null) {
            return;
        }
        try {
            int i = 0;
            for (Object item : mPresenter.getList()) {
                if (item instanceof AdEntity && ((AdEntity) item).getMaterials() != null && !((AdEntity) item).getMaterials().isEmpty()) {
                    AdEntity.Material itemMaterial = ((AdEntity) item).getMaterials().get(0);
                    if (itemMaterial.getMemoryID().equals(material.getMemoryID())) {
                        ExtraData.Download download = material.getDownload();
                        ExtraData.Download itemDownload = itemMaterial.getDownload();
                        if (itemDownload != null && download != null) {
                            itemDownload.setIsFinish(download.isFinish());
                            itemDownload.setIsInstall(download.isInstall());
                            itemDownload.setIsReady_install(download.isReady_install());
                            itemDownload.setIsActive(download.isActive());
                            itemDownload.setIsBegin(download.isBegin());
                        }
                        // Returns null for rows that are not laid out, so only on-screen holders
                        // refresh their state here.
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof AdViewHolder) {
                            ((AdViewHolder) holder).updateState();
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            if (FSLogcat.DEBUG) e.printStackTrace();
        }
    }

    private void updateAdHolder(Download download, String channelId, String memoryID) {
        // Progress is applied only for this fragment's channel and only after onActivityCreated
        // has set channel and mManager.
        if (channel == null || mManager == null || !channelId.equals(channel.getId()) || mPresenter.getList() == null) {
            return;
        }
        // Only on-screen rows are scanned, since only they have a holder to update. Both positions
        // are -1 before the first layout, and the last one may be the load-more footer.
        int start = mManager.findFirstVisibleItemPosition();
        int end = mManager.findLastVisibleItemPosition();
        if (start >= 0 && start < mPresenter.getList().size()) {
            for (int i = start; i <= end && i < mPresenter.getList().size(); i++) {
                Object item = mPresenter.getList().get(i);
                if (item instanceof AdEntity) {
                    String taskID = download.getTaskID();
                    AdEntity adEntity = (AdEntity) item;
                    // An ad row matches only when its download hash equals the task id and its
                    // first material's memory id equals memoryID; rows failing either check are
                    // skipped.
                    if (!taskID.equals(adEntity.getExtraData().getConf().getDown_hash())) {
                        continue;
                    }
                    if (adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()) {
                        continue;
                    }
                    AdEntity.Material material = adEntity.getMaterials().get(0);
                    if (material.getMemoryID().equals(memoryID)) {
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                        if (holder instanceof AdViewHolder) {
                            ((AdViewHolder) holder).updateProgress(download);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Returns early when there is no argument or Channel; mPresenter then stays null.
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        Channel category = (Channel) bundle.getSerializable(BUNDLE_CATEGORY);
        if (category == null) {
            return;
        }
        channel = category;
        mChannelId = category.getId();
        // The presenter receives this fragment as its view and calls back into the notify and
        // error methods below.
        mPresenter = new FeedPresenter((Activity) mContext, this, category);
        mManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mManager);
        // The adapter is given the presenter's list, and the RecyclerView gets the load-more
        // wrapper rather than mAdapter so that the footer appears after the last item.
        mAdapter.set(mPresenter.getList());
        mRecyclerView.setAdapter(mLoadMoreAdapter);

        // Covers the page that is already visible when created, including fragments outside a
        // pager whose hint stays at its default true; setUserVisibleHint handles pages shown
        // later.
        if (!mIsDataInited && getUserVisibleHint()) {
            mPresenter.onCreate();
            mIsDataInited = true;
        }
    }

    private void initListeners() {
        mAdapter.setViewWindowListener(this);
        mMediaViewHolder.setOnPlayerListener(new MediaViewHolder.PlayerOnClickListener() {
            @Override
            public void play(InnerViewHolder viewHolderItem) {
                // Clicks within 500 ms of the last accepted click are ignored, and lastClickTime
                // is updated only for accepted clicks. For example, with a click accepted at 1000
                // ms, one at 1300 ms is dropped and one at 1600 ms passes, since 600 is not below
                // 500.
                if (SystemClock.uptimeMillis() - lastClickTime < 500) {
                    return;
                }
                if (viewHolderItem.mMediaInfo != null) {
                    YLReport.instance().reportUserEvent(UserPage.FEED, UserEvent.CLICK_PLAYER,
                            "", "", viewHolderItem.mMediaInfo.getVideo_id(), 0);
                }
                // Player style 1 plays inline in the row; any other style hands the item to
                // FeedConfig.jump.
                if (FeedConfig.getInstance().getPlayerStyle() == 1) {
                    FeedFragment.this.play(viewHolderItem);
                } else {
                    FeedConfig.jump(mContext, viewHolderItem.mMediaInfo);
                }

                lastClickTime = SystemClock.uptimeMillis();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedFragment.this.refresh();
            }
        });

        // A footer click, such as after a network error, shows the loading state and requests the
        // next page with the same arguments as automatic load-more; retry uses (true, true) and
        // pull-to-refresh uses (false, true).
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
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
                // A null list counts as empty.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int status) {
                // Maps the wrapper's status codes onto the footer: 1 shows loading, 2 shows no
                // more data, 3 hides it; any other value leaves the footer unchanged.
                switch (status) {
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

        // Ad holders read the presenter's list through this listener, and FeedBottomVideoHolder is
        // created when no other ad layout applies.
        AdOnCreateViewHolderListener onCreateViewHolderListener = new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return mPresenter.getList();
            }

            @Override
            public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent) {
                return FeedBottomVideoHolder.createViewHolder(parent);
            }
        };
        mAdapter.setOnCreateHolderListener(onCreateViewHolderListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // onScrolled is also called after layout passes with zero deltas while idle;
                // skipping idle keeps top and bottom reports to real scrolls.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    return;
                // Top is checked first, so content too short to scroll reports only onScrollTop.
                if (!mRecyclerView.canScrollVertically(-1)) {
                    if (getOnFeedScrollListener() != null)
                        getOnFeedScrollListener().onScrollTop();
                } else if (!mRecyclerView.canScrollVertically(1)) {
                    if (getOnFeedScrollListener() != null)
                        getOnFeedScrollListener().onScrollBottom();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles, bottom video ads and feed autoplay are checked, the swipe
                // counter advances, and the direction is reported.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkVideoPlay();
                    tryToPlay();
                    swipeNum++;

                    UserEvent event;
                    int position = mManager.findLastVisibleItemPosition();

                    // Direction comes from the last visible position compared with the previous
                    // one. For example, lastPosition 5 and now 7 gives SWIPE_NEXT and resets
                    // lastTop to 0. If the position stays 7 and its top is now 120 against a
                    // lastTop of 80, the row moved down, which gives SWIPE_PRE; a lastTop of
                    // exactly 0 forces SWIPE_NEXT.
                    if (position > lastPosition) {
                        event = UserEvent.SWIPE_NEXT;
                        lastTop = 0;
                    } else if (position < lastPosition) {
                        event = UserEvent.SWIPE_PRE;
                        lastTop = 1;
                    } else {
                        View view = mManager.findViewByPosition(position);
                        // Returns without reporting or updating lastPosition, although swipeNum
                        // has already been incremented.
                        if (view == null) {
                            return;
                        }
                        int top = view.getTop();
                        if (top > lastTop) {
                            event = UserEvent.SWIPE_PRE;
                        } else {
                            event = UserEvent.SWIPE_NEXT;
                        }
                        if (lastTop == 0) {
                            event = UserEvent.SWIPE_NEXT;
                        }
                        lastTop = top;
                    }
                    lastPosition = position;
                    YLReport.instance().reportUserEvent(UserPage.FEED, event,
                            "", "", "", swipeNum);
                }
            }
        });
    }

    /**
     * Holder whose video is waiting on the pre-roll or playing; play ignores a repeat of it, and
     * releasePlayer and detaching the row clear it.
     */
    private InnerViewHolder needPlayHolder;

    private void tryToPlay() {
        // Runs only for inline style 1 with autoplay enabled in FeedConfig.
        if (FeedConfig.getInstance().getPlayerStyle() != 1 || !FeedConfig.getInstance().getFeedPlayAuto()) {
            return;
        }
        int end = mManager.findLastCompletelyVisibleItemPosition();
        int start = mManager.findFirstCompletelyVisibleItemPosition();
        // Takes the middle of the fully visible range, then its neighbours when that row is not a
        // video. For example, with start 3 and end 5, pos is 4; if row 4 is an ad, pos 3 is tried.
        // With start and end both 4 and row 4 an ad, 3 and then 5 fall outside the range and
        // nothing plays. With nothing fully visible, both are -1, no holder is found and the
        // method returns.
        int pos = (end + start) / 2;
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(pos);
        if (holder == null) {
            return;
        }
        if (!(holder instanceof InnerViewHolder)) {
            pos--;
            // Only when pos - 1 is out of range is pos + 1 tried; if pos - 1 is in range but is
            // not a video row, nothing plays.
            if (pos < start || pos > end) {
                pos = pos + 2;
                if (pos < start || pos > end) {
                    return;
                }
            }
            holder = mRecyclerView.findViewHolderForAdapterPosition(pos);
        }
        if (holder instanceof InnerViewHolder) {
            play((InnerViewHolder) holder);
        }
    }

    private long lastClickTime = 0;

    @Override
    public void notifyDataChanged() {
        if (mLoadingView == null || mLoadMoreAdapter == null) {
            return;
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoadingView.dismiss();
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mLoadMoreAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyItemChange(final int position) {
        if (mRecyclerView == null) {
            return;
        }
        if (!mRecyclerView.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemChanged(position);
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void showError(LoadingView.Type type) {
        mRefreshLayout.setRefreshing(false);
        if (mLoadingView == null || mPresenter == null) {
            return;
        }
        if (mPresenter.getList() != null && !mPresenter.getList().isEmpty()) {// 下拉出现错误
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadingView.dismiss();
            mLoadMoreView.show(LoadMoreView.Type.NONET);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            mLoadingView.show(type == null ? LoadingView.Type.NONET : type);
        }
    }

    @Override
    public void scrollToTop() {
        if (mRecyclerView == null) return;
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * State for swipe reporting: the last visible position, the previous top of that row (or a 0
     * or 1 direction marker), and a count of every settled scroll, sent as the event's value.
     */
    private int lastPosition = 0;
    private int lastTop = 0;
    private int swipeNum = 0;

    /**
     * A new holder first releases the current player and both engines. The pre-roll engine is
     * created lazily, and its listener starts the feed video through playHolder on error, empty,
     * skip or time-over, so the video follows the ad.
     */
    private void play(InnerViewHolder viewHolderItem) {
        if (needPlayHolder == viewHolderItem) {
            return;
        }
        releasePlayer();
        needPlayHolder = viewHolderItem;
        if (preEngine == null) {
            preEngine = AdEngineFactory.getInstance().createPrePlayerEngine();
            preEngine.setAdListener(new YLAdSimpleListener() {
                @Override
                public void onError(int adStyle, AdEntity adEntity, String errorMsg) {
                    playHolder();
                }

                @Override
                public void onAdEmpty(int adStyle, boolean isPreload, AdEntity adEntity) {
                    playHolder();
                }

                @Override
                public void onSkip(int adStyle, boolean isPreload, AdEntity adEntity) {
                    playHolder();
                }

                @Override
                public void onTimeOver(int adStyle, boolean isPreload, AdEntity adEntity) {
                    playHolder();
                }

                @Override
                public void onShow(int adStyle, boolean isPreload, AdEntity adEntity) {
                    super.onShow(adStyle, isPreload, adEntity);
                }
            });
        }
        // A null holder or item leaves needPlayHolder null after the release above, so nothing
        // plays.
        if (viewHolderItem == null || viewHolderItem.mMediaInfo == null) {
            return;
        }
        // isPreAD is set after the first request, so the pre-roll is requested at most once per
        // item; later plays go straight to the video.
        if (viewHolderItem.mMediaInfo.isPreAD) {
            playHolder();
        } else {
            preEngine.reset();
            preEngine.request(viewHolderItem.adContainer);
        }
        viewHolderItem.mMediaInfo.isPreAD = true;
    }

    /**
     * Builds a new PlayerModel on the pending holder's layouts each time and attaches the
     * completion callback for the post-roll; it does nothing once needPlayHolder has been cleared.
     */
    public void playHolder() {
        if (needPlayHolder == null) {
            return;
        }
        mPlayerModel = new PlayerModel(needPlayHolder.mPlayerLayout, needPlayHolder.mStillLayout);
        mPlayerModel.play(needPlayHolder.mMediaInfo, FeedConfig.getInstance().getCallback());
        mPlayerModel.addUserCallBack(callback);
    }

    /**
     * Returns true for every event; the post-roll engine is created lazily on the first
     * completion, and isPostAD limits the post-roll to one request per item.
     */
    private UserCallback callback = new UserCallback() {
        @Override
        public boolean event(int type, PlayData playData, int currentPosition) {
            // 6: playback completed, show the post-roll ad once
            if (type == 6) {
                if (needPlayHolder != null) {
                    if (postEngine == null) {
                        postEngine = AdEngineFactory.getInstance().createPostPlayerEngine();
                    }
                    if (needPlayHolder.mMediaInfo == null || needPlayHolder.mMediaInfo.isPostAD) {
                        return true;
                    }
                    postEngine.reset();
                    postEngine.request(needPlayHolder.adContainer);
                    needPlayHolder.mMediaInfo.isPostAD = true;
                }
            }
            return true;
        }
    };

    /**
     * Leaves a player that is already playing this ad untouched.
     */
    private void playAd(FeedBottomVideoHolder adViewHolder) {
        // 检查播放器状态
        if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adViewHolder.adEntity)) {
            return;
        }
        // The previous ad player is released only when the new ad has a video URL; an ad without
        // one is not played and keeps the current player.
        if (adViewHolder.adEntity != null
                && adViewHolder.adEntity.getMaterials() != null
                && !adViewHolder.adEntity.getMaterials().isEmpty()
                && !TextUtils.isEmpty(adViewHolder.adEntity.getMaterials().get(0).getVideo())) {
            releaseAdPlayer();
        } else {
            return;
        }

        // A new PlayerAdModel is built on the ad holder's player, stub and still layouts for each
        // ad played.
        mPlayerAdModel = new PlayerAdModel(adViewHolder.layoutPlayer, adViewHolder.layoutStub,
                adViewHolder.layoutStill);
        mPlayerAdModel.play(adViewHolder.adEntity, true);
    }

    /**
     * True between onResume and onPause; one of the conditions isPageShow needs.
     */
    private boolean isResume;

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        pausePlayer();
        pauseAdPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        resumePlayer();
        resumeAdPlayer();
    }

    @Override
    public void onDestroyView() {
        // Clearing mIsDataInited lets a recreated view load again. Both players are released,
        // every ad entity in the list is destroyed, and the receiver registered in onCreateView is
        // unregistered.
        super.onDestroyView();
        mIsDataInited = false;
        releasePlayer();
        releaseAdPlayer();
        if (mPresenter.getList() != null) {
            for (Object item : mPresenter.getList()) {
                if (item instanceof AdEntity) {
                    ((AdEntity) item).destroy();
                }
            }
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(downLoadBroadcast);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        if (hidden) {
            pausePlayer();
            pauseAdPlayer();
        } else {
            resumePlayer();
            resumeAdPlayer();
        }
    }

    /**
     * Pauses the feed player and both pre- and post-roll engines together.
     */
    private void pausePlayer() {
        if (mPlayerModel != null) {
            mPlayerModel.pause();
        }
        if (preEngine != null) {
            preEngine.onPause();
        }
        if (postEngine != null) {
            postEngine.onPause();
        }
    }

    private void pauseAdPlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.pause();
        }
    }

    private void resumePlayer() {
        // Resumes nothing unless the page is resumed, visible to the user, attached and not
        // hidden.
        if (!isPageShow()) {
            return;
        }

        if (mPlayerModel != null) {
            mPlayerModel.resume();
        }
        if (preEngine != null) {
            preEngine.onResume();
        }
        if (postEngine != null) {
            postEngine.onResume();
        }
    }

    /**
     * Unlike resumePlayer, it resumes whenever an ad player exists.
     */
    private void resumeAdPlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.resume();
        }
    }

    /**
     * Destroys the engines but keeps their references, and clears needPlayHolder so that the next
     * play call is accepted for any holder.
     */
    private void releasePlayer() {
        if (mPlayerModel != null) {
            mPlayerModel.release();
        }
        if (preEngine != null) {
            preEngine.onDestroy();
        }
        if (postEngine != null) {
            postEngine.onDestroy();
        }
        needPlayHolder = null;
    }

    private void releaseAdPlayer() {
        if (mPlayerAdModel != null) {
            mPlayerAdModel.release();
        }
    }

    private boolean isPageShow() {
        return isResume && isVisibleToUser && isVisible() && !mIsHidden;
    }

    /**
     * Both are created lazily, by play and by the completion callback respectively.
     */
    private IYLAdEngine<AdRelativeLayout> preEngine;
    private IYLAdEngine<AdRelativeLayout> postEngine;

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerViewHolder = (InnerViewHolder) holder;
            if (isVisibleToUser)
                YLReport.instance().reportVideoShow(innerViewHolder.mMediaInfo);

            int position = mPresenter.getList().indexOf(innerViewHolder.mMediaInfo);
            if (position <= 1) {
                requestNextAd(0);
            }
            requestNextAd(position + 1);

            // The first row's attach posts tryToPlay so that autoplay starts after the initial
            // layout without needing a scroll.
            if (holder.getAdapterPosition() == 0) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        tryToPlay();
                    }
                });
            }
        }
        // Any feed ad row entering the window asks the presenter for more feed ads; bottom video
        // ads at index 0 or 1 also start playing, since no scroll may settle to trigger
        // checkVideoPlay.
        if (holder instanceof AdViewHolder) {
            if (holder instanceof FeedBottomVideoHolder) {
                mPresenter.requestFeedAd(false);
                FeedBottomVideoHolder adViewHolder = (FeedBottomVideoHolder) holder;
                int position = mPresenter.getList().indexOf(adViewHolder.adEntity);
                if (position <= 1) {
                    playAd(adViewHolder);
                }
            } else if (holder instanceof FeedLeftImageHolder) {
                mPresenter.requestFeedAd(false);
            }
        }
    }

    /**
     * Also run by pull-to-refresh.
     */
    public void refresh() {
        mPresenter.loadData(false, true);
    }

    /**
     * Walks the attached rows and starts a bottom video ad whose top lies on screen and at least
     * half its height above the screen bottom. For example, on a 1920 px screen with a 600 px row,
     * y must be between 1 and 1619. The walk stops at a row that is already playing, and a later
     * qualifying row replaces an earlier one, because playAd releases the previous player.
     */
    private void checkVideoPlay() {
        int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {// 获取所有子item
            View itemView = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(itemView);
            if (holder instanceof FeedBottomVideoHolder) {
                FeedBottomVideoHolder bottomViewHolder = (FeedBottomVideoHolder) holder;
                // 检查播放器状态
                if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(bottomViewHolder.adEntity)) {
                    return;
                }
                int[] locations = new int[2];
                itemView.getLocationOnScreen(locations);
                int y = locations[1];  // 获取itemView的y坐标
                int itemHeight = itemView.getHeight();
                if (y > 0 && y < FSScreen.getScreenHeight(getContext()) - itemHeight/2) {
                    playAd(bottomViewHolder);
                }
            }
        }
    }

    private void requestNextAd(int position) {
        // Indexes outside the list are ignored, and only AdEntity items are requested.
        if (position >= mPresenter.getList().size()) return;
        if (position < 0) return;
        Object item = mPresenter.getList().get(position);
        if (item != null && item instanceof AdEntity) {
            AdEntity adEntity = (AdEntity) item;
            mPresenter.requestFeedAd(adEntity);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerViewHolder = (InnerViewHolder) holder;
            if (mPlayerModel != null && mPlayerModel.checkPlaying(innerViewHolder.mMediaInfo.getVideo_id())) {
                mPlayerModel.release();
            }
            if (holder == needPlayHolder) {
                needPlayHolder = null;
                if (preEngine != null) {
                    preEngine.reset();
                }
                if (postEngine != null) {
                    postEngine.reset();
                }
            }
        }
        if (holder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder adViewHolder = (FeedBottomVideoHolder) holder;
            // 检查播放器状态
            if (mPlayerAdModel != null && mPlayerAdModel.isPlaying(adViewHolder.adEntity)) {
                mPlayerAdModel.release();
            }
        }
    }

    /**
     * Allows back when no feed player exists; otherwise the player decides.
     */
    public boolean canBack() {
        if (mPlayerModel == null) {
            return true;
        }
        return mPlayerModel.canBack();
    }

    /**
     * Null until a feed video has been played.
     */
    public PlayerModel getPlayerModel() {
        return mPlayerModel;
    }

    public FeedScrollListener getOnFeedScrollListener() {
        return feedScrollListener;
    }

    public void setOnFeedScrollListener(FeedScrollListener feedScrollListener) {
        this.feedScrollListener = feedScrollListener;
    }

    /**
     * Stores the flag and applies it right away, with a toast showing the new value, when the view
     * exists; otherwise onCreateView applies it.
     */
    public void setSwipeRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
        if (mRefreshLayout != null){
            Toast.makeText(mRefreshLayout.getContext(),"下拉刷新："+this.refreshEnable,Toast.LENGTH_SHORT).show();
            mRefreshLayout.setEnabled(refreshEnable);
        }
    }

    public boolean getSwipeRefreshEnable() {
        return refreshEnable;
    }
}
