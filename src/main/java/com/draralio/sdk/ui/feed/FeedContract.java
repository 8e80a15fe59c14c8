/*
 * Pairs the feed view and presenter: the presenter loads pages, requests ads and owns the item
 * list, while the view only redraws, scrolls to top or shows an error.
 */
package com.draralio.sdk.ui.feed;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.mvp.BasePresenter;
import com.draralio.sdk.uibase.mvp.BaseView;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

public interface FeedContract {

    interface View extends BaseView<Presenter> {

        void scrollToTop();

        void showError(LoadingView.Type type);

        void notifyDataChanged();

        void notifyItemChange(int position);
    }

    interface Presenter extends BasePresenter {

        Channel getCategory();

        boolean hasMoreData();

        /**
         * The two flags pick whether the next page replaces the list, with or without a loading
         * state, or is appended to it.
         */
        void loadData(boolean reset, boolean showLoading);

        List getList();

        void requestFeedAd(boolean reset);

        void requestFeedAd(AdEntity adEntity);
    }
}
