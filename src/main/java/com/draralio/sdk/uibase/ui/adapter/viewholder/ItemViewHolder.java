package com.draralio.sdk.uibase.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one data type T for MultiAdapter, which picks it by T (the first
 * type argument of the subclass).
 */
public abstract class ItemViewHolder<T, VH extends RecyclerView.ViewHolder> {

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    /**
     * data is the row's item, of the type T this holder was picked for.
     */
    public abstract void onBindViewHolder(VH holder, int position, T data);
}
