/*
 * Declares the MVP contract for the video player screen. The presenter holds the current MediaInfo
 * and the feed list and loads pages through requestData. The view is told to refresh rows, show
 * errors, and update praise, follow and provider state.
 */
package com.draralio.sdk.ui.video;

import android.view.ViewGroup;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

/**
 * @描述 播放器Activity契约类
 */

public interface VideoPlayerContract {

    interface Presenter extends BasePresenter {

        void setMediaInfo(MediaInfo mediaInfo);

        MediaInfo getMediaInfo();

        List getList();

        List<PlayData> getRelatePlayData();

        /**
         * The feed fragment passes true, true for a first or fresh load, and false, false for the
         * next page.
         */
        void requestData(boolean isFirst, boolean isRefresh);

        boolean hasMoreData();
    }

    interface View extends BaseView<Presenter> {
        void notifyDataSetChanged();

        void notifyDataDel(int index, VideoCommentEntity commentEntity);

        void notifyItemInsert(int index);

        void notifyItemInsert(int startPosition, int itemCount);

        void setPraised(MediaInfo model);

        void showError(LoadingView.Type state);

        void updateFollow(Provider author);

        void updateCpViews(MediaInfo mediaInfo);

        ViewGroup getBannerView();
    }

}
