/*
 * Loads a carousel banner by sending one independent item request per configured entry and
 * rebuilding the pager each time one of them loads. request stores the activity weakly, along with
 * the container and the caller's listener. It then asks AdConfig for the "banner" entries and
 * starts a PlayerBannerItemAd for each one. Each success appends the loaded entity, re-sorts by
 * index and replaces the container's children with a new BannerAdViewPagerView over every entity
 * loaded so far. destroy tears down every item request and the current pager.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class PlayerBannerAd extends AbsAd {

    private String TAG = PlayerBannerAd.class.getSimpleName();
    private WeakReference<Activity> mWeakActivity;
    private ViewGroup mAdRootView;
    private AdListener mAdListener;

    /**
     * Holds only entities whose item request succeeded, sorted by getIndex so the carousel order
     * does not depend on which answer arrives first; it is recreated on every request.
     */
    public List<AdEntity> mAdEntityList; //使用轮播，必须保证该顺序无变化

    private  BannerAdViewPagerView mAbsView;

    @Override
    public void request(Activity activity, ViewGroup bannerRootView, AdListener adListener) {
        this.mWeakActivity = new WeakReference<>(activity);
        this.mAdRootView = bannerRootView;
        this.mAdListener = adListener;
        request();
    }

    /**
     * 发送多个请求：当某一item请求失败后，不影响其它item的请求和刷新
     */
    private List<PlayerBannerItemAd> bannerItemAds;
    private void request() {
        // Without a live activity nothing is started, so no listener call happens either.
        if(null == mWeakActivity || null == mWeakActivity.get()) return;
        if(null == mAdRootView) {
            FSLogcat.e(TAG,"banner\'s container is empty");
            return;
        }

        bannerItemAds = new ArrayList<>();
        mAdEntityList = new ArrayList<>();

        Activity activity = mWeakActivity.get();
        List<AdEntity> list = AdConfig.getInstance().requestAd("banner");
        if(null == list || list.isEmpty()) return;

        for (AdEntity entity : list) {
            // A missing request id is filled with a random UUID, so every entry carries a request
            // id before its item request starts.
            if (TextUtils.isEmpty(entity.getReqId())) {
                entity.setReqId(UUID.randomUUID().toString());
            }

            PlayerBannerItemAd bannerItemAd = new PlayerBannerItemAd();

            // Only onSuccess is overridden, so a failing item adds nothing to the list while the
            // other items keep loading and refreshing the pager.
            bannerItemAd.request(activity, entity, mAdRootView, new AdListenerAdapter(){
                @Override
                public void onSuccess(AdEntity loadedEntity) {
                    super.onSuccess(loadedEntity);

                    mAdEntityList.add(loadedEntity);

                    updateViews(loadedEntity);
                }
            });
            bannerItemAds.add(bannerItemAd);
        }
    }

    private void updateViews(AdEntity loadedEntity) {

        //按顺序排列
        Collections.sort(mAdEntityList, new Comparator<AdEntity>() {
            @Override
            public int compare(AdEntity o1, AdEntity o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });

        if(null != mAdListener) mAdListener.onSuccess(loadedEntity);

        loadedEntity.onExpose(mAdRootView);

        // Old children, including the previous pager, are cleared so the new pager built below
        // does not stack on top of them.
        mAdRootView.removeAllViews();

        mAbsView = new BannerAdViewPagerView(this);
        mAbsView.create(mAdRootView, mAdEntityList, mAdListener);
    }

    @Override
    public void destroy() {
        if(null != bannerItemAds) {
            for (PlayerBannerItemAd ad : bannerItemAds) ad.destroy();
        }
        // The pager is destroyed after the item requests, whose cancel flags keep late answers
        // from rebuilding it.
        if(null != mAbsView) mAbsView.destroy();
    }

    @Override
    public void show(ViewGroup parent, AdListener adListener) {

    }
}
