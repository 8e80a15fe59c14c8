/*
 * Standard overlay controller with eight views: gesture, play/pause, buffering, loading, mobile
 * tip, done, error and permanent. setPlayerState maps integer codes to visibility changes and
 * play-state codes, showController and hideController toggle only play/pause, and
 * setRelateListener forwards to the done view. init must run before every other method except
 * reset and setOnMobileListener, because they use fields that init creates.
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
 * 标准contoller
 * - 手势
 * - 播放暂停
 * - 缓冲
 * - 加载
 * - 播放完成
 * - 播放错误
 * - 移动网络
 */
public class NormalViewController implements IViewController {
    /**
     * Iteration order for init, data, layout state, hiding and reset; it is also the order in
     * which layouts inflate into the parent.
     */
    private List<AbstractPlayView> mControllers;
    private ViewGroup mParentView;
    private AbstractPlayView mGestureView;
    private PlayPauseView mPlayPauseController;
    private AbstractPlayView mLoadingView;
    private PlayDoneView mPlayDoneView;
    private AbstractPlayView mPermanentView;
    private AbstractPlayView mBufferingView;
    private AbstractPlayView mPlayerErrorView;
    private AbstractPlayView mMobileController;
    PlayerView.OnMobileListener onMobileListener;


    /**
     * 初始化 所有的 controller
     *
     * @param parentView contoller添加到容器 (一般是屏幕上的 容器 view )
     */
    @Override
    public void init(ViewGroup parentView) {
        this.mParentView = parentView;
        // Clears any overlays left in the container by an earlier controller.
        this.mParentView.removeAllViews();
        mGestureView = new PlayGestureView();
        mPlayPauseController = new PlayPauseView();
        mLoadingView = new PlayLoadingView();
        mPlayDoneView = new PlayDoneView();
        mPermanentView = new PermanentView();
        mBufferingView = new PlayBufferingView();
        mPlayerErrorView = new PlayErrorView();
        mMobileController = new MobileTipView();

        mControllers = new ArrayList<>();
        mControllers.add(mGestureView);
        mControllers.add(mPlayPauseController);
        mControllers.add(mBufferingView);
        mControllers.add(mLoadingView);
        mControllers.add(mMobileController);
        mControllers.add(mPlayDoneView);
        mControllers.add(mPlayerErrorView);
        mControllers.add(mPermanentView);

        // Each view is initialised only after all of them are in the list, so every view inflates
        // into the same parent.
        initAll();
    }

    /**
     * 初始化
     */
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

    /**
     * The permanent view's hide is empty, so its back button survives every hideAll.
     */
    private void hideAll() {
        for (AbstractPlayView controller : mControllers) {
            controller.hide();
        }
    }

    /**
     * 设置view 布局状态
     *
     * @param state {@link IViewController#LAYOUT_SMALL 等}
     */
    @Override
    public void setLayoutState(int state) {
        for (AbstractPlayView pView : mControllers) {
            pView.setLayoutState(state);
        }
    }

    @Override
    public void setPlayerState(int state) {
        // 0 shows only loading. 1 shows gesture and play code 2. 2 hides the tip and done view,
        // shows gesture and play code 2. 3 sets play code 3. 4 and 5 toggle buffering. 6 shows the
        // done view. 8 shows the error view. 9 shows the tip. Other codes are ignored.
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
                // Hidden one by one rather than through hideAll, so a buffering, loading or error
                // view stays as it was.
                mMobileController.hide();
                if(onMobileListener != null)
                    onMobileListener.isMobileShow(false);
                mPlayDoneView.hide();
                showPlaying();
                // The gesture view is shown after the play code is set; play/pause visibility
                // itself is not changed here.
                mGestureView.show();
                break;
            }
            case 4: {
                showBuffering();
                break;
            }
            case 5: {
                hideBuffering();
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
     * 显示播放暂停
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

    /**
     * 隐藏播放暂停
     */
    @Override
    public void hideController() {
        if (mPlayPauseController.isShowing()) {
            mPlayPauseController.hide();
        }
    }

    /**
     * 重置
     */
    @Override
    public void reset() {
        // The null check lets reset run safely before init.
        if (mControllers == null) {
            return;
        }
        for (AbstractPlayView controller : mControllers) {
            controller.reset();
        }
    }

    @Override
    public void setRelateListener(IBusiness.RelateListener listener) {
        // Calling this before init throws NullPointerException, because the done view is created
        // only in init.
        mPlayDoneView.setRelateListener(listener);
    }

    private void showLoading() {
        hideAll();
        mLoadingView.show();
    }

    private void showPrepared() {
        // Everything is hidden first, including play/pause, which is then shown again only by
        // showController.
        hideAll();
        mGestureView.show();
        showPlaying();
    }

    private void showComplete() {
        // Completion hides all other overlays, except the permanent one whose hide is empty, and
        // shows only the done view.
        hideAll();
        mPlayDoneView.show();
    }

    private void showPause() {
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
        // The play/pause view gets code 3 before hideAll, so the paused code is already set when
        // it is next shown.
        mPlayPauseController.setPlayState(3);
        hideAll();
        mMobileController.show();
        if (onMobileListener != null)
            onMobileListener.isMobileShow(true);
    }

    private void showBuffering() {
        // Buffering is shown or hidden on its own, without touching the other overlays.
        mBufferingView.show();
    }

    private void hideBuffering() {
        mBufferingView.hide();
    }

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener) {
        this.onMobileListener = listener;
    }
}
