/*
 * A list row for a PGC video, showing the title, provider name, a rounded still and the duration.
 * The constructor looks up the views once through initView, and bindData fills them from a
 * MediaInfo. dip2px turns the 5dp corner radius into pixels.
 */
package com.draralio.sdk.ui.cp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

/**
 * PGC 模块 Viewholder
 */

public class PgcViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup layoutStill;
    public ImageView still;
    public TextView title;
    public TextView tvName;
    private TextView duration;

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new PgcViewHolder(View.inflate(parent.getContext(), R.layout.yl_item_cp_pgc, null));
    }

    public PgcViewHolder(View itemView) {
        super(itemView);
        initView();
    }

    public void initView() {
        layoutStill = itemView.findViewById(R.id.layout_content);
        still = itemView.findViewById(R.id.still);
        title = itemView.findViewById(R.id.tv_ad_title);
        tvName = itemView.findViewById(R.id.tv_ad_desc);
        duration = itemView.findViewById(R.id.tv_duration);
    }

    public void bindData(MediaInfo info) {
        title.setText(info.getTitle());
        // A missing provider or a null name both show as an empty string.
        String name = info.getProvider() == null ? "" : info.getProvider().getName();
        tvName.setText(name == null ? "" : name);

        ImageLoader.loadRound(still,info.getImage(), dip2px(still.getContext(),5),R.drawable.yl_ui_bg_video_place_holder);
        // The duration is cast to whole seconds before formatting, dropping any fraction.
        duration.setText(YLMathUtil.secondTimeToString((int) info.getDuration()));
    }

    /**
     * Example: at density 3.0, 5dp gives 15 + 0.5 = 15.5, which truncates to 15. Adding 0.5 rounds
     * positive values to the nearest pixel.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
