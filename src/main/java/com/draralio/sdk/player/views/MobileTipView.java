/*
 * Overlay shown while playing on a mobile network. It inflates its layout into the parent, keeps
 * the tip TextView, and sends MSG_CONTINUE_MOBILE when the continue button is clicked. setData
 * rewrites the tip text from the size of the selected play, so it needs init to have run first.
 */
package com.draralio.sdk.player.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.player.R;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

public class MobileTipView extends AbstractPlayView implements View.OnClickListener {
    private TextView mTip;

    @Override
    protected View initViews(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a non-null root, inflate attaches the layout and returns the root, so controlView
        // is the parent itself and the lookups below search the whole parent.
        View controlView = inflater.inflate(R.layout.yl_mp_llayout_control_view_mobile, parent);
        // 移动网络提示文案
        mTip = controlView.findViewById(R.id.tip);
        // 继续播放按钮
        TextView continuePlay = controlView.findViewById(R.id.continue_play);
        continuePlay.setOnClickListener(this);
        // The returned sub-layout is what the base class shows and hides.
        return controlView.findViewById(R.id.player_mobile_ctrl_layout);
    }

    @Override
    public void setData(PlayData data) {
        // The data is stored in the base class before the tip text is updated from it.
        super.setData(data);
        // Null data, or data with no selected play, leaves the previous tip text unchanged.
        if (data != null && data.getSelectedPlay() != null) {
            long size = data.getSelectedPlay().getSize();
            // A positive size is inserted into the formatted string through FSString.getFileSize.
            // A size of zero or less uses the fixed tip that has no size in it.
            if (size > 0) {
                String tips = mContext.getResources().getString(R.string.yl_mp_use_mobile_play);
                String sizeTip = String.format(tips, FSString.getFileSize(size));
                mTip.setText(sizeTip);
            } else {
                mTip.setText(R.string.yl_mp_use_mobile_play_tip);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check on the id guards the handler, even though only the continue button registers
        // this listener.
        if (v.getId() == R.id.continue_play) {
            // 移动网络下继续播放
            sendMessage(IMessageController.MSG_CONTINUE_MOBILE);
        }
    }

    /**
     * Nothing is cleared; the tip text stays until the next setData.
     */
    @Override
    public void reset() {
    }

}
