/*
 * Single-method callback that is handed the clicked video's ID.
 */
package com.draralio.sdk.ui.configs;

/**
 * 描述信息: 关联视频页面
 */
public interface OnRelateVideoListener {

    void onRelateClick(String videoId);

}
