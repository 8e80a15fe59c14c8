/*
 * Receives the outcome of a feed request (items, an error, or no data) and the display and tap of
 * the shown item, each tagged with the caller's hash code.
 */
package com.draralio.sdk.ui.custom;

import android.view.View;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;

public interface CustomListener {

    void onSuccess(int hashcode, MediaList mediaList);

    void onError(int hashcode, Throwable throwable);

    void noData(int hashcode);

    void onShow(View view, MediaInfo mediaInfo);

    void onClick(View view, MediaInfo mediaInfo);
}
