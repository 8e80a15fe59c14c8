/*
 * Loads pages of related videos for one video and hands each result to the page handler, with the
 * request type as extra data. query stores the video and mode, and doQueryData fetches the page
 * and reports through sendSuccess or sendFail. mRequesting is set while a page is in flight, so
 * next-page calls are dropped until it returns.
 */
package com.draralio.sdk.ui.video.normal;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;

public class RelateDataModel extends PagedListDataModel<MediaInfo> {

    private String mVideoId;
    private boolean mIsFirst;
    private boolean mIsRefresh;
    private boolean mRequesting;

    public RelateDataModel() {
        mListPageInfo = new ListPageInfo<MediaInfo>(10);
    }

    @Override
    public void queryFirstPage() {
        super.queryFirstPage();
    }

    /**
     * The arguments are stored for doQueryData, which reads them when the page request runs. A
     * first load starts again from the first page; a next page waits for the page in flight, else
     * the same page is asked for twice.
     */
    public void query(String videoId,boolean isFirst,boolean isRefresh) {
        if (mRequesting && !isFirst) return;
        mVideoId = videoId;
        mIsFirst = isFirst;
        mIsRefresh = isRefresh;
        if (isFirst) {
            queryFirstPage();
        } else {
            queryNextPage();
        }
    }

    @Override
    public void queryNextPage() {
        super.queryNextPage();
    }

    @Override
    protected void doQueryData() {
        final int page = mListPageInfo.getPage();
        // Type 2 for a first load, otherwise 1 for a refresh, otherwise 0; VideoFeedPresenter uses
        // it to decide whether ads are force-refreshed. The page number is captured before the
        // callback runs.
        final int requestType = mIsFirst ? 2 : (mIsRefresh ? 1 : 0);
        mRequesting = true;
        YLFeedRequest.instance().getDetailFeed(mVideoId, String.valueOf(page), new NSubscriber<MediaList>() {

            @Override
            public void onError(Throwable throwable) {
                mRequesting = false;
                sendFail();
            }

            @Override
            public void onNext(MediaList mediaList) {
                super.onNext(mediaList);
                mRequesting = false;
                // A null or empty page is logged as an error and reported as a failure.
                if (mediaList == null || mediaList.getData() == null || mediaList.getData().size() <= 0) {
                    FSLogcat.e("YLSDK.Request", "相关数据获取失败");
                    sendFail();
                } else {
                    sendSuccess(mediaList, requestType);
                }

            }
        });
    }

    /**
     * Fetches related videos without paging. It leaves mRequesting alone, always reports request
     * type 2, and treats an empty list as success, failing only on null data.
     */
    public void queryRelate(String videoId) {
        YLFeedRequest.instance().getRelateVideos(videoId, new NSubscriber<MediaList>() {

            @Override
            public void onError(Throwable throwable) {
                sendFail();
            }

            @Override
            public void onNext(MediaList mediaList) {
                super.onNext(mediaList);
                if (mediaList == null || mediaList.getData() == null) {
                    sendFail();
                } else {
                    sendSuccess(mediaList, 2);
                }
            }
        });
    }

    private void sendSuccess(MediaList mediaList, int requestType) {
        // Every item is tagged with prid "2" before it is handed on.
        for (MediaInfo info : mediaList.getData()) {
            info.setPrid("2");
        }

        // Example: a page of 2 items passes false, while a page of 3 or 10 items passes true.
        if (mediaList.getData().size() < 3) {
            setRequestResult(mediaList.getData(), false);
        } else {
            setRequestResult(mediaList.getData(), true);
        }

        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setExtraData(requestType);
        sendPageData(extraInfo);
    }

    private void sendFail() {
        // No data is recorded, and true is passed where sendSuccess passes its more-pages flag.
        setRequestResult(null, true);
        sendPageData();
    }
}
