package com.draralio.sdk.uibase.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder of one view: the adapters' headers and footer, and rows no registered holder takes.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * RecyclerView.ViewHolder is abstract, so a plain view needs this concrete subclass.
     */
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
