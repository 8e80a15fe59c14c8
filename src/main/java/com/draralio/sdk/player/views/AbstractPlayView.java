/*
 * Base class for one overlay of the player. init records the parent's Context and keeps whatever
 * root view the subclass's initViews returns; show, hide and isShowing then act on that root
 * alone, and do nothing (or report false) before init or when initViews returned null. setData and
 * setLayoutState only store values for subclasses to read. sendMessage forwards an int, with an
 * optional Serializable payload, to the controller set by setMessageController.
 */
package com.draralio.sdk.player.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;

import java.io.Serializable;

/**
 * 播放器View基类
 */

public abstract class AbstractPlayView {
    protected Context mContext;
    protected PlayData mPlayData;
    protected int mLayoutState;
    private IMessageController mMessageController;
    protected View mContentView;

    /**
     * 初始化
     *
     * @param parent 父容器
     */
    public void init(ViewGroup parent) {
        // mContext is set before initViews runs so that subclasses can use it while inflating.
        mContext = parent.getContext();
        mContentView = initViews(parent);
    }

    public void hide() {
        if (mContentView != null)
            mContentView.setVisibility(View.GONE);
    }

    public void show() {
        if (mContentView != null)
            mContentView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return mContentView != null && mContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Subclasses inflate their layout into parent and return the sub-view that show and hide
     * should toggle.
     */
    protected abstract View initViews(ViewGroup parent);

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(PlayData data) {
        this.mPlayData = data;
    }

    /**
     * 设置播放器 布局状态
     *
     * @param state
     */
    public void setLayoutState(int state) {
        this.mLayoutState = state;
    }

    /**
     * 重置
     */
    public abstract void reset();

    /**
     * 设置 background controller 的消息 分发 controller
     *
     * @param controller
     */
    public void setMessageController(IMessageController controller) {
        this.mMessageController = controller;
    }

    /**
     * 通过代理 发送消息 到 background的消息 controller
     *
     * @param msg
     */
    public void sendMessage(int msg) {
        // A message sent before setMessageController, or after passing null, is silently dropped.
        if (mMessageController != null) {
            mMessageController.sendMessage(msg);
        }
    }

    /**
     * 通过代理 发送消息 到 background的消息 controller
     *
     * @param msg
     * @param data
     */
    public void sendMessage(int msg, Serializable data) {
        if (mMessageController != null) {
            mMessageController.sendMessage(msg, data);
        }
    }
}
