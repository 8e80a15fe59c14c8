/*
 * Wraps another adapter and forwards its rows, moving each position up by the number of headers.
 * Headers get their own negative view types, and onCreateViewHolder and onBindViewHolder use those
 * types and positions to route each call. Attach and detach events go to the wrapped adapter for
 * every holder except a header's. addHeaderView only adds to the list and does not notify
 * observers.
 */
package com.draralio.sdk.uibase.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.uibase.ui.adapter.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views before the rows of the wrapped adapter: its position p shows at p plus the
 * number of headers.
 */
public class HeaderAndFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Header i has view type TYPE_HEADER - i, far from the wrapped adapter's types. */
    private static final int TYPE_HEADER = -10000;

    private final RecyclerView.Adapter mInner;
    private final List<View> mHeaders = new ArrayList<>();

    public HeaderAndFooterAdapter(RecyclerView.Adapter adapter) {
        mInner = adapter;
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mInner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            // With two headers, positions 0 and 1 get the types -10000 and -10001, and position 2
            // is row 0 of the wrapped adapter.
            return TYPE_HEADER - position;
        }
        return mInner.getItemViewType(position - mHeaders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reverses the mapping above, so -10001 gives header 1; a type outside the header
        // range goes to the wrapped adapter.
        int header = TYPE_HEADER - viewType;
        if (header >= 0 && header < mHeaders.size()) {
            View view = mHeaders.get(header);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The same header View object is placed in a new holder each time a holder is created
            // for it.
            return new ViewHolder(view);
        }
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind.
        if (position >= mHeaders.size()) {
            mInner.onBindViewHolder(holder, position - mHeaders.size());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // A holder counts as a header only if it is this package's ViewHolder and its itemView is,
        // by identity, one of the header views.
        if (!(holder instanceof ViewHolder) || !mHeaders.contains(holder.itemView)) {
            mInner.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof ViewHolder) || !mHeaders.contains(holder.itemView)) {
            mInner.onViewDetachedFromWindow(holder);
        }
    }
}
