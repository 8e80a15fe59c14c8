package com.draralio.sdk.uibase.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.draralio.sdk.common.util.FSLogcat;

/**
 * A vertical LinearLayoutManager whose layout pass survives RecyclerView's "inconsistency
 * detected" error (an adapter notified out of step with its list): the pass is logged and dropped.
 */
public class TryCatchLinearLayoutManager extends LinearLayoutManager {

    /**
     * The single-argument constructor gives a vertical, non-reversed layout.
     */
    public TryCatchLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The inconsistency error is an IndexOutOfBoundsException. Only that is swallowed and
        // logged, and any other exception still propagates. The next layout pass tries again.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            FSLogcat.e("TryCatchLinearLayoutManager", "layout: " + e.getMessage());
        }
    }
}
