/*
 * Shows the little-video grid and acts as the View of LittleVideoContract. The presenter is
 * created in onActivityCreated, after onCreateView has built the adapters, and it owns the data
 * list: mAdapter gets that list by reference, and each change is reported back through the notify
 * methods, which all go to the LoadMoreAdapter wrapper. Refresh, retry, footer click and load-more
 * all call loadData with different flags. Errors show in the full-screen LoadingView or in the
 * footer depending on whether items are already shown, and ads the presenter reports empty are
 * removed through onNoAD.
 */
package com.draralio.sdk.ui.littlevideo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.littlevideo.KSLittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.cp.CpVideoViewHolder;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The little videos as a two-column grid; tapping one opens the pager (LittleVideoActivity) on it
 * and the videos after it. Nothing plays here.
 */
public class KSLittleVideoFragment extends BaseFragment implements LittleVideoContract.View {

    /**
     * Created in onActivityCreated; every listener set in initListener uses it.
     */
    private LittleVideoContract.Presenter mPresenter;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadingView mLoadingView;
    private MultiAdapter mAdapter;
    private LoadMoreView mLoadMoreView;
    private LoadMoreAdapter mLoadMoreAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_little_video, container, false);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRecycler = view.findViewById(R.id.rv_video);
        mLoadingView = view.findViewById(R.id.loading_view);

        mAdapter = new MultiAdapter();
        mAdapter.register(new CpVideoViewHolder());
        // Both holders are registered because the presenter's list mixes videos and ad entries.
        mAdapter.register(new KSLittleVideoAdViewHolder());
        mLoadMoreView = new LoadMoreView(getContext());
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // the footer takes the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter.getItemCount() counts ads as well as videos, so the position equal to
                // it is the footer, which spans both columns.
                return position == mAdapter.getItemCount() ? 2 : 1;
            }
        });
        mRecycler.setLayoutManager(layoutManager);
        initListener();
        return view;
    }

    private void initListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes (false, true), the first load and retry (true, true), and loading
                // more (false, false); what the flags mean is decided by the presenter.
                mPresenter.loadData(false, true);
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry shows the loading view first, so the error state is replaced while the
                // request runs.
                mLoadingView.show();
                mPresenter.loadData(true, true);
            }
        });
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                mPresenter.loadData(false, false);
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
                return mPresenter.getList().isEmpty();
            }

            @Override
            public void load(int state) {
                // State 1 shows loading, 2 the no-data footer, 3 hides the footer; other values
                // leave it as it is.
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
        mAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                List list = mPresenter.getList();
                // Taps on an ad or outside the list do nothing.
                if (position < 0 || position >= list.size() || !(list.get(position) instanceof MediaInfo)) {
                    return;
                }
                List<MediaInfo> videos = new ArrayList<>();
                // Only videos from the tapped one on are passed, with ads left out: for [V0, V1,
                // Ad, V2] a tap on position 1 opens the pager with [V1, V2].
                for (int i = position; i < list.size(); i++) {
                    if (list.get(i) instanceof MediaInfo) videos.add((MediaInfo) list.get(i));
                }
                LittleVideoActivity.start(itemView.getContext(), videos);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter = new LittleVideoPresenter(getActivity(), this);
        // The adapter is bound to the presenter's own list before it is attached and before the
        // first load, so the presenter's changes show without copying.
        mAdapter.set(mPresenter.getList());
        mRecycler.setAdapter(mLoadMoreAdapter);
        mPresenter.loadData(true, true);
    }

    @Override
    public void setPresenter(LittleVideoContract.Presenter presenter) {
    }

    @Override
    public void notifyDataChanged() {
        // Also stops the pull-to-refresh spinner, since a finished refresh ends here.
        mRefreshLayout.setRefreshing(false);
        mLoadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChange(int position) {
        // Presenter list positions are used unchanged on the wrapper, as its footer sits after all
        // items.
        mLoadMoreAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyItemRangeInsert(int start, int count) {
        mLoadMoreAdapter.notifyItemRangeInserted(start, count);
    }

    @Override
    public void notifyItemInsert(int position) {
        mLoadMoreAdapter.notifyItemInserted(position);
    }

    @Override
    public int getCurrentPosition() {
        // The grid has no current item; 0 is returned.
        return 0;
    }

    /**
     * As the pager: with items shown a network error shows in the footer only.
     */
    @Override
    public void showError(LoadingView.Type type) {
        // Returns when onCreateView has not set the views yet.
        if (mLoadingView == null) return;
        mRefreshLayout.setRefreshing(false);
        if (type == null) {
            // A missing type is treated as a network failure.
            type = LoadingView.Type.NONET;
        }
        // With items already shown, a network failure goes to the footer so the grid stays
        // visible; with an empty list, or any other error type, the full-screen LoadingView shows
        // it.
        if (!mPresenter.getList().isEmpty() && LoadingView.Type.NONET == type) {
            mLoadMoreView.show(LoadMoreView.Type.NONET);
        } else {
            mLoadingView.show(type);
        }
        if (LoadingView.Type.NONET == type) {
            // A network failure also gets a toast, whichever place shows it.
            ToastUtil.show(getContext(), R.string.yl_ub_fail_data);
        }
    }

    @Override
    public void play(int position, boolean isScroll) {
    }

    @Override
    public void onNoAD(AdEntity adEntity) {
        // The ad is found by equality in the presenter's list and removed there, then the wrapper
        // is told at the same index so the grid closes the gap; an ad that is already gone gives
        // -1 and nothing changes.
        int index = mPresenter.getList().indexOf(adEntity);
        if (index >= 0) {
            mPresenter.getList().remove(index);
            mLoadMoreAdapter.notifyItemRemoved(index);
        }
    }
}
