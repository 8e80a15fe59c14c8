/*
 * Ad-mode overlay controller that owns only a gesture view and a loading view, and maps integer
 * player states to which of them is visible. It also tells an optional mobile listener when the
 * mobile state starts or stops. init must run first: every fan-out method iterates mControllers,
 * which stays null until then, and only reset checks for that. The play/pause hooks, the relate
 * listener and several state handlers are empty here.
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
 * 广告contoller
 * - 手势
 * - 加载
 */
public class AdViewController implements IViewController {
    /**
     * The list order is the order in which the views are initialised, so it is also the order in
     * which their layouts are inflated into the parent.
     */
    private List<AbstractPlayView> mControllers;
    private ViewGroup mParentView;
    private AbstractPlayView mGestureView;
    private AbstractPlayView mLoadingView;
    /**
     * Package-private and null until setOnMobileListener is called, so every use is null-checked.
     */
    PlayerView.OnMobileListener onMobileListener;

    public AdViewController() {

    }

    /**
     * 初始化 所有的 controller
     *
     * @param parentView contoller添加到容器 (一般是屏幕上的 容器 view )
     */
    @Override
    public void init(ViewGroup parentView) {
        this.mParentView = parentView;
        // Clears overlays left in the container by an earlier controller before the new views
        // inflate into it.
        this.mParentView.removeAllViews();
        // Before init, the gesture view is set to SupportGesture.NONE and touch is turned off.
        mGestureView = new PlayGestureView();((PlayGestureView)mGestureView).setSupportGesture(PlayGestureView.SupportGesture.NONE);
        mLoadingView = new PlayLoadingView();
        ((PlayGestureView) mGestureView).setTouchEable(false);
        mControllers = new ArrayList<>();
        mControllers.add(mGestureView);
        mControllers.add(mLoadingView);
        // Runs after the list is filled, because initAll inflates exactly the views in
        // mControllers.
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
    public void setRelateListener(IBusiness.RelateListener listener) {

    }



    /**
     * 设置播放器状态
     *
     * @param state {@link IPlayer#ERROR 等等}
     */
    @Override
    public void setPlayerState(int state) {
        // 0 shows only the loading view. 1 hides all and shows the gesture view. 2 reports the
        // mobile state as gone and shows the gesture view. 6 and 8 hide everything. 9 hides
        // everything and reports the mobile state. 3, 4 and 5 reach empty handlers, and any other
        // code is ignored.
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
                if(onMobileListener!=null)
                    onMobileListener.isMobileShow(false);
                showPlaying();
                // Unlike state 1, nothing is hidden first, so a loading view shown for state 0
                // stays visible next to the gesture view.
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
     * This controller has no play/pause overlay, so showController and hideController do nothing.
     */
    @Override
    public void showController() {

    }

    @Override
    public boolean isShowingController() {
        // Always false, because there is no controller view that could be showing.
        return false;
    }

    @Override
    public void hideController() {

    }

    /**
     * 重置
     */
    @Override
    public void reset() {
        // reset may be called before init; the null check makes that call a no-op.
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
        hideAll();
        mGestureView.show();
        showPlaying();
    }

    private void showComplete() {
        hideAll();
    }

    private void hideBuffering() {

    }

    private void showBuffering() {

    }

    private void showError() {
        hideAll();
    }

    private void showPause() {
    }

    /**
     * There is no mobile tip view here, so this hides everything and leaves the prompt to the
     * listener.
     */
    private void showMobile() {
        hideAll();
        if (onMobileListener != null)
            onMobileListener.isMobileShow(true);
    }

    @Override
    public void setOnMobileListener(PlayerView.OnMobileListener listener) {
        this.onMobileListener = listener;
    }

    private void showPlaying() {
    }

}
