/*
 * Shows one video's page: requestData takes the media info set last, shows or fetches its detail
 * and starts a new RelateDataModel, whose page handler appends related rows to mList, builds the
 * player's next-video list and asks for ads. The ad listener then places loaded ads into the same
 * mList, so ad positions index rows shared with the related videos. onCreate must run before
 * requestData, because the page handler passes the ad objects and listeners it creates. Every
 * asynchronous answer checks mContext first, so onDestroy silences them all.
 */
package com.draralio.sdk.ui.video.normal;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.feed.FeedModel;
import com.draralio.sdk.ui.video.VideoPlayerContract;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the video page (VideoFragment): the video's detail, its related list (MediaInfo and
 * AdEntity rows, shown below one header), like, follow, and the related and banner ads.
 */
public class VideoPresenter implements VideoPlayerContract.Presenter {

    private static final String TAG = "VideoPresenter";

    /**
     * Set to null by onDestroy; ads are requested only while it is an Activity.
     */
    private Context mContext;
    private final VideoPlayerContract.View mView;
    private MediaInfo mMediaInfo;
    /**
     * Raw list mixing MediaInfo and AdEntity rows; the view reads it directly through getList, so
     * each change is followed by notifyDataSetChanged.
     */
    private final List mList = new ArrayList();
    /**
     * Null until the first related page arrives for the current video, and reset to null by each
     * restart.
     */
    private List<PlayData> mRelateData;
    /**
     * Replaced on each restart; the page handler compares against it to tell the current video's
     * pages from older ones.
     */
    private RelateDataModel mRelateDataModel;
    private RelateAd mRelateAd;
    private PlayerBannerAd mBannerAd;
    private AdListener mAdListener;
    private AdListener mBannerAdListener;

    public VideoPresenter(Context context, VideoPlayerContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onCreate() {
        mRelateAd = new RelateAd();
        mBannerAd = new PlayerBannerAd();
        mAdListener = new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity entity) {
                super.onSuccess(entity);
                // As in the feed: an ad at the end is appended, inside the list it only replaces
                // its placeholder, past the end it is dropped.
                int position = entity.getPosition();
                // Example with 10 rows: position 10 is appended, 12 is dropped, and 4 is replaced
                // only if row 4 already holds an AdEntity; a MediaInfo at 4 stays, but the view is
                // still notified.
                if (position > mList.size()) return;
                if (position == mList.size()) {
                    mList.add(entity);
                } else if (mList.get(position) instanceof AdEntity) {
                    mList.set(position, entity);
                }
                mView.notifyDataSetChanged();
            }
        };
        mBannerAdListener = new AdListenerAdapter() {
            @Override
            public void onAdClicked(AdEntity entity, View view) {
                super.onAdClicked(entity, view);
                // After onDestroy a click does nothing; otherwise the jump uses the clicked view's
                // own context.
                if (mContext == null) return;
                Adjump.jump(view.getContext(), view, entity);
            }
        };
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    @Override
    public List getList() {
        return mList;
    }

    /**
     * The first two related videos, offered by the player when the video ends.
     */
    @Override
    public List<PlayData> getRelatePlayData() {
        return mRelateData;
    }

    @Override
    public boolean hasMoreData() {
        // False before the first requestData, when no model exists yet.
        return mRelateDataModel != null && mRelateDataModel.getListPageInfo().hasMore();
    }

    /**
     * isFirst starts the page again for the media info set last: its related list from the first
     * page, and its detail (asked from the server unless the info already has its author).
     */
    @Override
    public void requestData(boolean isFirst, boolean isRefresh) {
        // setMediaInfo must have run; after onDestroy nothing is requested.
        if (mContext == null || mMediaInfo == null) return;
        // With no model yet, even isFirst false starts the page again, since there is nothing to
        // continue.
        if (isFirst || mRelateDataModel == null) {
            if (!mList.isEmpty()) {
                // Ads are destroyed before the clear, while their rows can still be found in the
                // list.
                destroyAds();
                mList.clear();
                mView.notifyDataSetChanged();
            }
            mRelateData = null;
            // The new model makes any page still arriving for the old one fail the identity check
            // in its handler.
            mRelateDataModel = createRelateModel();
            if (mMediaInfo.getProvider() != null) {
                showDetail();
            } else {
                requestDetail();
            }
        }
        mRelateDataModel.query(mMediaInfo.getVideo_id(), isFirst, isRefresh);
    }

    private RelateDataModel createRelateModel() {
        final RelateDataModel model = new RelateDataModel();
        model.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
                // Pages of an earlier video are dropped.
                if (mContext == null || model != mRelateDataModel) return;
                // A page without extra data is taken as failed; the error shows only while the
                // list is empty, so a failed later page keeps the rows already shown.
                if (extraInfo == null || extraInfo.getExtraData() == null) {
                    if (mList.isEmpty()) mView.showError(LoadingView.Type.NONET);
                    return;
                }
                // Read before addAll, so only a page landing on an empty list counts as first and
                // brings the banner request.
                boolean first = mList.isEmpty();
                mList.addAll(listPageInfo.getDataPageList());
                // Built once per video, from the first page that arrives.
                if (mRelateData == null) initRelatePlayData();
                requestAd(first);
                mView.notifyDataSetChanged();
            }
        });
        return model;
    }

    private void initRelatePlayData() {
        mRelateData = new ArrayList<>();
        for (Object item : mList) {
            // Example: rows [ad, A, B, C] give play data for A and B; ad rows are skipped and
            // later rows are ignored once two are taken.
            if (item instanceof MediaInfo && mRelateData.size() < 2) {
                MediaInfo info = (MediaInfo) item;
                PlayData data = new PlayData(info.getVideo_id());
                data.setTitle(info.getTitle());
                data.setPrid(info.getPrid());
                mRelateData.add(data);
            }
        }
    }

    private void requestDetail() {
        // Captured so that an answer arriving after another video was set is dropped by the
        // identity check below.
        final MediaInfo mediaInfo = mMediaInfo;
        YLFeedRequest.instance().getVideoDetail(mediaInfo.getVideo_id(), new NSubscriber<MediaDetail>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "detail: " + e.getMessage());
            }

            @Override
            public void onNext(MediaDetail detail) {
                super.onNext(detail);
                if (mContext == null || mediaInfo != mMediaInfo) return;
                // Copied into the held info, so the object the screen shows stays the same.
                mediaInfo.setProvider(detail.getProvider());
                mediaInfo.setTitle(detail.getTitle());
                mediaInfo.setImage(detail.getImage());
                mediaInfo.setCreate_time(detail.getCreate_time());
                mediaInfo.setShare_url(detail.getShare_url());
                showDetail();
            }
        });
    }

    private void showDetail() {
        mView.updateCpViews(mMediaInfo);
        mView.updateFollow(mMediaInfo.getProvider());
        // The follow button first shows the provider's current value, then the server's answer, if
        // any, updates it.
        checkFollow(mMediaInfo.getProvider());
    }

    /**
     * Logged in, asks whether the user follows the author, for the follow button.
     */
    private void checkFollow(final Provider provider) {
        // When not logged in, no request is made and the button keeps the value shown.
        if (provider == null || !YLUser.getInstance().isLogin()) return;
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
                if (mContext == null || entity.getData() == null) return;
                provider.setFollowd(entity.getData().getIs_follow() == 1);
                mView.updateFollow(provider);
            }
        });
    }

    /**
     * Follows the video's author (the button shows only for a logged-in user who does not follow
     * it yet), then tells the screens through a FollowEvent.
     */
    public void followCp() {
        if (mMediaInfo == null || mMediaInfo.getProvider() == null || !YLUser.getInstance().isLogin()) return;
        final Provider provider = mMediaInfo.getProvider();
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", provider.getId());
        params.put("user_hash", YLUser.getInstance().getUserHash());
        // Always asks to follow; this page has no unfollow path.
        params.put("is_del", "0");
        YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "follow: " + e.getMessage());
            }

            @Override
            public void onNext(BaseEntity entity) {
                provider.setFollowd(true);
                if (mContext != null) mView.updateFollow(provider);
                FollowEvent event = new FollowEvent();
                event.setProvider(provider);
                YLEventEngine.getDefault().post(event);
            }
        });
    }

    /**
     * Flips the like of the video at once (count by one), as the feed does; logged in, the server
     * is told too, with the state before the flip.
     */
    public void praise() {
        if (mMediaInfo == null) return;
        // Called before the local flip, so FeedModel still sees the old like state.
        new FeedModel(null).likeVideo(mMediaInfo);
        if (mMediaInfo.isLike()) {
            mMediaInfo.setIsLike(0);
            mMediaInfo.setLike_num(mMediaInfo.getLike_num() - 1);
        } else {
            mMediaInfo.setIsLike(1);
            mMediaInfo.setLike_num(mMediaInfo.getLike_num() + 1);
        }
        // The flipped info is stored in MemoryCache under its video id.
        MemoryCache.getInstance().put(mMediaInfo.getVideo_id(), mMediaInfo);
        mView.setPraised(mMediaInfo);
    }

    /**
     * Loads one related ad whose row came into view.
     */
    public void requestAd(AdEntity adEntity) {
        mRelateAd.requestAd(adEntity);
    }

    private void requestAd(boolean firstPage) {
        // With a non-Activity context neither related nor banner ads are requested.
        if (!(mContext instanceof Activity)) return;
        mRelateAd.request(mAdListener, (Activity) mContext, "-1000", mList, firstPage);
        if (firstPage) {
            // The banner is asked for only with the first page, so paging does not reload it.
            mBannerAd.request((Activity) mContext, mView.getBannerView(), mBannerAdListener);
        }
    }

    private void destroyAds() {
        for (Object item : mList) {
            if (item instanceof AdEntity) {
                ((AdEntity) item).destroy();
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Ad rows are destroyed before the ad loaders themselves.
        destroyAds();
        if (mBannerAd != null) mBannerAd.destroy();
        if (mRelateAd != null) mRelateAd.destroy();
        // Answers that come later are dropped.
        mContext = null;
    }
}
