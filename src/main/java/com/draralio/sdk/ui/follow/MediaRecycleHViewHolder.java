/*
 * Sizes the shared media item for wide covers by giving the still layout and the player layout the
 * full screen width and a 16:9 height, so the two layouts share one size. Binding and all click
 * handling come from MediaRecycleViewHolder.
 */
package com.draralio.sdk.ui.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;

public class MediaRecycleHViewHolder extends MediaRecycleViewHolder {
    public MediaRecycleHViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        int screenWidth = FSScreen.getScreenWidth(context);
        // Integer arithmetic truncates, so a 1080 px wide screen gives 1080 * 9 / 16 = 607 (from
        // 607.5).
        int coverHeight = screenWidth * 9 / 16;

        ViewGroup.LayoutParams layoutParams = mStillLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = coverHeight;
        mStillLayout.setLayoutParams(layoutParams);

        layoutParams = mPlayerLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = coverHeight;
        mPlayerLayout.setLayoutParams(layoutParams);
    }

    /**
     * The item layout is inflated without a parent; the constructor then sets the widths and
     * heights.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final View view = View.inflate(parent.getContext(), R.layout.yl_item_media, null);
        return new MediaRecycleHViewHolder(view);
    }
}
