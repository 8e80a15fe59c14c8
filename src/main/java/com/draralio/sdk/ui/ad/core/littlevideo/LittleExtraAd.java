/*
 * Places little-video feed ads into a caller's mixed item list by attaching each ad entity to a
 * MediaInfo item as its extra entity. request takes a batch from getAdConfigEntity, spaces each ad
 * from the previous ad in the list, and parks ads whose slot lies past the end in a static
 * leftover list for the next call. requestAd later loads one placed ad through a new
 * LittleTextAdItem.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.app.Activity;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <p>小视频各种信息流广告实现类
 */

public class LittleExtraAd {

    private static final String TAG = "LittleExtraAd";
    private AdListener mAdListener;
    private Activity mActivity;
    /**
     * Count asked of AdConfig on the remote path; mCountCommon is the batch size taken from
     * leftovers.
     */
    private final int mCountFirst = 4;
    private final int mCountCommon = 4;
    /**
     * Static, so leftovers outlive instances and pages; ads are appended when they don't fit and
     * taken from the front in getAdConfigEntity.
     */
    private static List<AdEntity> mRemainAdConfigList;

    public LittleExtraAd() {}

    /**
     * @param extraMediaInfos 只是做插入广告处理
     */
    public void request(final AdListener adListener, final Activity activity, String adPos,
                        final List extraMediaInfos, final boolean isFirst) {

        mAdListener = adListener;
        mActivity = activity;

        if (mRemainAdConfigList == null) {
            mRemainAdConfigList = new ArrayList<>();
        }

        List<AdEntity> adEntities = getAdConfigEntity(adPos, isFirst);

        if (adEntities == null) {
            return;
        }

        AdEntity lastAdEntity = null;

        // 找到最后一条广告
        for (int i = extraMediaInfos.size() - 1; i >= 0; i--) {
            Object object = extraMediaInfos.get(i);
            if (object instanceof MediaInfo) {
                MediaInfo mediaInfo = (MediaInfo) object;
                if (mediaInfo.getExtraEntity() instanceof AdEntity) {
                    lastAdEntity = (AdEntity) mediaInfo.getExtraEntity();
                    break;
                }
            }
        }

        Iterator<AdEntity> iterator = adEntities.iterator();

        while (iterator.hasNext()) {
            AdEntity adEntity = iterator.next();
            int currentIndex = adEntity.getIdx();
            // With no earlier ad, idx is an absolute slot; otherwise the ad goes idx+1 items past
            // the previous ad, e.g. previous at 2 and idx 3 gives slot 6.
            if (lastAdEntity == null) {
                adEntity.setPosition(currentIndex);
                currentIndex = insert(adEntity, extraMediaInfos);
                // Slot past the end: keep the ad for the next call and drop it from this batch.
                if (currentIndex < 0) {
                    mRemainAdConfigList.add(adEntity);
                    iterator.remove();
                    continue;
                } else {
                    adEntity.setPosition(currentIndex);
                }
            } else {
                adEntity.setPosition(lastAdEntity.getPosition() + currentIndex + 1);
                currentIndex = insert(adEntity, extraMediaInfos);
                if (currentIndex < 0) {
                    mRemainAdConfigList.add(adEntity);
                    iterator.remove();
                    continue;
                } else {
                    adEntity.setPosition(currentIndex);
                }
            }
            // The next ad's offset is measured from this ad's final position, after any shift in
            // insert.
            lastAdEntity = adEntity;
        }
    }

    /**
     * Moves the ad forward past non-MediaInfo items until one takes it; returns that index, or -1
     * once it runs off the end.
     */
    private int insert(AdEntity adEntity, List extraMediaInfos) {

        int adPosition = adEntity.getPosition();

        if (adPosition >= extraMediaInfos.size()) {
            return -1;
        }

        Object object = extraMediaInfos.get(adPosition);

        if (object instanceof MediaInfo) {
            ((MediaInfo) object).setExtraEntity(adEntity);
            return adEntity.getPosition();
        } else {
            adEntity.setPosition(adEntity.getPosition() + 1);
            return insert(adEntity, extraMediaInfos);
        }
    }

    private List<AdEntity> getAdConfigEntity(String adPos, boolean isFirst) {

        List<AdEntity> result;

        if (!isFirst) {
            // Leftovers are served in ascending getIndex order.
            Collections.sort(mRemainAdConfigList, new Comparator<AdEntity>() {
                @Override
                public int compare(AdEntity o1, AdEntity o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });

            // 取本地取配置
            if (mRemainAdConfigList != null && !mRemainAdConfigList.isEmpty()) {
                int size = mRemainAdConfigList.size();

                result = new ArrayList<>();

                // 默认每次返回4条数据
                if (size >= mCountCommon) {
                    for (int i = 0; i < mCountCommon; i++) {
                        AdEntity adEntity = mRemainAdConfigList.remove(0);
                        result.add(adEntity);
                    }
                } else {
                    AdEntity adEntity = mRemainAdConfigList.remove(0);
                    result.add(adEntity);
                }

                return result;
            }
        }

        // Reached on the first page, or when no leftovers remain.
        result = AdConfig.getInstance().requestLittleTextAd(adPos, isFirst, mCountFirst);

        return result;
    }

    /**
     * Skips null, loaded and in-flight entities, so repeated calls start at most one load per ad.
     */
    public void requestAd(AdEntity adEntity) {
        if (adEntity == null) {
            return;
        }

        if (adEntity.isSuccess()) {
            return;
        }

        if (adEntity.isRequesting()) {
            return;
        }

        adEntity.setRequesting(true);

        LittleTextAdItem littleTextAdItem = new LittleTextAdItem();
        littleTextAdItem.request(mActivity, null, adEntity, mAdListener);
    }

    public void destroy() {
    }

    /**
     * Adds the entity unless one with the same getIndex is already present.
     */
    private void addToList(AdEntity adEntity, List<AdEntity> adEntityList) {
        boolean isExists = false;

        for (AdEntity item : adEntityList) {
            if (item.getIndex() == adEntity.getIndex()) {
                isExists = true;
            }
        }

        if (!isExists) {
            adEntityList.add(adEntity);
        }
    }

}
