/*
 * Inserts relate ads into a caller's mixed list of feed items and holds back ads whose slots fall
 * past the list's end for later pages. request() takes four configured entities from AdConfig on a
 * new list, or otherwise up to two leftovers (or two fresh ones), and places each at an offset
 * counted from the previous ad. requestAd() loads one entity through a RelateAdItem, and successes
 * are recorded in mRequestAdList, which checkAdd() later walks to put loaded ads into the list.
 * Both entity lists are static, so all RelateAd instances share them; destroy() empties only the
 * loaded list.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.app.Activity;

import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RelateAd {
    private static final String TAG = RelateAd.class.getSimpleName();
    /**
     * mRemainAdConfigList holds entities that did not fit into the list yet; mRequestAdList holds
     * loaded entities, kept unique by index, for checkAdd.
     */
    private static List<AdEntity> mRemainAdConfigList, mRequestAdList;
    private final int mCountFirst = 4;
    private final int mCountCommon = 2;
    private Activity mActivity;
    private AdListener mAdListener;
    private List<RelateAdItem> mChildItems;

    public void request(AdListener pAdListener, Activity pActivity, String adPos, List list, boolean isNew) {
        // An empty or null list returns before the activity and listener are stored.
        if (list == null || list.isEmpty()) {
            return;
        }
        this.mActivity = pActivity;
        this.mAdListener = pAdListener;
        if (mChildItems == null) {
            mChildItems = new ArrayList<>();
        }

        if (mRemainAdConfigList == null) {
            mRemainAdConfigList = new ArrayList<>();
        }

        if (mRequestAdList == null) {
            mRequestAdList = new ArrayList<>();
        }

        // A new list resets both shared lists before entities are chosen.
        if (isNew) {
            mRequestAdList.clear();
            mRemainAdConfigList.clear();
        }

        List<AdEntity> adConfigEntity = getAdConfigEntity(adPos, isNew);
        if (adConfigEntity == null) {
            return;
        }

        // After this loop, lastAd holds the last AdEntity already in the list, or null.
        AdEntity lastAd = null;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof AdEntity) {
                lastAd = (AdEntity) o;
            }
        }
        Iterator<AdEntity> configIterator = adConfigEntity.iterator();
        // Each idx is a gap after the previous ad: with 10 items and idx values 3 and 4, the first
        // goes to 3 (size becomes 11) and the second to 3 + 4 + 1 = 8.
        AdEntity beforeAd = lastAd;
        while (configIterator.hasNext()) {
            AdEntity entity = configIterator.next();
            int idx = entity.getIdx();

            if (beforeAd == null) {
                // first ad
                entity.setPosition(idx);
                // The first ad may be appended when idx equals the size, while later ads need
                // position below the size.
                if (idx > list.size()) {
                    mRemainAdConfigList.add(entity);
                    // Because of continue, beforeAd stays null, so the next entity is again placed
                    // by its own idx.
                    configIterator.remove();
                    continue;
                } else {
                    list.add(idx, entity);
                }
            } else {
                int position = beforeAd.getPosition() + idx + 1;
                entity.setPosition(position);
                if (position < list.size()) {
                    list.add(position, entity);
                } else {
                    mRemainAdConfigList.add(entity);
                    // With no continue here, beforeAd becomes this deferred entity, so each later
                    // entity gets a still larger position and is deferred as well.
                    configIterator.remove();
                }
            }
            beforeAd = entity;

        }
    }

    /**
     * For a new list asks AdConfig for mCountFirst entities; otherwise takes leftovers in index
     * order and asks AdConfig for mCountCommon only when none remain.
     */
    private List<AdEntity> getAdConfigEntity(final String pAdPos, boolean pIsNew) {
        List<AdEntity> configAdList;
        int count;
        if (pIsNew) {
            configAdList = AdConfig.getInstance().requestRelateAd(pAdPos, pIsNew, mCountFirst);
        } else {
            // Sorting by index makes the lowest-indexed leftovers go first.
            Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                @Override
                public int compare(AdEntity o1, AdEntity o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });
            if (mRemainAdConfigList != null && !mRemainAdConfigList.isEmpty()) {
                configAdList = new ArrayList<>();
                count = mRemainAdConfigList.size();
                // With three leftovers two are taken and one stays; with one leftover it is taken
                // alone.
                if (count >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) {
                        configAdList.add(mRemainAdConfigList.remove(0));
                    }
                } else {
                    configAdList.add(mRemainAdConfigList.remove(0));
                }
            } else {
                configAdList = AdConfig.getInstance().requestRelateAd(pAdPos, pIsNew, mCountCommon);
            }
        }

        return configAdList;

    }

    /**
     * Starts a RelateAdItem per entity, records each entity in mRequestAdList and keeps the item
     * so destroy() can cancel it.
     */
    private void requestNewAds(Activity activity, List<AdEntity> configAdList, AdListener adListener) {
        if (configAdList == null || configAdList.isEmpty()) {
            return;
        }
        if (adListener == null) {
            return;
        }

        for (AdEntity adEntity : configAdList) {
            RelateAdItem adItem = new RelateAdItem();
            adItem.request(activity, null, adEntity, adListener);
            addToList(adEntity, mRequestAdList);
            mChildItems.add(adItem);
        }
    }

    //单条广告
    public void requestAd(AdEntity entity) {
        // Entities already loaded or with a request in flight are skipped, so each entity is
        // requested once at a time.
        if (entity.isSuccess()) {
            return;
        }

        if (entity.isRequesting()) {
            return;
        }
        entity.setRequesting(true);
        RelateAdItem adItem = new RelateAdItem();
        // Loaded ads are kept for checkAdd, then handed on.
        adItem.request(mActivity, null, entity, new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity adEntity) {
                addToList(adEntity, mRequestAdList);
                if (mAdListener != null) {
                    mAdListener.onSuccess(adEntity);
                }
            }

            @Override
            public void onNoAD(String msg) {
                if (mAdListener != null) {
                    mAdListener.onNoAD(msg);
                }
            }
        });
        mChildItems.add(adItem);
    }

    /**
     * Duplicates are judged by getIndex, not identity: a second entity with index 7 is not added
     * if one is present.
     */
    private void addToList(AdEntity adEntity, List<AdEntity> adEntities) {
        boolean exists = false;
        for (AdEntity entity : adEntities) {
            if (entity.getIndex() == adEntity.getIndex()) {
                exists = true;
            }
        }
        if (!exists) {
            adEntities.add(adEntity);
        }
    }

    /**
     * Cancels every child item and clears the loaded list; leftovers and the item list are kept.
     */
    public void destroy() {
        if (mChildItems != null) {
            for (RelateAdItem item : mChildItems) {
                item.destroy();
            }
        }
        if (mRequestAdList != null) {
            mRequestAdList.clear();
        }
    }

    //填充广告，position加1
    public synchronized int checkAdd(List list) {
        // Returns the last position where an ad was inserted, or -1 if none was.
        if (list == null || list.isEmpty() || mRequestAdList == null) {
            return -1;
        }
        int result = -1, pos = 0;
        for (AdEntity entity : mRequestAdList) {
            // Positions add up: with loaded idx values 2 and 3, the first lands at 2 and pos moves
            // to 3, then the second lands at 3 + 3 = 6.
            pos += entity.getIdx();
            if (pos < 0 || pos >= list.size()) {
                // 数量不足
                addToList(entity, mRemainAdConfigList);
            } else {
                // A slot that already holds an ad is stepped over, and this entity is not inserted
                // in this call.
                if (list.get(pos) instanceof AdEntity) {
                    pos++;
                    continue;
                }
                if (entity.isSuccess()) {
                    list.add(pos, entity);
                    result = pos;
                    pos++;
                }
            }
        }
        return result;
    }


    public interface OnRequestListener {
        void onSuccess(List<AdEntity> entity, int position);

        List getRawList();
    }

}
