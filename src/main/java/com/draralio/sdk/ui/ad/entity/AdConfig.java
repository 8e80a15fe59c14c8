/*
 * Holds the app-wide ad configuration in a lazily created singleton. It reads an MTAdConfig,
 * either from a saved preference string or from the network, and turns it into slot configs per
 * position, then gives callers fresh AdEntity copies for feed, little-video, little-text, relate
 * or other ads. createAdConfig first splits each page's ad_bottom JSON into source lists per slot,
 * then routes the page by its position to a create method, and each of those attaches the sources
 * to its entities. The request methods keep, per channel, the last entity handed out, so the next
 * call continues from the following index. The built config is saved to preferences and later read
 * by removeToLast to reorder sources.
 */
package com.draralio.sdk.ui.ad.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.net.AdSubscriber;
import com.draralio.sdk.ui.ad.entity.mt.MTAdConfig;
import com.draralio.sdk.ui.ad.request.mt.MTAdRequestImpl;
import com.draralio.sdk.ui.configs.FeedConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

public class AdConfig {

    private static final String TAG = "AdConfig";

    /**
     * Created on first getInstance call and never replaced.
     */
    private static AdConfig mInstance;

    /**
     * Set only when a page with position feed_vertical is built; until then requestLittleAd,
     * getLittleVideoAd and getLittleCommonAd return null.
     */
    private AdSlotConfig mLittleAdConfig; //小视频配置

    private AdSlotConfig mLittleTextAdConfig; //小视频卡片配置

    private AdSlotConfig mRelateAdConfig; // 相关推荐配置

    /**
     * Starts at zero, so the first request always passes the 20-second check; onError resets it to
     * zero so the next call is not throttled.
     */
    private long mLastRequestMills; // 上次请求时间

    /**
     * Created lazily in createOther and keyed by page position; while it is null, requestAd
     * returns null instead of an empty list.
     */
    private Map<String, List<AdEntity>> mCommonAdSlotMap; //映射广告位配置

    /**
     * Overwritten with feed_play every time a config is built past the null checks.
     */
    private int netPlayStyle = 1; //信息流播放策略(feed_play)

    private AdConfig() {
    }

    public int getNetPlayStyle() {
        return netPlayStyle;
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AdConfig getInstance() {
        if (mInstance == null) {
            synchronized (AdConfig.class) {
                if (mInstance == null) {
                    mInstance = new AdConfig();
                }
            }
        }
        return mInstance;
    }

    //请求广告配置
    public void requestAdConfig() {
        // Requests closer than 20 000 ms to the last one are dropped; requestAdConfig and
        // refreshAdConfig share this timestamp, so either one blocks the other.
        if ((System.currentTimeMillis() - mLastRequestMills) < 20 * 1000) {
            return;
        }
        mLastRequestMills = System.currentTimeMillis();
        // Runs synchronously before the network call, so a saved config is built and usable while
        // the fetch is still pending.
        getPreferenceConfig();

        //进行网络请求
        new MTAdRequestImpl().requestAdConfig(new AdSubscriber<MTAdConfig>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Clearing the timestamp lets a failed fetch be retried at once rather than after
                // 20 seconds.
                mLastRequestMills = 0;
            }

            @Override
            public void onNext(MTAdConfig mtAdConfig) {
                super.onNext(mtAdConfig);
                // createAdConfig skips the rebuild when the result serializes to the same JSON as
                // the saved copy and a build has already succeeded.
                createAdConfig(mtAdConfig);
            }
        });
    }

    //刷新广告配置
    public void refreshAdConfig() {
        if ((System.currentTimeMillis() - mLastRequestMills) < 20 * 1000) {
            return;
        }
        // Unlike requestAdConfig, this does not load the saved preference config first and relies
        // only on the network result.
        mLastRequestMills = System.currentTimeMillis();

        //进行网络请求
        new MTAdRequestImpl().requestAdConfig(new AdSubscriber<MTAdConfig>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mLastRequestMills = 0;
            }

            @Override
            public void onNext(MTAdConfig mtAdConfig) {
                super.onNext(mtAdConfig);
                createAdConfig(mtAdConfig);
            }
        });
    }

    /**
     * 获取不同页面下，某个渠道的权重
     */
    public Map<String, Integer> adWeightConfig = new HashMap<>();
    /**
     * The int is turned into its decimal string to match the JSON keys, so alli 5 looks up "5".
     * Both a null map and a missing key give 0.
     */
    public int getAdWeight(int alli) {
        if(adWeightConfig != null) {
            Integer weightInteger = null;
            weightInteger = adWeightConfig.get("" + alli);
            if (weightInteger != null) {
                return weightInteger;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 统计每个id, 曝光请求的广告次数, 用于广告权重
     */
    public Map<String, Integer> weightMap = new HashMap<>();

    /**
     * Slots never set report 0.
     */
    public int getAdCount(String adSlotId) {
        Integer count = weightMap.get(adSlotId);
        return count !=null ? count : 0;
    }

    /**
     * Replaces any earlier count rather than adding to it.
     */
    public void setAdCount(String slotId, int count) {
        weightMap.put(slotId, count);
    }

    //获取用户本地保存的配置信息
    private void getPreferenceConfig() {
        // Nothing is built when no config has been saved; otherwise the saved JSON goes through
        // the same createAdConfig path as a network result.
        String savedConfig = Preference.instance().getString(Item.PREF_AD_CONFIG);
        if (!TextUtils.isEmpty(savedConfig)) {
            MTAdConfig mtAdConfig = new Gson().fromJson(savedConfig, MTAdConfig.class);
            createAdConfig(mtAdConfig);
        }
    }

    // 将上次展示的广告源放到最后
    public void removeToLast(String psid) {
        // Uses the config kept by the last successful build, so before any build it does nothing.
        if (psid == null || psid.length() < 1) return;
        if (adConfig == null || adConfig.getData() == null
                || adConfig.getData().getAd_list() == null
                || adConfig.getData().getAd_list().isEmpty()) return;
        // Each bottom list is handled on its own: in every list only the first source whose psid
        // matches is moved. For example [A, B, C] with psid B becomes [A, C, B].
        for (MTAdConfig.PageConfig pageConfig : adConfig.getData().getAd_list()) {
            if (pageConfig.getBottomAds().isEmpty()) continue;
            Iterator<LinkedList<AdSource>> it = pageConfig.getBottomAds().values().iterator();
            while (it.hasNext()) {
                LinkedList<AdSource> sources = it.next();
                ListIterator<AdSource> source = sources.listIterator();
                AdSource data = null;
                // The ListIterator removes the match during iteration; the loop stops at once so
                // the later addLast does not run while the iterator is open.
                while (source.hasNext()) {
                    AdSource adSource = source.next();
                    if (adSource != null && !TextUtils.isEmpty(adSource.getPsid()) && psid.equals(adSource.getPsid())) {
                        source.remove();
                        data = adSource;
                        break;
                    }
                }

                if (data != null) {
                    sources.addLast(data);
                }
            }
        }
    }

    /**
     * Assigned only at the end of a successful build and read by removeToLast.
     */
    private MTAdConfig adConfig;

    /**
     * Stays false until a build finishes, so the first call always builds even if the saved JSON
     * matches.
     */
    private boolean isCreate = false;

    //将广告配置转化为内部类数据
    private void createAdConfig(MTAdConfig adConfig) {
        try {
            String preConfig = Preference.instance().getString(Item.PREF_AD_CONFIG);
            // Compares the saved JSON with a fresh serialization of the incoming config; the saved
            // string is written at the end of this method.
            if (isCreate && !TextUtils.isEmpty(preConfig) && preConfig.equals(new Gson().toJson(adConfig))) {
                FSLogcat.e(TAG, "配置未发生变化~");
                return;
            }
            FSLogcat.e(TAG, "配置初始化中!");
            // Returning here leaves every earlier slot config, weight map and interval entry in
            // place.
            if (adConfig == null) return;
            if (adConfig.getData() == null) return;
            if (adConfig.getData().getAd_list() == null) return;
            netPlayStyle = adConfig.getData().getFeed_play();
            // A feed_play value of 2 also sets FeedConfig's player style to 4; other values leave
            // FeedConfig unchanged.
            if(adConfig.getData().getFeed_play() == 2) {
                FeedConfig.getInstance().setPlayerStyle(4);
            }
            // Slot maps are written per key and never cleared, so channels or positions missing
            // from a new config keep their old entries.
            for (MTAdConfig.PageConfig pageConfig : adConfig.getData().getAd_list()) {
                // createBottomData has to run before the position dispatch, because every create
                // method reads the page's parsed bottom sources.
                if (pageConfig == null) continue;
                //先初始化bottom广告
                createBottomData(pageConfig);
                //创建信息流的广告
                if (TextUtils.equals("feed", pageConfig.getPosition())) {
                    // Feed pages are built per channel; the other named positions each replace one
                    // slot config, whichever page comes last.
                    createFeedChannel(pageConfig);

                    //创建竖版频道广告
                } else if (TextUtils.equals("feed_vertical", pageConfig.getPosition())) {
                    createLittleConfig(pageConfig);

                    //创建相关推荐广告
                } else if (TextUtils.equals("relate", pageConfig.getPosition())) {
                    createRelateConfig(pageConfig);

                    //创建短视频卡片广告
                } else if (TextUtils.equals("vertical_box", pageConfig.getPosition())) {
                    createLittleTextConfig(pageConfig);

                    //其他所有的广告位
                } else {
                    // Any position not matched above is stored under its own name for requestAd.
                    createOther(pageConfig.getPosition(), pageConfig);
                }
            }

            //创建weight
            if (!TextUtils.isEmpty(adConfig.getData().getAlli_weight())) {
                // The alli_weight string is JSON mapping alliance keys to integer weights; a parse
                // error is caught below and stops the rest of the build.
                Gson gson = new Gson();
                Type entityType = new TypeToken<Map<String, Integer>>() {}.getType();
                adWeightConfig = gson.fromJson(adConfig.getData().getAlli_weight(), entityType);
            }

            // The configuration is kept and saved only after all pages are built; an exception
            // is logged and leaves it unsaved, with the play style and the pages built before it
            // in use.
            this.adConfig = adConfig;
            isCreate = true;
            Preference.instance().putString(Item.PREF_AD_CONFIG, new Gson().toJson(adConfig));
        } catch (Exception e) {
            FSLogcat.e(TAG, "配置初始化失败: " + e);
        }
    }

    /**
     * 将PageConfig中的ad_bottom进行拆解
     */
    private void createBottomData(MTAdConfig.PageConfig pageConfig) {
        // With an empty ad_bottom the page keeps its existing bottom map, so no sources are
        // attached to its entities.
        if (TextUtils.isEmpty(pageConfig.getAd_bottom())) return;
        try {
            Gson gson = new Gson();
            Type entityType = new TypeToken<Map<String, LinkedList<AdSource>>>() {}.getType();
            // The JSON maps each slot id to an ordered list of sources; a parse failure is only
            // printed, and the page still goes on to be built.
            pageConfig.setBottomAds(gson.fromJson(pageConfig.getAd_bottom(), entityType));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 各频道的广告间隔
     */
    private Map<String, Integer> channelIntervalMap = new HashMap<>();

    // 创建信息流频道广告
    private void createFeedChannel(MTAdConfig.PageConfig pageConfig) {
        //频道记录下
        channelIntervalMap.put(pageConfig.getChannel_id(), pageConfig.getInterval_num());
        // The interval was recorded just above, so even an empty channel id gets an interval
        // entry, but no slot config is built for it.
        if (TextUtils.isEmpty(pageConfig.getChannel_id())) return;
        // The frontier list comes from ad_ids in order, while the common ad is built from
        // repeated_id and used when the frontier list runs out.
        List<AdEntity> frontierList = createFrontierAd("feed", pageConfig);
        AdEntity commonAd = createCommonAdEntity("feed", pageConfig.getRepeated_id(), pageConfig.getInterval_num(), pageConfig.getIs_loop(), pageConfig.getBottomAds());
        AdSlotConfig adSlotConfig = new AdSlotConfig();
        adSlotConfig.setFrontierAds(frontierList);
        adSlotConfig.setCommonAd(commonAd);
        adSlotConfig.setIsLoop(pageConfig.getIs_loop());
        // Insertion order matters: requestFeedAd falls back to the first channel put here.
        mFeedChannelAdMap.put(pageConfig.getChannel_id(), adSlotConfig);
    }

    private void createLittleConfig(MTAdConfig.PageConfig pageConfig) {
        // Sets the interval that getLittleIdx reports, separate from any per-channel feed
        // intervals.
        littleIdx = pageConfig.getInterval_num();

        List<AdEntity> frontierList = createFrontierAd("feed_vertical", pageConfig);
        AdEntity commonAd = createCommonAdEntity("feed_vertical", pageConfig.getRepeated_id(), pageConfig.getInterval_num(), pageConfig.getIs_loop(), pageConfig.getBottomAds());
        mLittleAdConfig = new AdSlotConfig();
        mLittleAdConfig.setIsLoop(pageConfig.getIs_loop());
        mLittleAdConfig.setFrontierAds(frontierList);
        mLittleAdConfig.setCommonAd(commonAd);
    }

    private void createLittleTextConfig(MTAdConfig.PageConfig pageConfig) {
        // Built the same way as the little-video config; only the position name and target field
        // differ.
        List<AdEntity> frontierList = createFrontierAd("vertical_box", pageConfig);
        AdEntity commonAd = createCommonAdEntity("vertical_box", pageConfig.getRepeated_id(), pageConfig.getInterval_num(), pageConfig.getIs_loop(), pageConfig.getBottomAds());
        mLittleTextAdConfig = new AdSlotConfig();
        mLittleTextAdConfig.setIsLoop(pageConfig.getIs_loop());
        mLittleTextAdConfig.setFrontierAds(frontierList);
        mLittleTextAdConfig.setCommonAd(commonAd);
    }

    private void createRelateConfig(MTAdConfig.PageConfig pageConfig) {
        // Relate ads take their position name from here, and their loop flag decides how request
        // walks the list.
        List<AdEntity> frontierList = createFrontierAd("relate", pageConfig);
        AdEntity commonAd = createCommonAdEntity("relate", pageConfig.getRepeated_id(), pageConfig.getInterval_num(), pageConfig.getIs_loop(), pageConfig.getBottomAds());
        mRelateAdConfig = new AdSlotConfig();
        mRelateAdConfig.setFrontierAds(frontierList);
        mRelateAdConfig.setIsLoop(pageConfig.getIs_loop());
        mRelateAdConfig.setCommonAd(commonAd);
    }

    private void createOther(String adPos, MTAdConfig.PageConfig pageConfig) {
        // The map is created even when the page has no ad ids, so requestAd then returns an empty
        // list rather than null.
        if (mCommonAdSlotMap == null) {
            mCommonAdSlotMap = new HashMap<>();
        }

        if (pageConfig.getAd_ids() == null || pageConfig.getAd_ids().isEmpty()) return;
        List<AdEntity> tempList = new ArrayList<>();
        AdEntity tempEntity;
        String adSlot;
        int adSlotSize = pageConfig.getAd_ids().size();

        // Unlike createFrontierAd, empty and "0" ids are kept here, and each entity's index is its
        // place in ad_ids.
        for (int i = 0; i < adSlotSize; i++) {
            adSlot = pageConfig.getAd_ids().get(i);
            tempEntity = new AdEntity();
            tempEntity.setAdSlotId(adSlot);
            tempEntity.setIndex(i);
            tempEntity.setAdPos(adPos);
            // A slot missing from the bottom map gets null sources.
            tempEntity.setSources(pageConfig.getBottomAds().get(adSlot));
            tempList.add(tempEntity);
        }
        // A later page with the same position replaces the earlier list.
        mCommonAdSlotMap.put(adPos, tempList);
    }

    /**
     * 根据ad_ids创建广告实体列表，第一个使用first_pos，其余使用interval_num
     */
    private List<AdEntity> createFrontierAd(String adPos, MTAdConfig.PageConfig pageConfig) {
        List<String> adIds = pageConfig.getAd_ids();
        // Both null and empty ad_ids give null, not an empty list.
        if (adIds == null || adIds.size() <= 0) return null;
        List<AdEntity> frontierList = new ArrayList<>();
        for (int i = 0; i < adIds.size(); i++) {
            String adSlotId = adIds.get(i);
            AdEntity adEntity;
            // The first entity uses first_pos as its idx and every later one uses interval_num.
            // For ad_ids [a, b, c] with first_pos 3 and interval_num 5, the idx values are 3, 5,
            // 5.
            if (i == 0) {
                adEntity = createCommonAdEntity(adPos, adSlotId, pageConfig.getFirst_pos(), pageConfig.getIs_loop(), pageConfig.getBottomAds());
            } else {
                adEntity = createCommonAdEntity(adPos, adSlotId, pageConfig.getInterval_num(), pageConfig.getIs_loop(), pageConfig.getBottomAds());
            }
            // Ids that are empty or "0" give no entity, so positions in the result can be fewer
            // than in ad_ids: [a, "0", b] gives two entries.
            if (adEntity != null) frontierList.add(adEntity);
        }
        return frontierList;
    }

    private AdEntity createCommonAdEntity(String adPos, String adSlotId, int idx, String isLoop, Map<String, LinkedList<AdSource>> sources) {
        // An id of "0" is treated the same as no id.
        if (TextUtils.isEmpty(adSlotId) || adSlotId.equals("0")) return null;
        AdEntity tempEntity;
        tempEntity = new AdEntity();
        tempEntity.setAdPos(adPos); //广告位置
        tempEntity.setAdSlotId(adSlotId); //广告id
        tempEntity.setIdx(idx); //每隔idx个必出广告
        tempEntity.setIs_loop(isLoop); //是否是循环播放
        // Sources are attached by looking up the entity's slot id in the page's bottom map.
        updateAdSource(sources, tempEntity);
        return tempEntity;
    }

    /**
     * 根据AdSlotId去获取AdSource进行赋值
     *
     * @param entity 真实的adEntity
     */
    private void updateAdSource(Map<String, LinkedList<AdSource>> sources, AdEntity entity) {
        // With no bottom map, sources stay at whatever AdEntity starts with; a missing key sets
        // them to null.
        if (entity == null || sources == null || sources.size() <= 0) return;
        entity.setSources(sources.get(entity.getAdSlotId()));
    }

    ////////请求广告方法////////
    private Map<String, AdSlotConfig> mFeedChannelAdMap = new LinkedHashMap<>(); //在请求的时候没有频道广告的时候，取第一个广告配置
    /**
     * Each map holds, per channel id, the last entity request handed out; its index decides where
     * the next call starts.
     */
    private Map<String, AdEntity> mFeedChannelRecords = new HashMap<>();
    private Map<String, AdEntity> mLittleRecords = new HashMap<>();
    private Map<String, AdEntity> mLittleTextRecords = new HashMap<>();
    private Map<String, AdEntity> mRelateRecords = new HashMap<>();

    public List<AdEntity> requestFeedAd(String channelId, boolean isRefresh, int modelSize) {
        AdSlotConfig feedChannelAdConfig = mFeedChannelAdMap.get(channelId);
        // A channel with no config or no frontier ads borrows the config of the first channel
        // inserted; when the map is empty the config stays null and request returns null.
        if (feedChannelAdConfig == null || feedChannelAdConfig.getFrontierAds() == null || feedChannelAdConfig.getFrontierAds().isEmpty()) {
            Iterator<Map.Entry<String, AdSlotConfig>> iterator = mFeedChannelAdMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, AdSlotConfig> next = iterator.next();
                feedChannelAdConfig = next.getValue();
            }
        }

        return request(feedChannelAdConfig, mFeedChannelRecords, channelId, isRefresh, modelSize);
    }

    public List<AdEntity> requestLittleAd(String channelId, boolean isRefresh, int modelSize) {
        // Little, little-text and relate share one config each across all channels, but their
        // records are still kept per channel id.
        return request(mLittleAdConfig, mLittleRecords, channelId, isRefresh, modelSize);
    }

    public List<AdEntity> requestLittleTextAd(String channelId, boolean isRefresh, int modelSize) {
        return request(mLittleTextAdConfig, mLittleTextRecords, channelId, isRefresh, modelSize);
    }

    public List<AdEntity> requestRelateAd(String channelId, boolean isRefresh, int modelSize) {
        return request(mRelateAdConfig, mRelateRecords, channelId, isRefresh, modelSize);
    }

    public List<AdEntity> requestAd(String adPos) {
        // Returns null when no other-position page has been built, and an empty list when the
        // position is unknown.
        if (mCommonAdSlotMap == null) return null;
        List<AdEntity> tempList = mCommonAdSlotMap.get(adPos);
        List<AdEntity> targetEntityList = new ArrayList<>();
        AdEntity targetEntity;
        if (tempList == null || tempList.isEmpty()) return targetEntityList;
        // Each call makes new entities with a fresh request id, so callers never change the stored
        // templates.
        for (AdEntity tempEntity : tempList) {
            targetEntity = new AdEntity();
            targetEntity.setAdSlotId(tempEntity.getAdSlotId());
            targetEntity.setIdx(tempEntity.getIdx());
            targetEntity.setIndex(0); //index全部设置为0
            targetEntity.setSources(tempEntity.getSources());
            targetEntity.setAdPos(tempEntity.getAdPos());
            targetEntity.setReqId(UUID.randomUUID().toString()); //添加reqid
            targetEntityList.add(targetEntity);
        }
        return targetEntityList;
    }

    /**
     * 获取小视频信息流的广告
     */
    public List<AdEntity> getLittleVideoAd() {
        //每次都是从数据的第一项开始去
        if (mLittleAdConfig == null) return null;
        // Null means no little-video config; an empty list means the config has no frontier ads.
        List<AdEntity> tempList = new ArrayList<>();
        AdEntity targetEntity;
        if (mLittleAdConfig.getFrontierAds() == null
                || mLittleAdConfig.getFrontierAds().isEmpty()) return tempList;
        for (AdEntity tempEntity : mLittleAdConfig.getFrontierAds()) {
            targetEntity = new AdEntity();
            targetEntity.setAdSlotId(tempEntity.getAdSlotId());
            targetEntity.setIdx(tempEntity.getIdx());
            targetEntity.setIndex(0); //index全部设置为0
            targetEntity.setIs_loop(mLittleAdConfig.getIsLoop());
            targetEntity.setSources(tempEntity.getSources());
            targetEntity.setAdPos(tempEntity.getAdPos());
            targetEntity.setReqId(UUID.randomUUID().toString()); //添加reqid
            tempList.add(targetEntity);
            // One frontier entry with idx 0 makes the whole call return null, even after earlier
            // entries were copied.
            if (targetEntity.getIdx() == 0) {
                return null;
            }
        }
        return tempList;
    }

    /**
     * The common ad comes from repeated_id; every call returns a fresh copy with a new request id.
     */
    public AdEntity getLittleCommonAd() {
        if (mLittleAdConfig == null) return null;
        AdEntity tempAd = mLittleAdConfig.getCommonAd();
        AdEntity targetAd = new AdEntity();
        if (tempAd == null) return null;
        targetAd.setAdSlotId(tempAd.getAdSlotId());
        targetAd.setIdx(tempAd.getIdx());
        targetAd.setIndex(0); //index全部设置为0
        targetAd.setIs_loop(mLittleAdConfig.getIsLoop());
        targetAd.setSources(tempAd.getSources());
        targetAd.setAdPos(tempAd.getAdPos());
        targetAd.setReqId(UUID.randomUUID().toString()); //添加reqid
        return targetAd;
    }

    /**
     * Only the string "1" counts as looping; null or any other value does not.
     */
    public boolean isLittleLoop() {
        return mLittleAdConfig != null && "1".equals(mLittleAdConfig.getIsLoop());
    }

    //**********************请求的核心api*****************************///

    /**
     * @param channelId 分类id
     * @param isRefresh 是否刷新
     * @param modelSize pageSize
     */

    private List<AdEntity> request(AdSlotConfig adSlotConfig, Map<String, AdEntity> records,
                                   String channelId, boolean isRefresh, int modelSize) {
        // Null before the matching page is built, so every request method except requestAd can
        // return null.
        if (adSlotConfig == null) return null;

        List<AdEntity> adPendingList = adSlotConfig.getFrontierAds();
        AdEntity adOnceEntity = adSlotConfig.getCommonAd();

        // 获取开始index
        int start = 0;
        if (records == null) records = new HashMap<>();
        AdEntity adRecordEntity = records.get(channelId);
        // Continues one past the last index handed out on this channel. With a recorded index 4,
        // this call starts at 5.
        if (adRecordEntity != null) start = adRecordEntity.getIndex() + 1;

        AdEntity tempAdEntity;
        List<AdEntity> tempAdList = new ArrayList<>();
        // A non-positive page size becomes 2; a refresh then overrides both start and size, always
        // restarting at 0 with 4 entries.
        if (modelSize <= 0) modelSize = 2;
        if (isRefresh) {
            start = 0;
            modelSize = 4;
        }

        //可以循环播放
        if ("1".equals(adSlotConfig.getIsLoop())) {
            // Loop mode wraps over the frontier list. With 3 ads, start 5 and size 2, i runs 5 and
            // 6, giving j = 2 then 0, and the stored indexes are 5 and 6.
            for (int i = start; i < (start + modelSize); i++) {
                if (adPendingList == null || adPendingList.size() < 1) break;
                int j = i % adPendingList.size();
                tempAdEntity = null;
                if (adPendingList.get(j) != null) {
                    AdEntity tempAd = adPendingList.get(j);
                    tempAdEntity = new AdEntity();
                    tempAdEntity.setAdSlotId(tempAd.getAdSlotId());
                    // The configured idx set here lasts only for the first entity of a refresh.
                    // Every other entity gets getVideoIdx(channelId), which reads feed intervals
                    // and falls back to 2, whatever slot this config belongs to.
                    tempAdEntity.setIdx(tempAd.getIdx());
                    tempAdEntity.setIndex(i);
                    tempAdEntity.setSources(tempAd.getSources());
                    tempAdEntity.setAdPos(tempAd.getAdPos());
                    tempAdEntity.setReqId(UUID.randomUUID().toString()); //添加reqid
                    //下拉刷新时第一个保留配置的idx
                    if (!isRefresh || i != 0) {
                        //正常取idx
                        tempAdEntity.setIdx(getInstance().getVideoIdx(channelId));
                    }
                }
                if (tempAdEntity != null) {
                    tempAdEntity.setChannelID(channelId);
                    tempAdList.add(tempAdEntity);
                    // Each added entity overwrites the record, so the last one added decides the
                    // next start.
                    records.put(channelId, tempAdEntity); //存储cache
                }
            }

            //不能循环播放
        } else {
            // Without looping, indexes past the list size are filled from the common ad. With 2
            // frontier ads and a refresh, i 0 and 1 come from the list and i 2 and 3 from the
            // common ad; the next call starts at 4 and uses only the common ad.
            for (int i = start; i < (start + modelSize); i++) {
                tempAdEntity = null;
                if ((adPendingList != null && !adPendingList.isEmpty()) && i < adPendingList.size()) {
                    if (adPendingList.get(i) != null) {
                        AdEntity tempAd = adPendingList.get(i);
                        tempAdEntity = new AdEntity();
                        tempAdEntity.setAdSlotId(tempAd.getAdSlotId());
                        tempAdEntity.setIdx(tempAd.getIdx());
                        tempAdEntity.setIndex(i);
                        tempAdEntity.setSources(tempAd.getSources());
                        tempAdEntity.setAdPos(tempAd.getAdPos());
                        tempAdEntity.setReqId(UUID.randomUUID().toString()); //添加reqid
                    }
                }

                //如果没有读取到tempAd, 直接用common填充
                if (tempAdEntity == null && adOnceEntity != null && !TextUtils.isEmpty(adOnceEntity.getAdSlotId())) {
                    // The fill keeps the common ad's own idx and stores the loop index i, so later
                    // calls move forward even though the slot id repeats.
                    tempAdEntity = new AdEntity();
                    tempAdEntity.setAdSlotId(adOnceEntity.getAdSlotId());
                    tempAdEntity.setIdx(adOnceEntity.getIdx());
                    tempAdEntity.setIndex(i);
                    tempAdEntity.setSources(adOnceEntity.getSources());
                    tempAdEntity.setAdPos(adOnceEntity.getAdPos());
                    tempAdEntity.setReqId(UUID.randomUUID().toString()); //添加reqid
                }
                // When neither a frontier entry nor a common ad exists for i, nothing is added and
                // the record is not moved on.
                if (tempAdEntity != null) {
                    tempAdList.add(tempAdEntity);
                    tempAdEntity.setChannelID(channelId);
                    records.put(channelId, tempAdEntity); //存储cache
                }

            }
        }
        // Every entity in the list carries the requested channel id and a new request id.
        return tempAdList;
    }


    // 小视频广告间隔
    private int littleIdx = 1;
    /**
     * Defaults to 1 until a feed_vertical page sets it from interval_num.
     */
    public int getLittleIdx() {
        return littleIdx;
    }

    // 获取频道的video_idx，未配置时默认为2
    public int getVideoIdx(String channel)  {
        // Intervals are recorded by feed pages only; channels never seen there, including those
        // used by non-feed slots, get 2.
        Integer interval = channelIntervalMap.get(channel);
        if(interval != null) {
            return interval;
        } else {
            return 2;
        }
    }



}
