package com.draralio.sdk.player.views;

import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.R;

/**
 * 列表内小窗contoller: the normal controller whose back button shows only in full screen, with the
 * title over the play/pause controls when asked.
 */
public class SmallViewController extends NormalViewController {
    private ViewGroup mParentView;
    private boolean mShowTitle;

    public void setShowTitle(boolean showTitle) {
        mShowTitle = showTitle;
        // Before init there is no view to change; the flag is kept and init applies it.
        if (mParentView != null) {
            mParentView.findViewById(R.id.play_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void init(ViewGroup parentView) {
        super.init(parentView);
        mParentView = parentView;
        // Applies a title setting made before init.
        setShowTitle(mShowTitle);
    }

    @Override
    public void setLayoutState(int state) {
        super.setLayoutState(state);
        // Needs init to have run, because mParentView is null until then.
        mParentView.findViewById(R.id.per_player_goback)
                .setVisibility(state == LAYOUT_FULL ? View.VISIBLE : View.GONE);
    }
}
