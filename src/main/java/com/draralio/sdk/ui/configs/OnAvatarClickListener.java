package com.draralio.sdk.ui.configs;

/**
 * 描述信息: 点击 头像
 */
public interface OnAvatarClickListener {

    /**
     * Receives no arguments, so any context must come from the listener itself.
     */
    void onAvatarClick();
}
