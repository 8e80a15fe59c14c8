/*
 * Shows a vertical feed of video rows and ads and plays one video inline at a time. The presenter
 * supplies the list and pages it in. The fragment wraps a MultiAdapter in a LoadMoreAdapter,
 * requests the first page once the activity exists, and plays row 0 when updateCpViews is called.
 * Tapping a row releases the current PlayerModel and builds a new one on that row's views. A
 * playing row that scrolls off screen is released, and lifecycle callbacks pause, resume and
 * release the player.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.draralio.sdk.ui.ad.core.relate.RelateBigImageAdViewHolder;
import com.draralio.sdk.ui.video.BaseVideoFragment;
import com.draralio.sdk.ui.video.VideoPlayerContract;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.uibase.ui.widget.TryCatchLinearLayoutManager;

import java.io.Serializable;
import java.util.List;

public class VideoFeedFragment extends BaseVideoFragment implements MultiAdapter.OnItemClickListener {

    /**
     * The single live inline player. It is null until the first play and is replaced on every
     * later play.
     */
    protected PlayerModel mPlayerModel;

    private View mView;
    protected VideoPlayerContract.Presenter mPresenter;
    private RecyclerView mRecyclerView;
    private TryCatchLinearLayoutManager mLinearLayoutManager;
    private MultiAdapter mRawAdapter;
    private LoadMoreAdapter mLoadMoreAdapter;
    private LoadMoreView mLoadMoreView;

    public static VideoFeedFragment newInstance(){
        return new VideoFeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.yl_fragment_video2, container, false);
        return mView;
    }

    /**
     * Order matters. The presenter must exist before getData gives it the MediaInfo and before
     * initViews hands its list to the adapter. requestData runs last because the view callbacks it
     * can trigger use the recycler and adapters created in initViews.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter = getPresenter();
        getData(getArguments());
        initViews();
        initListeners();

        mPresenter.requestData(true, true);
    }

    /**
     * Reads the MediaInfo stored under the "data" key. A missing bundle or a value of another type
     * leaves the presenter without one.
     */
    protected void getData(Bundle bundle) {
        if (bundle == null) return;

        Serializable data = bundle.getSerializable("data");
        if (data != null && data instanceof MediaInfo) {
            MediaInfo mediaInfo = (MediaInfo) data;
            mPresenter.setMediaInfo(mediaInfo);
        }
    }


    /**
     * Called before any view exists, so an override must not depend on the fragment's views.
     */
    protected VideoPlayerContract.Presenter getPresenter() {
        return new VideoFeedPresenter(getContext(), this);
    }

    /**
     * Ignored before onActivityCreated has created the presenter; otherwise it swaps the media and
     * reloads from the first page.
     */
    @Override
    public void onNewIntent(MediaInfo mediaInfo) {
        if (mPresenter == null) return;
        mPresenter.setMediaInfo(mediaInfo);
        mPresenter.requestData(true, true);
    }

    /**
     * True only when a player exists and that player reports it can go back.
     */
    @Override
    public boolean canBack() {
        return mPlayerModel != null && mPlayerModel.canBack();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.ui_recycler);
        mLinearLayoutManager = new TryCatchLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRawAdapter = new MultiAdapter();
        mRawAdapter.register(new MediaDetailViewHolder());
        mRawAdapter.register(new RelateBigImageAdViewHolder());
        mRawAdapter.set(mPresenter.getList());
        // The creation listener reads the presenter's list each time it is called, not once at
        // setup.
        mRawAdapter.setOnCreateHolderListener(new AdOnCreateViewHolderListener(){
            @Override
            public List getList() {
                return mPresenter.getList();
            }
        });

        mLoadMoreView = new LoadMoreView(getContext());
        mLoadMoreAdapter = new LoadMoreAdapter(mRawAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);
        mRecyclerView.setAdapter(mLoadMoreAdapter);
    }

    private void initListeners() {
        mRawAdapter.setOnItemClickListener(this);

        mView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Attach reports a show for each feed row that enters the window, and it fires again every
        // time a row scrolls back in. Detach releases the player only when the leaving row's video
        // id matches the one being played.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder instanceof InnerFeedViewHolder) {
                    YLReport.instance().reportVideoShow(((InnerFeedViewHolder) holder).mMediaInfo);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                if (holder instanceof InnerFeedViewHolder && mPlayerModel != null) {
                    InnerFeedViewHolder viewHolder = (InnerFeedViewHolder) holder;
                    if(mPlayerModel.checkPlaying(viewHolder.mMediaInfo.getVideo_id())){
                        mPlayerModel.release();
                    }
                }
            }
        });




        // Tapping the footer retries the next page and shows the loading state first.
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.requestData(false, false);
            }
        });

        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPresenter.requestData(false, false);
            }

            @Override
            public boolean hasMoreData() {
                return mPresenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // A null or empty list counts as no data.
                return mPresenter.getList() == null || mPresenter.getList().size() <= 0;
            }

            @Override
            public void load(int state) {
                // State 1 shows loading, 2 shows the NODATA footer and 3 hides the footer; any
                // other value changes nothing.
                switch (state) {
                    case 1: {
                        mLoadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    }
                    case 2: {
                        mLoadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    }
                    case 3: {
                        mLoadMoreView.dismiss();
                        break;
                    }
                }
            }
        });
    }



    /**
     * Refreshes every row and then plays row 0. play(int) posts the lookup so the holder can be
     * found after the adapter has rebound.
     */
    @Override
    public void updateCpViews(MediaInfo mediaInfo) {
        mLoadMoreAdapter.notifyDataSetChanged();

        play(0);
    }

    /**
     * RecyclerView throws if notified during a layout pass, so a call made then is posted to run
     * after that pass.
     */
    @Override
    public void notifyDataSetChanged() {
        if (!mRecyclerView.isComputingLayout()) {
            mLoadMoreAdapter.notifyDataSetChanged();
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void notifyDataDel(int index, VideoCommentEntity commentEntity) {

    }

    /**
     * Uses the same deferral as notifyDataSetChanged; the position is passed unchanged to the
     * load-more wrapper.
     */
    @Override
    public void notifyItemInsert(final int position) {
        if (!mRecyclerView.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemInserted(position);
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemInserted(position);
                }
            });
        }
    }

    /**
     * Same deferral, for a run of itemCount rows starting at positionStart.
     */
    @Override
    public void notifyItemInsert(final int positionStart, final int itemCount) {
        if (!mRecyclerView.isComputingLayout()) {
            mLoadMoreAdapter.notifyItemRangeInserted(positionStart, itemCount);
        } else {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreAdapter.notifyItemRangeInserted(positionStart, itemCount);
                }
            });
        }
    }

    @Override
    public ViewGroup getBannerView() {
        return (ViewGroup) mView.findViewById(R.id.ui_banner);
    }

    @Override
    public void setPraised(MediaInfo model) {

    }

    @Override
    public void showError(LoadingView.Type state) {

    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InnerFeedViewHolder) {
            play((InnerFeedViewHolder) holder, position);
        }
    }

    /**
     * Looks the holder up after the current layout pass. If that position is not laid out or is an
     * ad row, nothing plays.
     */
    private void play(final int position) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);

                if (viewHolder instanceof InnerFeedViewHolder) {
                    InnerFeedViewHolder holder = (InnerFeedViewHolder) viewHolder;
                    play(holder, position);
                }
            }
        });
    }

    /**
     * Releases the old player first so only one plays. The position then chooses the header or
     * body containers, which matches MediaDetailViewHolder's rule that position 0 is the header.
     */
    private void play(InnerFeedViewHolder holder, int position) {
        if (mPlayerModel != null) mPlayerModel.release();

        if (position == 0) {
            mPlayerModel = new PlayerModel(holder.mPlayerLayoutH, holder.mCpLayoutH);
        } else {
            mPlayerModel = new PlayerModel(holder.mPlayerLayout, holder.mCpLayout);
        }

        mPlayerModel.play(holder.mMediaInfo, mUserCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerModel != null) mPlayerModel.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerModel != null) mPlayerModel.resume();
    }

    /**
     * Releases the player before the presenter is destroyed, and each step is skipped when its
     * object was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerModel != null) mPlayerModel.release();
        if(mPresenter != null) mPresenter.onDestroy();
    }
}
