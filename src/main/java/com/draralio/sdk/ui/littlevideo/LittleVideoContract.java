package com.draralio.sdk.ui.littlevideo;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The little-video screens (the pager LittleVideoFragment and the grid KSLittleVideoFragment) and
 * their presenter.
 */
public interface LittleVideoContract {

    /**
     * The grid implements play as a no-op and getCurrentPosition as 0, since nothing plays there.
     */
    interface View extends BaseView<Presenter> {

        void notifyDataChanged();

        void notifyItemChange(int position);

        void notifyItemRangeInsert(int start, int count);

        void notifyItemInsert(int position);

        int getCurrentPosition();

        void showError(LoadingView.Type type);

        void play(int position, boolean isScroll);

        /**
         * The ad found no material: it leaves the list.
         */
        void onNoAD(AdEntity adEntity);
    }

    interface Presenter extends BasePresenter {

        void playVideo(int position);

        /**
         * Items placed in front of what the server answers.
         */
        void setList(ArrayList list);

        void preload(int position);

        /**
         * The grid's footer asks this before showing no more data.
         */
        boolean hasMoreData();

        /**
         * (true, true) the first load, (false, true) a refresh, (false, false) the next page.
         */
        void loadData(boolean isRefresh, boolean from);

        void requestFeedAd(boolean insert);

        void requestFeedAd(AdEntity entity);

        void requestTextAd(AdEntity adEntity);

        /**
         * Mixes MediaInfo and AdEntity items. The views index it directly and remove ads from it.
         */
        List getList();
    }
}
