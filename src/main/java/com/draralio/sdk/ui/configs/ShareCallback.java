/*
 * Single-method callback that is given a Context and the MediaInfo to share.
 */
package com.draralio.sdk.ui.configs;

import android.content.Context;

import com.draralio.sdk.entity.MediaInfo;

/**
 * 分享回调
 */
public interface ShareCallback {

    public void onShare(Context context, MediaInfo info);

}
