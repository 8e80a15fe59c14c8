/*
 * Inserts feed ad entities into a content list at configured gaps and starts their loads on
 * demand. request takes the next batch of configs, either fresh from AdConfig or from the remain
 * list of configs that did not fit last time. It inserts each one into sources at a position
 * derived from its idx and the previous ad's position. requestAd later starts a FeedAdItem for one
 * entity, show hands a loaded entity's view to a container, and destroy stops every item started.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FeedAd {

    private Activity mActivity;
    private AdListener mAdListener;

    private List<FeedAdItem> mFeedItems;

    private final int mCountFirst = 4;
    private final int mCountCommon = 4;

    private List<AdEntity> mRemainAdConfigList;

    private static final String TAG = "FeedAd";

    public void requestAd(final AdEntity entity) {
        // Entities already loaded or loading are skipped, so repeated calls for the same row start
        // at most one request.
        if(entity.isSuccess()) return;
        if(entity.isRequesting()) return;
        //发送广告请求
        entity.setRequesting(true);
        FeedAdItem feedAdItem = new FeedAdItem();
        feedAdItem.request(mActivity, null, entity, mAdListener);
        // Items are kept so that destroy can reach them.
        mFeedItems.add(feedAdItem);
    }

    public void request(AdListener adListener, Activity activity, String slot, List sources, boolean updateList) {
        if (null == sources || sources.isEmpty()) return;
        this.mAdListener = adListener;
        this.mActivity = activity;

        if (mFeedItems == null) mFeedItems = new ArrayList<>();

        if (mRemainAdConfigList == null) {
            mRemainAdConfigList = new ArrayList<>();
        }

        List<AdEntity> adConfigList = getAdConfigEntity(slot, updateList);
        if(null == adConfigList) return;

        // 布局倒序 找最后一个广告配置
        Object data;
        AdEntity preConfigEntity = null;
        // The search runs from the end, so the last ad already in the list becomes the anchor for
        // the new batch.
        for (int i = sources.size() - 1; i >= 0; i--) {
            data = sources.get(i);
            if (data instanceof AdEntity) {
                preConfigEntity = (AdEntity) data;
                break;
            }
        }

        // 循环广告信息，配置超出界限放到remain里
        for (Iterator<AdEntity> it = adConfigList.iterator(); it.hasNext();){
            AdEntity configEntity = it.next();

            // An idx of zero or less ends the whole method, so that config and any later ones are
            // neither inserted nor moved to the remain list.
            if (configEntity.getIdx() <= 0) return;

            int index = configEntity.getIdx();
            if (null == preConfigEntity) {
                // Example: with no ad yet, idx 3 and 10 rows, the config goes in at index 3 with
                // position 3; an idx equal to the size appends it at the end.
                configEntity.setPosition(index); //第一个广告
                if (index <= sources.size()) {
                    sources.add(index, configEntity);
                    configEntity.setSuccess(false);
                    configEntity.setRequesting(false);
                } else {
                    // Configs that do not fit move to the remain list and are removed from the
                    // batch, so a later request can place them.
                    mRemainAdConfigList.add(configEntity); //超出界限放到剩余广告列表
                    it.remove();
                    continue;
                }

            } else {
                // Later ads are spaced from the previous ad: idx 4 after an ad at position 3 gives
                // 4 + 3 + 1 = 8, and it is inserted only while 8 is below the current size.
                int position = index + preConfigEntity.getPosition() + 1;
                configEntity.setPosition(position); //其它广告
                if (position < sources.size()) {
                    configEntity.setSuccess(false);
                    configEntity.setRequesting(false);
                    sources.add(position, configEntity);
                } else { //超出界限，放到剩余广告
                    mRemainAdConfigList.add(configEntity);
                    it.remove();
                }
            }

            // Only placed configs become the next anchor, since the unplaced ones skip past this
            // line.
            preConfigEntity = configEntity;
        }
    }

    /**
     * 获取配置广告
     */
    private List<AdEntity> getAdConfigEntity(String slot, boolean updateList) {
        List<AdEntity> list = null;
        // A refresh drops the leftovers and asks AdConfig for mCountFirst (4) new configs.
        if (updateList) { //更新广告列表 以刷新优先 不按index排序
            mRemainAdConfigList.clear();
            list = AdConfig.getInstance().requestFeedAd(slot, updateList, mCountFirst);

        } else { //按index排序
            Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                @Override
                public int compare(AdEntity o1, AdEntity o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });

            if (null == mRemainAdConfigList || mRemainAdConfigList.isEmpty()) { //已无新的广告
                // With no leftovers, mCountCommon (4) new configs are requested.
                list = AdConfig.getInstance().requestFeedAd(slot, updateList, mCountCommon);

            } else {
                int remainSize = mRemainAdConfigList.size();
                list = new ArrayList<>();
                // Four leftovers are taken from the front when at least four remain; otherwise
                // only one is taken, so 3 leftovers give a batch of 1 and keep 2.
                if (remainSize >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) { //首条要删除
                        list.add(mRemainAdConfigList.remove(0));
                    }
                } else {
                    list.add(mRemainAdConfigList.remove(0));
                }
            }
        }

        return list;
    }


    public void destroy(){
        //销毁广告
        if(null != mFeedItems) {
            for(FeedAdItem item : mFeedItems) {
                item.destroy();
            }
        }
    }

    public void show(ViewGroup parent, AdEntity adEntity) {
        if(null != adEntity && null != adEntity.getAdView()) {
            // An entity without a view is ignored, and the stored listener from the last request
            // is passed along.
            adEntity.getAdView().show(parent, mAdListener);
        }
    }
}
