/*
 * Shows the little-video fragment declared in its layout and closes on the back button. It
 * forwards the fragment's player events through the DraraLio module's sendEvent, so they reach
 * script only while a listener set by setListener is active. Back presses go to the fragment
 * before the activity handles them.
 */
package com.lt.plugin.draralio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lt.plugin.PluginBridge;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.littlevideo.LittleVideoFragment;

/**
 * Little-video screen that reports player state changes to the DraraLio module as "LittleVideo"
 * events.
 */
public class LittleTiktokVideoActivity extends DraraLioBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_little_tiktokvideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // The module comes from the bridge rather than a new instance, so events use the handler
        // stored by setListener.
        final DraraLio draraLio = (DraraLio) PluginBridge.getDraraLioModule();

        // The layout must put a LittleVideoFragment first in the fragment list, because element 0
        // is cast without a check.
        LittleVideoFragment littleVideoFragment = (LittleVideoFragment) getSupportFragmentManager().getFragments().get(0);
        littleVideoFragment.setUserCallBack(new UserCallback() {
            @Override
            public boolean event(int eventCode, PlayData playData, int position) {
                // Same code-to-action mapping as the ShortVideo callback in DraraLio.setListener.
                // Other codes are ignored, and a null playData sends video_id "".
                switch (eventCode) {
                    case 8://错误
                        draraLio.sendEvent("LittleVideo", "STATE_ERROR", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 6://完成
                        draraLio.sendEvent("LittleVideo", "STATE_COMPLETE", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 3://暂停播放
                        draraLio.sendEvent("LittleVideo", "STATE_PAUSED", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 1://准备播放
                        draraLio.sendEvent("LittleVideo", "STATE_PREPARED", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 2://开始播放
                        draraLio.sendEvent("LittleVideo", "STATE_PLAYING", "", playData != null ? playData.getVideoId() : "");
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every click closes the screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The fragment closes its comments panel first.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The loop stops at the first fragment that consumes the press. If none does, the
            // default back behaviour closes the activity.
            if (fragment instanceof LittleVideoFragment && ((LittleVideoFragment) fragment).onBackPress()) return;
        }
        super.onBackPressed();
    }
}
