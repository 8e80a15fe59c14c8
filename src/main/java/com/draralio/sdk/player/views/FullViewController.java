/*
 * Full-screen overlay controller with three views: play/pause, mobile-network tip and error.
 * setPlayerState turns integer codes into visibility changes and play-state codes on the
 * PlayPauseView, while showController and hideController toggle only the play/pause view. Every
 * method except the constructor and setOnMobileListener assumes init has already run; reset has no
 * null guard here.
 */
package com.draralio.sdk.player.views;

import android.view.ViewGroup;

import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器View全屏Controller
 */

public class FullViewController implements IViewController {
    private List<AbstractPlayView> mControllers;
    private ViewGroup mParentView;
    private PlayPauseView mPlayPauseController;
    private AbstractPlayView mPlayerErrorView;
    private AbstractPlayView mMobileController;

    public FullViewController() {

    }

    @Override
    public void init(ViewGroup parentView) {
        this.mParentView = parentView;
        // Removes any overlays an earlier controller inflated into the same container.
        this.mParentView.removeAllViews();
        mPlayPauseController = new PlayPauseView();
        mPlayerErrorView = new PlayErrorView();
        mMobileController = new MobileTipView();
        mControllers = new ArrayList<>();
        // Views are initialised in this order, so the error view is inflated last into the parent.
        mControllers.add(mPlayPauseController);
        mControllers.add(mMobileController);
        mControllers.add(mPlayerErrorView);
        initAll();
    }

    private void initAll() {
        for (AbstractPlayView controller : mControllers) {
            controller.init(mParentView);
        }
    }

    @Override
    public void setMessageController(IMessageController controller) {
        for (AbstractPlayView playView : mControllers) {
            playView.setMessageController(controller);
        }
    }

    @Override
    public void setData(PlayData data) {
        for (AbstractPlayView playView : mControllers) {
            playView.setData(data);
        }
    }

    private void hideAll() {
        for (AbstractPlayView controller : mControllers) {
            controller.hide();
        }
    }

    @Override
    public void setLayoutState(int state) {
        for (AbstractPlayView pView : mControllers) {
            pView.setLayoutState(state);
        }
    }

    @Override
    public void setPlayerState(int state) {
        // There is no buffering or loading view, so codes 4 and 5 are not handled and code 0 only
        // hides everything. Unlisted codes change nothing.
        switch (state) {
            case 0: {
                showLoading();
                break;
            }
            case 1: {
                showPrepared();
                break;
            }
            case 2: {
                // The mobile tip is hidden directly rather than through hideAll, so the error view
                // keeps its current visibility.
                mMobileController.hide();
                if(onMobileListener != null) {
                    onMobileListener.isMobileShow(false);
                }
                showPlaying();
                break;
            }
            case 3: {
                showPause();
                break;
            }
            case 6: {
                showComplete();
                break;
            }
            case 8: {
                showError();
                break;
            }
            case 9: {
                showMobile();
                break;
            }
        }
    }

    /**
     * 显示默认的播放暂停等按钮
     */
    @Override
    public void showController() {
        if (!mPlayPauseController.isShowing()) {
            mPlayPauseController.show();
        }
    }

    @Override
    public boolean isShowingController() {
        return mPlayPauseController.isShowing();
    }

    @Override
    public void hideController() {
        if (mPlayPauseController.isShowing()) {
            mPlayPauseController.hide();
        }
    }

    @Override
    public void reset() {
        for (AbstractPlayView controller : mControllers) {
            controller.reset();
        }
    }

    private void showLoading() {
        hideAll();
    }

    /**
     * Everything, including play/pause, is hidden first. The play/pause view then only gets code 2
     * and appears on the next showController call.
     */
    private void showPrepared() {
        hideAll();
        showPlaying();
    }

    private void showComplete() {
        hideAll();
    }

    private void showPause() {
        // Only passes code 3 to the play/pause view; its visibility is left as it is.
        mPlayPauseController.setPlayState(3);
    }

    private void showPlaying() {
        mPlayPauseController.setPlayState(2);
    }

    private void showError() {
        hideAll();
        mPlayerErrorView.show();
    }

    private void showMobile() {
        // The play/pause view gets code 3, the same code showPause uses, before everything is
        // hidden and the mobile tip is shown.
        mPlayPauseController.setPlayState(3);
        hideAll();
        mMobileController.show();
        if(onMobileListener != null){
            onMobileListener.isMobileShow(true);
        }
    }

    /**
     * Null until setOnMobileListener is called, so both uses check it first.
     */
    PlayerView.OnMobileListener onMobileListener;

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener){
        this.onMobileListener = listener;
    }

    /**
     * This controller has no done view, so the listener is ignored.
     */
    @Override
    public void setRelateListener(IBusiness.RelateListener listener) {

    }
}
