/*
 * Shows a video's detail feed: the current video at the top, then pages of related videos mixed
 * with ads, all kept in one list whose rows the view is told to redraw by range. requestData
 * empties the list on a first load, shows or fetches the video's details, and asks RelateDataModel
 * for a page. The page arrives in the handler built by initListener, which appends it and then
 * requests relate and banner ads. Ad callbacks insert entries into that same list or replace ads
 * in it. setMediaInfo must be called before requestData, and onDestroy clears the context so that
 * later callbacks do nothing.
 */
package com.draralio.sdk.ui.video.feedsytle;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.video.VideoPlayerContract;
import com.draralio.sdk.ui.video.normal.RelateDataModel;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedPresenter implements VideoPlayerContract.Presenter {

    /**
     * Stays null until initPlayerRelate assigns it, so getRelatePlayData can return null.
     */
    private List<PlayData> mRelateData;

    private MediaInfo mMediaInfo;

    private Context mContext;
    private RelateAd mRelateAd;
    private PlayerBannerAd mBannerAd;
    /**
     * A raw list holding both MediaInfo rows and AdEntity ads in display order; getList hands out
     * this same instance rather than a copy.
     */
    private List mList;
    private AdListener mAdListener;
    private AdListener mBannerAdListener;
    private VideoPlayerContract.View mView;
    private RelateDataModel mRelateDataModel;

    public VideoFeedPresenter(Context context, VideoPlayerContract.View view) {
        this.mContext = context;
        this.mView = view;
        mRelateAd = new RelateAd();
        mBannerAd = new PlayerBannerAd();
        mList = new ArrayList<>();
        mRelateDataModel = new RelateDataModel();
        initListener();
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mMediaInfo = mediaInfo;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    private void requestDetail() {
        // Copies provider, title, image, creation time and share link onto the shared MediaInfo,
        // so an instance already in the list changes in place; on error only the stack trace is
        // printed and the video is not added here.
        YLFeedRequest.instance().getVideoDetail(mMediaInfo.getVideo_id(), new NSubscriber<MediaDetail>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(MediaDetail detail) {
                super.onNext(detail);
                mMediaInfo.setProvider(detail.getProvider());
                mMediaInfo.setTitle(detail.getTitle());
                mMediaInfo.setImage(detail.getImage());
                mMediaInfo.setCreate_time(detail.getCreate_time());
                mMediaInfo.setShare_url(detail.getShare_url());
                // contains compares with equals, so a video already in the list is not inserted a
                // second time at the head.
                if (!getList().contains(mMediaInfo))
                    getList().add(0, mMediaInfo);
                mView.updateCpViews(mMediaInfo);
            }
        });
    }

    @Override
    public boolean hasMoreData() {
        // Reflects the flag RelateDataModel.sendSuccess passes with each page, which is false for
        // a page of one or two items.
        return mRelateDataModel.getListPageInfo().hasMore();
    }

    @Override
    public List<PlayData> getRelatePlayData() {
        return mRelateData;
    }

    private void initListener() {
        mRelateDataModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
                // onDestroy sets mContext to null, so pages that arrive after destruction are
                // dropped.
                if (mContext == null) return;
                if (extraInfo != null && extraInfo.getExtraData() != null) {
                    // The extra is the request type from RelateDataModel: 0 for a plain next page,
                    // 1 for a refresh, 2 for a first load or queryRelate. Only type 0 requests ads
                    // without forcing a refresh.
                    int extra = (int) extraInfo.getExtraData();
                    switch (extra) {
                        case 0:
                            // The size is read before addAll so notifyItemInsert gets exactly the
                            // range of newly appended rows (with the ads requestAd placed in it).
                            int startPos = mList.size();
                            mList.addAll(listPageInfo.getDataPageList());
                            requestAd(false);
                            mView.notifyItemInsert(startPos, mList.size() - startPos);
                            break;
                        case 1:
                        case 2: {
                            // Works like case 0: the rows are added before requestAd, so the ad
                            // request sees them in mList.
                            int start = mList.size();
                            List<MediaInfo> list = listPageInfo.getDataPageList();
                            mList.addAll(list);
                            requestAd(true);
                            mView.notifyItemInsert(start, mList.size() - start);

                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
        mAdListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity entity) {
                super.onSuccess(entity);
                // An ad goes by its own position. Past the end it is dropped, at the end it is
                // appended as a new row, and inside the list it only replaces an existing ad.
                // Example: with 10 rows, position 10 appends at index 10, position 12 is ignored,
                // and position 4 holding a video is left as it is.
                if (entity.getPosition() > mList.size()) return;
                int position = entity.getPosition();

                if (entity.getPosition() == mList.size()) {
                    mList.add(position, entity);
                    mView.notifyItemInsert(position);
                } else {
                    // A replaced slot keeps its row, so no row is notified as inserted.
                    if (mList.get(position) instanceof AdEntity)
                        mList.set(position, entity);
                }
            }

            @Override
            public void onAdClicked(AdEntity entity, View view) {
                super.onAdClicked(entity, view);
            }
        };

        mBannerAdListener = new AdListenerAdapter() {
            @Override
            public void onAdClicked(AdEntity entity, View view) {
                super.onAdClicked(entity, view);
                if (mContext == null) return;
                // The jump uses the clicked view's context; mContext is checked only to skip
                // clicks after onDestroy.
                Adjump.jump(view.getContext(), view, entity);
            }
        };
    }

    private void initPlayerRelate(List list) {
        if (list != null && !list.isEmpty()) {
            // subList returns a view backed by the given list, so later changes to that list show
            // through mRelateData.
            mRelateData = list.subList(0, 2);
        }
    }

    private void requestAd(boolean forceRefresh) {
        if (mContext == null) return;
        // mContext must be an Activity, because both ad requests take one. The relate ad receives
        // mList itself, the list the ad callbacks later change.
        mRelateAd.request(mAdListener, (Activity) mContext, "-1000", mList, forceRefresh);
        mBannerAd.request((Activity) mContext, mView.getBannerView(), mBannerAdListener);
    }

    @Override
    public void requestData(boolean isFirst,boolean isRefresh) {
        if (mContext == null) return;
        // A first load (another video) starts the list again.
        if (isFirst && !getList().isEmpty()) {
            getList().clear();
            mView.notifyDataSetChanged();
        }
        // On the first load, if the info already carries a provider, it is shown without a network
        // call. Otherwise the detail is fetched and merged in requestDetail. A next page fetches
        // only related items.
        if (isFirst && mMediaInfo.getProvider() != null) {
            if (!getList().contains(mMediaInfo))
                getList().add(0, mMediaInfo);
            mView.updateCpViews(mMediaInfo);
        } else if (isFirst) {
            requestDetail();
        }

        // Runs on every call, first load or not; RelateDataModel drops a next-page call while
        // another page is still in flight.
        mRelateDataModel.query(mMediaInfo.getVideo_id(),isFirst,isRefresh);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public List getList() {
        // Recreates the list if it is null, so callers never receive null.
        if (mList == null) mList = new ArrayList<>();
        return mList;
    }

    @Override
    public void onDestroy() {
        if (mBannerAd != null) mBannerAd.destroy();
        if (mRelateAd != null) mRelateAd.destroy();
        // From here on requestData, requestAd, the page handler and banner clicks return early,
        // and the presenter no longer holds the Activity.
        mContext = null;
    }
}
