/*
 * Fetches a channel's feed pages through YLFeedRequest and hands them to the page handler of
 * PagedListDataModel, tagging each one with a request type that tells the receiver whether to
 * append or replace. query sets a busy flag that every callback clears, so only one request runs
 * at a time. Success, empty pages and errors all end in sendPageData, and code 204 is sent as type
 * -1. likeVideo separately posts a like change for a logged-in user.
 */
package com.draralio.sdk.ui.feed;

import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.user.YLUser;

import java.util.HashMap;
import java.util.Map;

public class FeedModel extends PagedListDataModel<MediaInfo> {

    private String mCategoryId;
    /**
     * True from the start of query until one of its callbacks runs; a second query in that time
     * returns false.
     */
    private boolean isRequesting;

    public FeedModel(String categoryId) {
        mListPageInfo = new ListPageInfo<>(10);
        this.mCategoryId = categoryId;
    }

    @Override
    protected void doQueryData() {
    }

    @Override
    public void queryFirstPage() {
        super.queryFirstPage();
    }

    /**
     * 负责加载数据
     */
    public boolean query(boolean reset, boolean showLoading) {
        // The call is dropped, not queued, so a refresh during a load does nothing.
        if (isRequesting) {
            return false;
        }
        // reset wins over showLoading. Example: (true, true) gives 2, (false, true) gives 1,
        // (false, false) gives 0, which means append.
        int type = 0;
        if (reset) {
            type = 2;
        } else if (showLoading) {
            type = 1;
        }
        isRequesting = true;
        // The final copy lets the callback pass the type on to sendSuccess.
        final int requestType = type;
        YLFeedRequest.instance().feedList(mCategoryId, type, new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                isRequesting = false;
                sendFail();
            }

            @Override
            public void onNext(MediaList mediaList) {
                isRequesting = false;
                super.onNext(mediaList);
                // A null list or an empty page is reported the same way as an error.
                if (mediaList != null && mediaList.getData() != null && mediaList.getData().size() > 0) {
                    sendSuccess(mediaList, requestType);
                } else {
                    sendFail();
                }
            }

            @Override
            public void error(int errCode, String errMsg) {
                isRequesting = false;
                // Code 204 sends type -1, which the presenter shows as a too-frequent refresh
                // error.
                if (errCode == 204) {
                    ExtraInfo<Integer> extraInfo = new ExtraInfo();
                    extraInfo.setExtraData(-1);
                    sendPageData(extraInfo);
                } else super.error(errCode, errMsg);

            }
        });
        return true;
    }

    @Override
    public void queryNextPage() {
        super.queryNextPage();
    }

    private void sendSuccess(MediaList dataList, int type) {
        for (MediaInfo mediaInfo : dataList.getData()) {
            mediaInfo.setPrid("2");
        }
        // Pages with fewer than three items pass false to setRequestResult: 2 items give false,
        // while 3 or 10 give true.
        if (dataList.getData().size() < 3) {
            setRequestResult(dataList.getData(), false);
        } else {
            setRequestResult(dataList.getData(), true);
        }
        ExtraInfo<Integer> extraInfo = new ExtraInfo();
        // In the presenter this type chooses between append (0) and replace (1 or 2).
        extraInfo.setExtraData(type);
        sendPageData(extraInfo);
    }

    private void sendFail() {
        // No type is attached here; the presenter shows the no-network error when the extra info
        // or its data is missing.
        setRequestResult(null, true);
        sendPageData();
    }

    public void likeVideo(MediaInfo mediaInfo) {
        if (YLUser.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", mediaInfo.getVideo_id());
            // is_del takes the item's like flag as it is at call time, and both outcomes of the
            // request are ignored.
            params.put("is_del", mediaInfo.getIsLike());
            params.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().likeUgcVideo(params, new NSubscriber<BaseEntity>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(BaseEntity baseEntity) {
                    //点赞成功，do Nothing
                }
            });
        }
    }
}
