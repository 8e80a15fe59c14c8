package com.draralio.sdk.ui.littlevideo;

import android.text.TextUtils;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.user.YLUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the little videos (the server's little-video channel, or one author's videos for the pager
 * opened from CpDetailActivity) and sends each page with its load type as the extra data: 2 the
 * first load, 1 a refresh, 0 the next page. Also likes, follows and the checks behind them.
 */
public class LittleVideoModel extends PagedListDataModel<MediaInfo> {

    private static final String TAG = "LittleVideoModel";
    /**
     * The server's little-video channel.
     */
    static final String CHANNEL_ID = "3";

    /**
     * The next page of the author's videos to ask for (getCpData).
     */
    public int pg = 0;
    /**
     * One load at a time: set before the request, cleared on every reply.
     */
    private boolean isRequesting;

    public LittleVideoModel() {
        mListPageInfo = new ListPageInfo<>(10);
    }

    @Override
    protected void doQueryData() {
    }

    /**
     * The little-video channel: (true, true) gives load type 2, (false, true) 1, (false, false) 0;
     * an empty page ends the list. False while a load runs.
     */
    public boolean query(boolean isRefresh, boolean from) {
        return load(null, isRefresh, from);
    }

    /**
     * The author's videos from page pg on; an empty page ends the list.
     */
    public boolean getCpData(String cpId, boolean isRefresh, boolean from) {
        return load(cpId, isRefresh, from);
    }

    /**
     * The channel's next page (cpId null) or the author's; an author's videos get prid "10".
     */
    private boolean load(final String cpId, boolean isRefresh, boolean from) {
        // A call while a load runs sends nothing and returns false, so the caller gets no page for
        // it.
        if (isRequesting) {
            return false;
        }
        isRequesting = true;
        // (true, either) gives 2, (false, true) gives 1, (false, false) gives 0.
        final int type = loadType(isRefresh, from);
        NSubscriber<MediaList> subscriber = new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                // Cleared first, so a caller reacting to this reply can start the next load.
                isRequesting = false;
                FSLogcat.e(TAG, (cpId == null ? "feed: " : "cp videos: ") + e.getMessage());
                sendFail();
            }

            @Override
            public void onNext(MediaList mediaList) {
                isRequesting = false;
                List<MediaInfo> list = mediaList.getData();
                // Null data is a failure. An empty list is a success that ends the list.
                if (list == null) {
                    sendFail();
                    return;
                }
                if (cpId != null) {
                    // pg only moves on after a page with videos. After pages 0 and 1 had videos,
                    // pg is 2, and an empty page 2 is asked again next time. A refresh does not
                    // reset pg.
                    if (!list.isEmpty()) pg++;
                    for (MediaInfo mediaInfo : list) {
                        mediaInfo.setPrid("10");
                    }
                }
                sendSuccess(list, !list.isEmpty(), type);
            }
        };
        if (cpId == null) {
            // The channel request takes the load type. The author's request takes pg instead.
            YLFeedRequest.instance().feedList(CHANNEL_ID, type, subscriber);
        } else {
            YLFeedRequest.instance().getCpVideos(cpId, pg, subscriber);
        }
        return true;
    }

    private static int loadType(boolean isRefresh, boolean from) {
        if (isRefresh) {
            return 2;
        }
        return from ? 1 : 0;
    }

    private void sendSuccess(List<MediaInfo> list, boolean hasMore, int type) {
        setRequestResult(list, hasMore);
        ExtraInfo<Integer> extraInfo = new ExtraInfo<>();
        extraInfo.setExtraData(type);
        sendPageData(extraInfo);
    }

    /**
     * No extra data: the presenter shows it as no network.
     */
    private void sendFail() {
        // More data stays possible after a failure, so the list can ask again.
        setRequestResult(null, true);
        sendPageData();
    }

    /**
     * Logged in: likes (oldLikeStatus 0) or cancels the like (1) on the server, then flips the
     * video's like and count and calls back; on failure it calls back with the video unchanged.
     */
    public void likeVideo(final MediaInfo mediaInfo, final int oldLikeStatus, final int pos, final LikeCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", mediaInfo.getVideo_id());
        // The old status goes as is_del: 0 adds the like, 1 removes it.
        params.put("is_del", oldLikeStatus);
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().likeUgcVideo(params, new NSubscriber<BaseEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "like: " + e.getMessage());
                // The callback fires with the video unchanged, so the caller can redraw it.
                if (callBack != null) callBack.likeCallBack(pos, mediaInfo);
            }

            @Override
            public void onNext(BaseEntity entity) {
                // The count changes here, not from the server. With like_num 5 and old status 0,
                // the video becomes liked with 6. Any other old status unlikes it and subtracts
                // one.
                if (oldLikeStatus == 0) {
                    mediaInfo.setIsLike(1);
                    mediaInfo.setLike_num(mediaInfo.getLike_num() + 1);
                } else {
                    mediaInfo.setIsLike(0);
                    mediaInfo.setLike_num(mediaInfo.getLike_num() - 1);
                }
                if (callBack != null) callBack.likeCallBack(pos, mediaInfo);
            }
        });
    }

    /**
     * The user's like and the like count from the server.
     */
    public void checkLike(final int pos, final MediaInfo mediaInfo, final LikeCallBack callBack) {
        // Without a video there is no request and no callback.
        if (mediaInfo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("id", mediaInfo.getVideo_id());
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().checkUgcLike(params, new NSubscriber<UgcIsLike>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "check like: " + e.getMessage());
            }

            @Override
            public void onNext(UgcIsLike entity) {
                // Missing data or an error only logs and never calls back.
                if (entity.getData() == null) return;
                mediaInfo.setIsLike(entity.getData().getIs_like());
                mediaInfo.setLike_num(entity.getData().getLike_num());
                if (callBack != null) callBack.likeCallBack(pos, mediaInfo);
            }
        });
    }

    /**
     * Whether the user follows the video's author.
     */
    public void checkFollow(final int pos, final MediaInfo mediaInfo, final LikeCallBack callBack) {
        // Without an author id there is no request.
        if (mediaInfo == null || mediaInfo.getProvider() == null || TextUtils.isEmpty(mediaInfo.getProvider().getId())) return;
        final Provider provider = mediaInfo.getProvider();
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", provider.getId());
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().checkFollow(params, new NSubscriber<CpIsFollowEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "check follow: " + e.getMessage());
            }

            @Override
            public void onNext(CpIsFollowEntity entity) {
                if (entity.getData() == null) return;
                // Only is_follow 1 counts as followed.
                provider.setFollowd(entity.getData().getIs_follow() == 1);
                if (callBack != null) callBack.likeCallBack(pos, mediaInfo);
            }
        });
    }

    /**
     * The video's comment count from the server.
     */
    public void getComment(final int pos, final MediaInfo mediaInfo, final LikeCallBack callBack) {
        if (mediaInfo == null) return;
        // Page 0 is requested only for its comment count.
        YLUserRequest.instance().getComments(mediaInfo.getVideo_id(), 0, new NSubscriber<CommentListEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "comments: " + e.getMessage());
            }

            @Override
            public void onNext(CommentListEntity entity) {
                if (entity.getData() == null) return;
                mediaInfo.setComment_num(entity.getData().getComment_num());
                if (callBack != null) callBack.likeCallBack(pos, mediaInfo);
            }
        });
    }

    /**
     * Logged in: follows the author, or unfollows one already followed, then tells the screens
     * through a FollowEvent.
     */
    public void follow(final Provider provider, int pos) {
        // Logged out: no request and no event.
        if (!YLUser.getInstance().isLogin()) return;
        // The direction comes from the local flag: is_del "0" follows, "1" unfollows.
        final boolean follow = !provider.isFollowd();
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", provider.getId());
        params.put("user_hash", YLUser.getInstance().getUserHash());
        params.put("is_del", follow ? "0" : "1");
        YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "follow: " + e.getMessage());
            }

            @Override
            public void onNext(BaseEntity entity) {
                // The flag changes only after the server succeeds. On error neither the flag nor
                // the screens change.
                provider.setFollowd(follow);
                FollowEvent event = new FollowEvent();
                event.setProvider(provider);
                // FollowFragment reloads on this event.
                YLEventEngine.getDefault().post(event);
            }
        });
    }

    public interface LikeCallBack {
        /**
         * errorInfo: the position the call was made for.
         */
        void likeCallBack(int errorInfo, MediaInfo mediaInfo);
    }
}
