package com.draralio.sdk.uibase.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.draralio.sdk.uibase.ui.adapter.viewholder.ViewHolder;

/**
 * Adds the LoadMoreView as a footer after the rows of the wrapped adapter, and asks for the next
 * page when a row among the last preLoadNum ones (or the footer) is bound.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = -20000;

    private final RecyclerView.Adapter mInner;
    private final LoadMoreView mLoadMoreView;
    /**
     * 0 by default, so only the footer triggers a load.
     */
    private int mPreLoadNum;
    private OnLoadMoreListener mOnLoadMoreListener;
    /** Set when a page is asked for; cleared when the rows change or new rows come in. */
    private boolean mLoading;

    public LoadMoreAdapter(RecyclerView.Adapter adapter, LoadMoreView loadMoreView) {
        mInner = adapter;
        mLoadMoreView = loadMoreView;
        // Observes this adapter, not the inner one: only a notify on this adapter clears mLoading
        // and lets another page be asked for.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLoading = false;
            }
        });
    }

    public void setPreLoadNum(int preLoadNum) {
        mPreLoadNum = preLoadNum;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        // One row more than the inner adapter, even when it is empty, for the footer.
        return mInner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the position equal to the inner count.
        if (position == mInner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return mInner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(mLoadMoreView);
        }
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mInner.getItemCount()) {
            mInner.onBindViewHolder(holder, position);
        }
        // Runs on every bind, the footer included.
        checkLoadMore(position);
    }

    /**
     * Near the end (the footer and the preLoadNum rows before it): an empty list hides the footer
     * (load 3), no more pages shows "no more" (load 2), otherwise one page is asked for (load 1 and
     * onLoadMoreRequested) until the rows change.
     */
    private void checkLoadMore(int position) {
        // Example with 20 rows and preLoadNum 5: binding positions 15 to 20, where 20 is the
        // footer, reaches the checks.
        if (mOnLoadMoreListener == null || position < mInner.getItemCount() - mPreLoadNum) {
            return;
        }
        if (mOnLoadMoreListener.noData()) {
            mOnLoadMoreListener.load(3);
        } else if (!mOnLoadMoreListener.hasMoreData()) {
            mOnLoadMoreListener.load(2);
        } else if (!mLoading) {
            mLoading = true;
            mOnLoadMoreListener.load(1);
            mOnLoadMoreListener.onLoadMoreRequested();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The footer's attach and detach are not passed to the inner adapter.
        if (holder.itemView != mLoadMoreView) {
            mInner.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.itemView != mLoadMoreView) {
            mInner.onViewDetachedFromWindow(holder);
        }
    }

    public interface OnLoadMoreListener {

        void onLoadMoreRequested();

        boolean hasMoreData();

        /** True when the list is empty. */
        boolean noData();

        /** 1 loading, 2 no more data, 3 hide the footer. */
        void load(int status);
    }
}
