/*
 * Drives a vertical short-video feed by keeping one mixed list of MediaInfo videos and AdEntity
 * ads that the view renders through getList. Pages come from LittleVideoModel into a handler that
 * reads an integer type from ExtraInfo: 0 appends new videos, 1 replaces the list, and 2 rebuilds
 * it from the list given to setList. After each merge it requests feed and text ads, and their
 * listener inserts, replaces or attaches each ad at the ad's own position in the list. When
 * pageFrom equals the cp detail page, loading goes to creator data and no ads are requested.
 */
package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.draralio.sdk.common.util.MemoryCache;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleAd;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleExtraAd;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;

public class LittleVideoPresenter implements LittleVideoContract.Presenter{
    private static final String TAG = LittleVideoPresenter.class.getSimpleName();

    private LittleVideoContract.View mView;
    private LittleVideoModel mLittleModel;
    /**
     * Holds both MediaInfo and AdEntity items, so ad positions index straight into it and every
     * insert or replace must be reported to the view.
     */
    private List mList;
    private Activity mActivity;
    private LittleAd mLittleAd;
    private LittleExtraAd mLittleExtra;
    /**
     * Return value of the previous LittleAd request, passed back into the next one and cleared
     * when loadData runs with from true.
     */
    private AdEntity lastAd;
    private AdListener mAdListener;
    /**
     * Empty by default; while empty, a replacing page auto-plays, and when it equals
     * CpDetailActivity.FROM_PAGE, loading uses creator data and ads are skipped.
     */
    private String pageFrom = "";
    private String cpId = "";
    /**
     * List given by setList, used as the starting content for type 2 pages and for refreshes on
     * the cp detail page.
     */
    private ArrayList mOldList;

    public LittleVideoPresenter(Activity activity, LittleVideoContract.View view) {
        this.mActivity = activity;
        this.mView = view;
        mList = new ArrayList();
        mLittleModel = new LittleVideoModel();
        mLittleAd = new LittleAd();

        // Must run after mLittleModel is created, since it registers the page handler on that
        // model.
        initListener();
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setPageFrom(String from) {
        this.pageFrom = from;
    }

    public String getPageFrom() {
        return this.pageFrom;
    }

    public void setNowPage(int page) {
        // Writes the model's page counter directly, so the next query continues from this page.
        mLittleModel.pg = page;
    }

    public void likeVideo(MediaInfo mediaInfo, int pos, LittleVideoModel.LikeCallBack callBack) {
        if (LittleVideoConfig.getInstance().getLikeCallback() != null) {
            // The external callback gets true when the video is not yet liked, meaning this call
            // is a like.
            LittleVideoConfig.getInstance().getLikeCallback().onLike(mediaInfo.getVideo_id(), mediaInfo.getIsLike() == 0);
        }
        // Without login the like is only toggled locally: isLike 0 with like_num 5 becomes 1 and
        // 6, and the callback fires at once with no request.
        if (!YLUser.getInstance().isLogin()) {
            if (mediaInfo.getIsLike() == 0) {
                mediaInfo.setIsLike(1);
                mediaInfo.setLike_num(mediaInfo.getLike_num() + 1);
            } else {
                mediaInfo.setIsLike(0);
                mediaInfo.setLike_num(mediaInfo.getLike_num() - 1);
            }
            if (callBack != null) {
                callBack.likeCallBack(pos, mediaInfo);
            }
            return;
        }
        // The status before the change is passed so the model knows whether to like or unlike.
        int oldLikeStatus = mediaInfo.getIsLike();
        mLittleModel.likeVideo(mediaInfo, oldLikeStatus, pos, callBack);
    }

    public void checkLike(MediaInfo mediaInfo, int pos, LittleVideoModel.LikeCallBack callBack) {
        if (YLUser.getInstance().isLogin()) {
            mLittleModel.checkLike(pos, mediaInfo, callBack);
            mLittleModel.checkFollow(pos, mediaInfo, callBack);
        } else {
            // Without login, like state comes only from MemoryCache; uncached videos get no like
            // callback.
            if (MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()) != null) {
                mediaInfo.setIsLike(MemoryCache.getInstance().getMediaInfo(mediaInfo.getVideo_id()).getIsLike());
                callBack.likeCallBack(pos, mediaInfo);
            }
        }
        // Comments are fetched whether or not the user is logged in.
        mLittleModel.getComment(pos, mediaInfo, callBack);
    }


    private void initListener() {
        mLittleModel.setPageListDataHandler(new PagedListDataModel.PagedListDataHandler<MediaInfo>() {
            @Override
            public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extra) {
                // A page without its type marker shows the no-network state and leaves the list
                // untouched.
                if (extra == null || extra.getExtraData() == null) {
                    mView.showError(LoadingView.Type.NONET);
                    return;
                }
                mView.showError(LoadingView.Type.DISMISS);

                int oldSize = 0;
                if (extra != null && extra.getExtraData() != null) {
                    int type = (int) extra.getExtraData();
                    switch (type) {
                        case 0 :
                            // Appends only videos not already present by equals: with A and B
                            // listed and a page of B and C, only C is added.
                            oldSize = mList.size();
                            List<MediaInfo> networkData = listPageInfo.getDataPageList();
                            List<MediaInfo> insertData = new ArrayList<>();
                            for (Object item : networkData) {
                                if (item instanceof MediaInfo && !mList.contains(item)) {
                                    insertData.add((MediaInfo) item);
                                } else {
                                    Log.e(TAG, "extra..");
                                }
                            }
                            mList.addAll(insertData);
                            // False tells the text-ad loader this is an append, not a fresh list.
                            requestFeedAd(false);
                            mView.notifyDataChanged();
                            break;
                        case 1 :
                            // Ads are destroyed before the clear so the dropped entries release
                            // their resources.
                            for (Object entity: mList) {
                                if (entity != null && entity instanceof AdEntity)
                                    ((AdEntity)entity).destroy();
                            }
                            mList.clear();
                            mList.addAll(listPageInfo.getDataPageList());
                            requestFeedAd(true);
                            mView.notifyDataChanged();
                            if (TextUtils.isEmpty(pageFrom))
                                playVideo(0);
                            break;
                        case 2 :
                            for (Object entity: mList) {
                                if (entity != null && entity instanceof AdEntity)
                                    ((AdEntity)entity).destroy();
                            }
                            mList.clear();
                            // Rebuilds from the given list first, then adds the page's new videos
                            // behind it.
                            if (mOldList != null) {
                                mList.addAll(mOldList);
                            }
                            // As for a next page, videos already handed in are not added twice.
                            for (MediaInfo info : listPageInfo.getDataPageList()) {
                                if (!mList.contains(info)) mList.add(info);
                            }
                            requestFeedAd(true);
                            mView.notifyDataChanged();
                            if (TextUtils.isEmpty(pageFrom))
                                playVideo(mView.getCurrentPosition());
                    }
                }


            }
        });

        mAdListener = new AdListenerAdapter() {
            @Override
            public void onNoAD(String msg, AdEntity entity) {
                super.onNoAD(msg, entity);
                mView.onNoAD(entity);
            }

            @Override
            public void onSuccess(AdEntity adEntity) {
                super.onSuccess(adEntity);
                // An ad may sit at most one slot past the last item; a larger position is dropped.
                if (adEntity.getPosition() > mList.size()) {
                    return;
                }
                int localPosition = adEntity.getPosition();
                if (adEntity.getAdSource() != null) {
                    String style = adEntity.getAdSource().getStyle();
                    //这些样式挂在视频条目上，不单独插入列表
                    if ("8".equals(style) ||
                            "9".equals(style) ||
                            "10".equals(style)) {
                        // These attached styles need an existing video at that index; a position
                        // equal to the size is ignored for them.
                        if (adEntity.getPosition() < mList.size()) {
                            Object item = mList.get(localPosition);
                            if (item instanceof MediaInfo) {
                                MediaInfo info =  (MediaInfo) item;
                                info.setExtraEntity(adEntity);
                                mView.notifyDataChanged();
                            }
                        }

                        return;
                    }
                }


                // A position equal to the size appends: with 10 items and position 10 the ad goes
                // to index 10 and the view is told of that insert.
                if (adEntity.getPosition() == mList.size()) {
                    mList.add(localPosition, adEntity);
                    mView.notifyItemInsert(localPosition);
                } else {
                    //只替换列表中已有的广告位
                    Object object = mList.get(localPosition);
                    // If the slot holds a video, the ad is not used.
                    if (object instanceof AdEntity) {
                        mList.set(localPosition, adEntity);
                        mView.notifyItemChange(localPosition);
                    }
                }
            }

            @Override
            public void onAdClicked(AdEntity adEntity, View view) {
                super.onAdClicked(adEntity, view);
            }
        };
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
    public void playVideo(int position) {
        mView.play(position, false);
    }

    @Override
    public void setList(ArrayList list) {
        this.mOldList = list;
    }

    @Override
    public void preload(int position) {
        if (position >= getList().size()) return;
        Object object = getList().get(position);
        if (!(object instanceof MediaInfo)) return;
    }

    @Override
    public void onDestroy() {
        // Both loaders are released; mLittleExtra exists only once a feed or text ad request has
        // run.
        if (mLittleAd != null) {
            this.mLittleAd.destroy();
        }
        if (mLittleExtra != null) {
            this.mLittleExtra.destroy();
        }
    }

    @Override
    public boolean hasMoreData() {
        // Relies on the model's page info from the last load.
        return mLittleModel.getListPageInfo().hasMore();
    }

    @Override
    public void loadData(boolean isRefresh, boolean from) {
        // Creator-data loading: a refresh resets the list to the given list before the request,
        // and the return keeps the normal query from also running.
        if (pageFrom.equals(CpDetailActivity.FROM_PAGE)) {
            if (isRefresh) {
                getList().clear();
                if (mOldList != null) {
                    getList().addAll(mOldList);
                }
            }
            mView.notifyDataChanged();
            // isRefresh is passed for both of the model's flags.
            mLittleModel.getCpData(cpId, isRefresh, isRefresh);
            return;
        }

        // Resetting lastAd makes the next ad request start without a previous ad.
        if (from) {
            lastAd = null;
        }
        mLittleModel.query(isRefresh, from);
    }

    @Override
    public void requestFeedAd(boolean insert) {
        // This view type never gets ads.
        if (mView instanceof KSLittleVideoFragment) {
            return;
        }
        //cp详情页面，不请求广告
        if (pageFrom.equals(CpDetailActivity.FROM_PAGE)) return;
        //信息流广告逻辑
        if (mLittleAd == null) {
            mLittleAd = new LittleAd();
        }
        // The current play position and previous ad are passed so the loader can place the next ad
        // relative to them.
        lastAd = mLittleAd.request(mAdListener, mActivity, getList(), mView.getCurrentPosition(), lastAd);

        //文字广告逻辑
        if (mLittleExtra == null) {
            mLittleExtra = new LittleExtraAd();
        }
        // The insert flag is true after a replacing page and false after an append.
        mLittleExtra.request(mAdListener, mActivity, "little_text", getList(), insert);
    }

    @Override
    public void requestFeedAd(AdEntity entity) {
        // Created lazily because onDestroy or a feed request path may have left it unset.
        if (mLittleAd == null) {
            mLittleAd = new LittleAd();
        }

        // Requests a single ad for an existing entity, unlike the list-wide request above.
        mLittleAd.requestAd(entity);
    }

    @Override
    public void requestTextAd(AdEntity adEntity) {
        if (mLittleExtra == null) {
            mLittleExtra = new LittleExtraAd();
        }
        mLittleExtra.requestAd(adEntity);
    }

    @Override
    public List getList() {
        // Recreated lazily so callers never get null.
        if (mList == null) {
            this.mList = new ArrayList();
        }
        return mList;
    }

    public void followClick(MediaInfo info, int pos) {
        // Skips videos with no provider or an empty provider id, so the model always gets a usable
        // id.
        if (info.getProvider() == null || TextUtils.isEmpty(info.getProvider().getId())) return;
        mLittleModel.follow(info.getProvider(), pos);
    }
}
