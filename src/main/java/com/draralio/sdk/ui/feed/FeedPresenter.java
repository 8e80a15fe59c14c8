/*
 * Drives the feed screen. It asks FeedModel for pages, merges each result into one list shared
 * with the view, and asks FeedAd to fill ad slots in that same list. Page results arrive through
 * the handler set in initListener, and their type decides between an error, an append or a full
 * replace. Ad results arrive through mAdListener and are placed by position. Of the lifecycle
 * calls, only onCreate does anything: it starts a reset load.
 */
package com.draralio.sdk.ui.feed;

import android.app.Activity;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.ui.ad.core.feed.FeedAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class FeedPresenter implements FeedContract.Presenter {

    private static final String TAG = "FeedPresenter";
    private Activity mActivity;
    private FeedContract.View mView;
    /**
     * A raw list that holds MediaInfo and AdEntity items side by side; the view reads it through
     * getList.
     */
    private List mList;
    private Channel mChannel;
    private FeedModel mFeedModel;
    private FeedAd mFeedAd;
    private AdListener mAdListener;

    public void likeVideo(MediaInfo mediaInfo) {
        // The callback gets true when isLike is 0, which is the case where the tap turns a like
        // on.
        if (FeedConfig.getInstance().getLikeCallback() != null)
            FeedConfig.getInstance().getLikeCallback().onLike(mediaInfo.getVideo_id(), mediaInfo.getIsLike() == 0);

        if (mFeedModel != null)
            mFeedModel.likeVideo(mediaInfo);
    }


    public FeedPresenter(Activity activity, FeedContract.View view, Channel channel) {

        this.mActivity = activity;
        this.mView = view;
        this.mList = new ArrayList();
        this.mChannel = channel;
        // The channel id is read here, so a null channel fails at construction.
        mFeedModel = new FeedModel(mChannel.getId());
        mFeedAd = new FeedAd();
        // Handlers are set before any load starts, so no page result arrives without a receiver.
        initListener();

    }

    private void initListener() {
        mFeedModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
                // A result with no type shows the no-network error.
                if (extraInfo == null || extraInfo.getExtraData() == null) {
                    mView.showError(LoadingView.Type.NONET);
                } else {
                    int type = (int) extraInfo.getExtraData();
                    switch (type) {
                        case -1://频次刷新错误
                            mView.showError(LoadingView.Type.FREQUENTLY);
                            break;
                        case 0:
                            // Type 0 appends the new page and asks FeedAd for slots as a page that
                            // is not the first.
                            mList.addAll(listPageInfo.getDataPageList());
                            requestFeedAd(false);
                            mView.notifyDataChanged();
                            break;
                        case 1://fall through
                        case 2:
                            // Ads are destroyed before the list is cleared, because they are
                            // dropped from it on the next line.
                            for (Object item : mList) {//释放广告
                                if (item instanceof AdEntity) {
                                    ((AdEntity) item).destroy();
                                }
                            }
                            mList.clear();
                            mList.addAll(listPageInfo.getDataPageList());
                            requestFeedAd(true);
                            mView.notifyDataChanged();
                            // A replaced list starts from the top.
                            mView.scrollToTop();
                            break;
                    }
                }
            }
        });

        mAdListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                // An ad beyond the list end is dropped. One at the end is appended, and one inside
                // only replaces an existing AdEntity. With 5 items, position 5 appends and
                // position 7 is ignored. Position 2 holding a MediaInfo stays unchanged, though
                // the view is still told to refresh item 2.
                if (adEntity.getPosition() > mList.size()) return;
                int position = adEntity.getPosition();
                if (adEntity.getPosition() == mList.size()) {
                    mList.add(position, adEntity);
                } else {
                    if (mList.get(position)instanceof AdEntity) mList.set(position, adEntity);
                }
                mView.notifyItemChange(position);
            }

            @Override
            public void onAdClicked(AdEntity entity, android.view.View view) {
                super.onAdClicked(entity, view);

            }
        };

    }


    @Override
    public void onCreate() {
        // Both flags true make the model send type 2, so the first load replaces the list.
        loadData(true, true);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Channel getCategory() {
        return mChannel;
    }

    @Override
    public boolean hasMoreData() {
        return mFeedModel.getListPageInfo().hasMore();
    }

    @Override
    public void loadData(boolean reset, boolean showLoading) {
        // The model's boolean result is dropped, so a call made while a request is running has no
        // effect.
        mFeedModel.query(reset, showLoading);
    }

    @Override
    public List getList() {
        // The list is recreated if it is missing, so callers never get null.
        if (mList == null) mList = new ArrayList();
        return mList;
    }

    @Override
    public void requestFeedAd(boolean firstPage) {
        // FeedAd is recreated on demand, and both overloads do the same.
        if (mFeedAd == null) mFeedAd = new FeedAd();
        // FeedAd gets the shared list and whether this is the first page of the feed.
        mFeedAd.request(mAdListener, mActivity, mChannel.getId(), mList, firstPage);
    }

    @Override
    public void requestFeedAd(AdEntity adEntity) {
        if (mFeedAd == null) mFeedAd = new FeedAd();
        mFeedAd.requestAd(adEntity);
    }

}
