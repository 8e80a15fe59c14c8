/*
 * Overlay controller for the end-of-playback share variant. It owns eight views and maps integer
 * player states to which of them is visible, plus play-state codes on the PlayPauseView. The share
 * flag can be set before or after init: it is stored, and applied to the done view once that view
 * exists. All fan-out methods except reset need init to have run.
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
 * 播放结束自荐
 */
public class NormalShareController implements IViewController {
    /**
     * The list order is the init order and therefore the order of inflation into the parent; the
     * permanent view is added last.
     */
    private List<AbstractPlayView> mControllers;
    private ViewGroup mParentView;
    private AbstractPlayView mGestureView;
    private PlayPauseView mPlayPauseController;
    private AbstractPlayView mLoadingView;
    private PlayDoneShareView mPlayDoneView;
    private AbstractPlayView mPermanentView;
    private AbstractPlayView mBufferingView;
    private AbstractPlayView mPlayerErrorView;
    private AbstractPlayView mMobileController;
    PlayerView.OnMobileListener onMobileListener;

    /**
     * Defaults to false. It is kept so that init can apply a value set before the done view was
     * created.
     */
    private boolean shareShow;
    public void shareShow(boolean show) {
        shareShow = show;
        // Before init the done view is null, so the flag is only stored here and applied in init.
        if (mPlayDoneView != null) {
            mPlayDoneView.setShareVisibility(show);
        }
    }

    /**
     * 初始化 所有的 controller
     *
     * @param parentView contoller添加到容器 (一般是屏幕上的 容器 view )
     */
    @Override
    public void init(ViewGroup parentView) {
        this.mParentView = parentView;
        // Removes overlays left in the container by an earlier controller.
        this.mParentView.removeAllViews();
        mGestureView = new PlayGestureView();
        mPlayPauseController = new PlayPauseView();
        mLoadingView = new PlayLoadingView();
        mPlayDoneView = new PlayDoneShareView();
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

        initAll();

        // Applied only after initAll, because the done view has its inner views only once it has
        // been initialised.
        mPlayDoneView.setShareVisibility(this.shareShow);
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
     * PermanentView overrides hide with an empty body, so every hideAll here leaves the
     * back-button overlay in place.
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
        // shows gesture and play code 2. 4 and 5 toggle buffering. 3 sets play code 3. 6 shows the
        // done view. 8 shows the error view. 9 shows the mobile tip. Other codes are ignored.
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
                // Only the mobile tip and the done view are hidden directly; the loading,
                // buffering and error views keep their current visibility.
                mMobileController.hide();
                if(onMobileListener != null) {
                    onMobileListener.isMobileShow(false);
                }
                mPlayDoneView.hide();
                showPlaying();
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
        // Only the play/pause view is affected; the other overlays are left as they are.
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

    /**
     * 重置
     */
    @Override
    public void reset() {
        // Lets reset be called before init without failing.
        if (mControllers == null) {
            return;
        }
        for (AbstractPlayView controller : mControllers) {
            controller.reset();
        }
    }

    private void showLoading() {
        hideAll();
        mLoadingView.show();
    }

    private void showPrepared() {
        // hideAll also hides play/pause, so after prepare it reappears only through
        // showController.
        hideAll();
        mGestureView.show();
        showPlaying();
    }

    private void showComplete() {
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
        // The play/pause view gets code 3 before everything is hidden, so it carries that code
        // when it is shown again.
        mPlayPauseController.setPlayState(3);
        hideAll();
        mMobileController.show();
        if (onMobileListener != null)
            onMobileListener.isMobileShow(true);
    }

    private void showBuffering() {
        // Buffering is shown on top of the current overlays without hiding any of them.
        mBufferingView.show();
    }

    private void hideBuffering() {
        mBufferingView.hide();
    }

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener) {
        this.onMobileListener = listener;
    }

    /**
     * The relate listener is ignored; the share done view is never given one.
     */
    @Override
    public void setRelateListener(IBusiness.RelateListener listener) {

    }
}
