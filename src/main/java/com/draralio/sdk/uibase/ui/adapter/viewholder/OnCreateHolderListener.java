package com.draralio.sdk.uibase.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Lets a screen create and bind some rows itself (e.g. ads) before MultiAdapter's registered
 * holders are asked.
 */
public interface OnCreateHolderListener {

    /**
     * The row's view type, or -99 when the listener does not take the row.
     */
    int getType(int position);

    /**
     * Null leaves the row to the registered holder of its data.
     */
    RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    /**
     * False leaves the binding to the registered holder of its data.
     */
    boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data);
}
