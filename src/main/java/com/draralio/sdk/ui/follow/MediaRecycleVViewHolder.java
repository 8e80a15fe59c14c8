/*
 * Sizes the shared media item for tall covers. The still and player layouts span the screen width,
 * while the cover image is narrower and is centre-cropped. A blurred copy of the same image fills
 * coverBack behind it.
 */
package com.draralio.sdk.ui.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

public class MediaRecycleVViewHolder extends MediaRecycleViewHolder {
    public MediaRecycleVViewHolder(View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        int screenWidth = FSScreen.getScreenWidth(context);
        // The cover takes 59% of the screen width, and its height is 1.69 times that width. For a
        // 1080 px screen the width is about 637.2, so the height is (int) 1076.868 = 1076 and the
        // cover width is 637.
        float coverWidth = 0.59f * screenWidth;
        int coverHeight = (int) (coverWidth * 1.69);

        ViewGroup.LayoutParams layoutParams = mStillLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = coverHeight;
        mStillLayout.setLayoutParams(layoutParams);

        // The cast assumes the cover's parent in yl_item_media is a RelativeLayout.
        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) mMediaCoverIv.getLayoutParams();
        coverLayoutParams.height = coverHeight;
        coverLayoutParams.width = (int) coverWidth;
        mMediaCoverIv.setLayoutParams(coverLayoutParams);
        // CENTER_CROP fills the fixed box and crops any overflow, whatever the image's own aspect
        // ratio.
        mMediaCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        layoutParams = mPlayerLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = coverHeight;
        mPlayerLayout.setLayoutParams(layoutParams);
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final View view = View.inflate(parent.getContext(), R.layout.yl_item_media, null);
        return new MediaRecycleVViewHolder(view);
    }

    @Override
    public void onBindViewHolder(int pos, Object item) {
        super.onBindViewHolder(pos, item);
        // mMediaInfo is set by super, so the blurred background always matches the image bound
        // just before it.
        ImageLoader.loadBlur(coverBack, mMediaInfo.getImage(), 10, 2);
    }
}
