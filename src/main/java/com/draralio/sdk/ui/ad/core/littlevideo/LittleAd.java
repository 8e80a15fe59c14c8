/*
 * Inserts ad placeholder entries into a list of little-video items at gaps set by each configured
 * ad's idx, and starts the ad requests for those entries. request resumes from the last ad already
 * placed and walks the configured slots in order, inserting copies until the next position would
 * reach the end of the list. Once as many ads have been inserted as there are slots, it either
 * cycles through the slots again or repeats a single common slot. requestAd keeps each
 * LittleAdItem it starts, so destroy can cancel them all.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;

import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 两个广告之间的间隔算第二个广告的index
 */
public class LittleAd {
    private static final String TAG = "LittleAd";


    /**
     * Every item started by requestAd, kept so destroy can tear each one down.
     */
    private List<LittleAdItem> mChildItems = new ArrayList<>();
    private final int mCountFirst = 4; //首次从后台拉取广告数量
    private final int mCountCommon = 4;//从后台拉取广告数量
    /**
     * Static, so shared by every LittleAd instance; getAdConfigEntity takes entries from it in
     * index order.
     */
    private static List<AdEntity> mRemainAdConfigList;
    private static List<AdEntity> mRequestAdList;
    private boolean isLoop = false;
    private AdListener mAdListener;
    private Activity mActivity;

    /**
     * The slot sequence, cached across calls while the caller passes a previous ad and reloaded
     * when it passes null.
     */
    private List<AdEntity> adEntities;
    private AdEntity commonEntity;
    /**
     * Counts inserted ads since the last fresh start; once it reaches the number of slots,
     * placement switches to loop or common mode.
     */
    private int count = 0; //已添加广告的数量

    /**
     * 向列表中插入广告条目
     *
     * @param adListener adListener
     * @param list 视频
     * @return 最后一个插入的广告
     */
    public AdEntity request(AdListener adListener, Activity activity, List list, int maxIdx, AdEntity adEntity) {
        this.mAdListener = adListener;
        this.mActivity = activity;

        // A null previous ad restarts placement: the cached config is dropped and reloaded here,
        // and count is reset below.
        if (null == adEntity) {
            adEntities = null;
        }

        if (adEntities == null) {
            adEntities = AdConfig.getInstance().getLittleVideoAd();// 多个广告的配置
        }
        commonEntity = AdConfig.getInstance().getLittleCommonAd();// 单个广告配置
        if (adEntities == null || adEntities.isEmpty()) {
            return null;
        }
        isLoop = AdConfig.getInstance().isLittleLoop();// 判断是否循环广告位
        if (list == null || list.isEmpty()) {
            return null;
        }

        int current = 0;//前一个广告在配置中的索引

        //已经有前一个广告位
        if (adEntity != null) {
            // Finds the slot that matches the previous ad's slot id; with no match current stays
            // 0.
            for (int i = 0; i < adEntities.size(); i++) {
                if (adEntity.getAdSlotId().equals(adEntities.get(i).getAdSlotId())) {
                    current = i;
                    break;
                }
            }
        } else {
            count = 0;//重置广告计数
            //倒序查找前一个广告位
            for (int i = list.size() - 1; i >= 0; i--) {
                Object item = list.get(i);
                if (item instanceof AdEntity) {
                    AdEntity entity = (AdEntity) item;
                    adEntity = entity;
                    for (int j = 0; j < adEntities.size(); j++) {
                        if (entity.getAdSlotId().equals(adEntities.get(j).getAdSlotId())) {
                            current = j;
                            break;
                        }
                    }
                    if (current > 0) {
                        break;
                    }
                }
            }
        }

        // When the list has no ad yet, the first slot starts at its idx and is pushed forward in
        // steps of idx+1 until it reaches maxIdx. For example idx 3 and maxIdx 8 give 3, 7, 11, so
        // the ad goes at 11 if the list holds at least 11 items.
        if (adEntity == null) {
            adEntity = adEntities.get(0);
            int order = adEntity.getIdx();
            for (; order < maxIdx; ) { //第一个广告可能在后面.
                order += adEntity.getIdx() + 1;
            }
            if (order > list.size()) {
                return null;
            }
            addNewAd(list, order, adEntity);
            // The position is stored on the config entity itself, which then serves as the anchor
            // for the loop below.
            adEntity.setPosition(order);
        }

        int nextConfigIndex = (current + 1) % adEntities.size();//下一个广告在配置中的索引

        //在没有广告位置可以添加 或者不需要添加时,退出循环;
        while (adEntity.getPosition() < list.size() && (adEntity.getIdx() > 0)) {
            AdEntity nextEntity;
            int order;
            // While fewer ads have been inserted than there are slots, the slots are used in turn.
            if (count < adEntities.size()) {
                nextEntity = adEntities.get(nextConfigIndex);
                // For example, an anchor at 11 and a next idx of 4 give 16; with maxIdx 20 that
                // moves by 5 to 21, and the ad is inserted only if 21 is below the list size.
                order = adEntity.getPosition() + nextEntity.getIdx() + 1;
                for (; order <= maxIdx; ) { //第一个广告可能在后面.
                    order += nextEntity.getIdx() + 1;
                }
                if (order >= list.size()) {
                    break;
                }
                addNewAd(list, order, nextEntity);
                nextEntity.setPosition(order);
                nextConfigIndex = (nextConfigIndex + 1) % adEntities.size();
            } else {
                if (isLoop) {
                    nextEntity = adEntities.get(nextConfigIndex);
                    // When the cycle wraps back to the first slot, that cached config entity's idx
                    // is overwritten with the configured loop idx.
                    if (nextConfigIndex == 0) {
                        nextEntity.setIdx(AdConfig.getInstance().getLittleIdx());
                    }
                    order = adEntity.getPosition() + nextEntity.getIdx() + 1;
                    for (; order <= maxIdx; ) { //第一个广告可能在后面.
                        order += nextEntity.getIdx() + 1;
                    }
                    if (order >= list.size()) {
                        break;
                    }
                    addNewAd(list, order, nextEntity);
                    nextEntity.setPosition(order);
                    nextConfigIndex = (nextConfigIndex + 1) % adEntities.size();
                } else {
                    // Without looping, the single common slot repeats at its own gap and the slot
                    // index does not advance; with no common slot, placement stops.
                    nextEntity = commonEntity;
                    if (nextEntity == null) {
                        break;
                    }
                    order = adEntity.getPosition() + nextEntity.getIdx() + 1;
                    for (; order <= maxIdx; ) { //第一个广告可能在后面.
                        order += nextEntity.getIdx() + 1;
                    }
                    if (order >= list.size()) {
                        break;
                    }
                    addNewAd(list, order, nextEntity);
                    nextEntity.setPosition(order);
                }
            }
            // The entity just placed becomes the anchor; for config entities this is the entity
            // holding the position set above, not the copy inserted into the list.
            adEntity = nextEntity;
        }
        // Returns the last anchor, which can be passed back as adEntity to continue placement once
        // more items are appended.
        return adEntity;
    }

    /**
     * 添加新广告到列表中
     */
    private void addNewAd(List list, int order, AdEntity adEntity) {
        if (order > list.size()) {
            return;
        }
        //广告数累加
        count++;
        // Every insertion is a fresh copy with index 0 and a new random request id, so the config
        // entities themselves never enter the list. Each insert shifts later items by one, which
        // the next order already accounts for because it is computed from this position.
        AdEntity newAdEntity = new AdEntity();
        newAdEntity.setAdSlotId(adEntity.getAdSlotId());
        newAdEntity.setIdx(adEntity.getIdx());
        newAdEntity.setIndex(0);
        newAdEntity.setIs_loop(adEntity.getIs_loop());
        newAdEntity.setSources(adEntity.getSources());
        newAdEntity.setAdPos(adEntity.getAdPos());
        newAdEntity.setReqId(UUID.randomUUID().toString());
        newAdEntity.setPosition(order);
        list.add(order, newAdEntity);
    }


    /**
     * Requests mCountFirst configs in app mode or when no leftovers remain. Otherwise it takes the
     * lowest-index leftovers: four when at least four remain, else just one.
     */
    private List<AdEntity> getAdConfigEntity(String slotId, boolean isApp) {
        List<AdEntity> configEntities;
        if (isApp) {
            configEntities = AdConfig.getInstance().requestLittleAd(slotId, isApp, mCountFirst);
        } else {
            if (mRemainAdConfigList != null && !mRemainAdConfigList.isEmpty()) {
                Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                    @Override
                    public int compare(AdEntity objectF, AdEntity objectS) {
                        // Sorts the leftovers in ascending order of index.
                        return objectF.getIndex() - objectS.getIndex();
                    }
                });
                int remainCount = mRemainAdConfigList.size();
                configEntities = new ArrayList<>();
                if (remainCount >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) {
                        configEntities.add(mRemainAdConfigList.remove(0));
                    }
                } else {
                    configEntities.add(mRemainAdConfigList.remove(0));
                }
            } else {
                configEntities = AdConfig.getInstance().requestLittleAd(slotId, isApp, mCountFirst);
            }
        }
        return configEntities;
    }

    /**
     * 遍历,请求广告
     */
    public void requestAd(AdEntity adEntity) {
        // Entries that are already loaded or still loading are skipped, so repeated calls for the
        // same entry start at most one request.
        if (adEntity == null || adEntity.isSuccess()) {
            return;
        }
        if (adEntity.isRequesting()) {
            //正在加载,return
            return;
        }
        // The flag is set before the request starts, so a call that arrives during loading returns
        // above.
        adEntity.setRequesting(true);
        LittleAdItem adItem = new LittleAdItem();
        adItem.request(mActivity, null, adEntity, mAdListener);
        mChildItems.add(adItem);
    }

    /**
     * Adds the entity unless an entry with the same index is already present.
     */
    private void addToList(AdEntity adEntity, List<AdEntity> mAdEntities) {
        boolean isHas = false;
        //避免重复添加
        for (AdEntity entity : mAdEntities) {
            if (entity.getIndex() == adEntity.getIndex()) {
                isHas = true;
            }
        }
        if (!isHas) {
            mAdEntities.add(adEntity);
        }
    }


    /**
     * Destroying each item sets its cancel flag, so its pending callbacks are dropped. The static
     * request list shared by all instances is cleared too.
     */
    public void destroy() {
        if (mChildItems != null) {
            for (LittleAdItem child : mChildItems) {
                child.destroy();
            }
        }

        if (mRequestAdList != null) {
            mRequestAdList.clear();
        }
    }

}
