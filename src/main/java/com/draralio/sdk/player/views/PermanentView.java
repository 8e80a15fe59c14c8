/*
 * Overlay that holds a back button and stays on screen: hide is overridden with an empty body, so
 * the controllers' hideAll never removes it. A click on the button sends MSG_BACK. The button's
 * visibility follows the layout state: it is always visible in full layout, and otherwise follows
 * a stored flag that setSmallBackVisibility sets.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draralio.sdk.player.R;
import com.draralio.sdk.player.message.IMessageController;

/**
 * <p>
 * 用于常驻内容的显示，比如返回按钮
 */

public class PermanentView extends AbstractPlayView implements View.OnClickListener {
    private ImageView mTopBack;
    /**
     * Defaults to true. The flag is remembered so that setLayoutState can apply it again whenever
     * the layout leaves full.
     */
    private boolean mSmallVisible = true;

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(R.layout.yl_mp_layout_control_view_per, parent);
        mTopBack = inflate.findViewById(R.id.per_player_goback);
        mTopBack.setOnClickListener(this);
        // inflate attached the layout to parent, so the sub-layout is looked up through parent.
        return parent.findViewById(R.id.player_per_ctrl_layout);
    }

    /**
     * The empty override makes hide a no-op; show and isShowing still come from the base class.
     */
    @Override
    public void hide() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.per_player_goback) {
            // 返回
            sendMessage(IMessageController.MSG_BACK);
        }
    }

    @Override
    public void reset() {

    }

    /**
     * May be called before init: the flag is stored and applied by the next setLayoutState. It is
     * applied directly whatever the layout state, so false also hides the button in full layout
     * until setLayoutState runs again.
     */
    public void setSmallBackVisibility(boolean visible) {
        mSmallVisible = visible;
        if (mTopBack != null) {
            mTopBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置布局参数
     *
     * @param state
     */
    @Override
    public void setLayoutState(int state) {
        super.setLayoutState(state);
        // Full screen always shows the back button. Other states follow the stored flag. Calling
        // this before init throws NullPointerException, because mTopBack is null.
        if (mLayoutState == IViewController.LAYOUT_FULL) {
            mTopBack.setVisibility(View.VISIBLE);
        } else {
            mTopBack.setVisibility(mSmallVisible ? View.VISIBLE : View.GONE);
        }
    }
}
