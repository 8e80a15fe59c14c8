/*
 * Wraps the SDK's content endpoints (channel list, channel feed, related videos, video detail,
 * detail feed, author info and videos, feed cards) behind one shared instance. Each public fetch
 * first runs check(), then validates its required id, builds a string-to-string parameter map and
 * hands the endpoint URL, the map and the subscriber to the inherited request(). Every failure
 * before the network call is reported once through subscriber.onError and logged, and nothing is
 * sent. getChannels and getRelateVideos build their URL with Urls.getStaticUrl; the rest use
 * Urls.getCommonUrl.
 */
package com.draralio.sdk.net.request;

import android.text.TextUtils;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.CpInfo;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.HashMap;

public class YLFeedRequest extends Request {

    /**
     * Created lazily; volatile so that a thread reading it non-null outside the lock also sees a
     * fully constructed object under double-checked locking.
     */
    private static volatile YLFeedRequest request;

    /**
     * The unlocked check skips synchronisation once the instance exists; the second check inside
     * the class lock keeps two threads that both passed the first check from creating two
     * instances.
     */
    public static YLFeedRequest instance() {
        if (request == null) {
            synchronized (YLFeedRequest.class) {
                if (request == null) {
                    request = new YLFeedRequest();
                }
            }
        }
        return request;
    }

    /**
     * Private, so instance() is the only way to get one.
     */
    private YLFeedRequest() {
    }

    /**
     * Sends no parameters (null map); only the init and subscriber gate applies.
     */
    public void getChannels(NSubscriber<ChannelList> subscriber) {
        if (!check(subscriber)) return;
        request(Urls.getStaticUrl(Path.VIDEO_CHANNEL_LIST), null, subscriber);
    }

    /**
     * An empty or null channelId fails the subscriber with IllegalArgumentException; otherwise
     * loadType goes as its decimal string, so 2 is sent as load_type "2".
     */
    public void feedList(String channelId, int loadType, NSubscriber<MediaList> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(channelId)) {
            subscriber.onError(new IllegalArgumentException("channelId id 不能为空 ！！！"));
            FSLogcat.e(TAG, "channelId id 不能为空 ！！！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("load_type",String.valueOf(loadType));
        map.put("channel_id",channelId);
        request(Urls.getCommonUrl(Path.VIDEO_FEED), map, subscriber);
    }

    /**
     * Same empty-id guard as the detail calls; the id goes under key id.
     */
    public void getRelateVideos(String videoId, NSubscriber<MediaList> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(videoId)) {
            subscriber.onError(new IllegalArgumentException("videoId 不能为空 ！！！"));
            FSLogcat.e(TAG, "videoId 不能为空 ！！！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("id",videoId);
        request(Urls.getStaticUrl(Path.VIDEO_RELATE), map, subscriber);
    }

    public void getVideoDetail(String videoId, NSubscriber<MediaDetail> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(videoId)) {
            subscriber.onError(new IllegalArgumentException("videoId 不能为空 ！！！"));
            FSLogcat.e(TAG, "videoId 不能为空 ！！！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("id",videoId);
        request(Urls.getCommonUrl(Path.VIDEO_DETAIL), map, subscriber);
    }

    public void getDetailFeed(String videoId, String pg, NSubscriber<MediaList> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(videoId)) {
            subscriber.onError(new IllegalArgumentException("videoId 不能为空 ！！！"));
            FSLogcat.e(TAG, "videoId 不能为空 ！！！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("id",videoId);
        // A null or empty page defaults to "0", so getDetailFeed("v1", null, s) asks for page 0;
        // any other string is passed through as given.
        map.put("pg",TextUtils.isEmpty(pg) ? "0" : pg);
        request(Urls.getCommonUrl(Path.VIDEO_DETAIL_FEED), map, subscriber);
    }

    /**
     * The author (cp) page's author.
     */
    public void getCpInfo(String cpId, NSubscriber<CpInfo> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(cpId)) {
            subscriber.onError(new IllegalArgumentException("cpId 不能为空 ！！！"));
            FSLogcat.e(TAG, "cpId 不能为空 ！！！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("cp_id", cpId);
        request(Urls.getCommonUrl(Path.CP_INFO), map, subscriber);
    }

    /**
     * A page (from 0) of the author's videos.
     */
    public void getCpVideos(String cpId, int pg, NSubscriber<MediaList> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(cpId)) {
            subscriber.onError(new IllegalArgumentException("cpId 不能为空 ！！！"));
            FSLogcat.e(TAG, "cpId 不能为空 ！！！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("cp_id", cpId);
        // pg is not range-checked; -1 would be sent as "-1".
        map.put("pg", String.valueOf(pg));
        request(Urls.getCommonUrl(Path.CP_VIDEO_LIST), map, subscriber);
    }

    /**
     * size items for a feed card: from the channel (cpOrVideo 0) or the author (1) with that id.
     * timestamp and ss are FFCheck's signature of the call.
     */
    public void subFeed(long timestamp, String ss, int cpOrVideo, int size, String channelId, NSubscriber<MediaList> subscriber) {
        if (!check(subscriber)) return;

        if (TextUtils.isEmpty(channelId)) {
            subscriber.onError(new IllegalArgumentException("channelId id 不能为空 ！！！"));
            FSLogcat.e(TAG, "channelId id 不能为空 ！！！");
            return;
        }

        // Only channelId is guarded; ss is put as given. With cpOrVideo 1 and size 5 the map holds
        // type "1" and size "5" next to ts and channel_id.
        HashMap<String, String> map = new HashMap<>();
        map.put("ts", String.valueOf(timestamp));
        map.put("ss", ss);
        map.put("type", String.valueOf(cpOrVideo));
        map.put("size", String.valueOf(size));
        map.put("channel_id", channelId);
        request(Urls.getCommonUrl(Path.VIDEO_SUB_FEED), map, subscriber);
    }

    /**
     * Gate run first by every fetch method. It returns true only when YLInit.hasInit is set and a
     * subscriber exists, so callers may use the subscriber afterwards without a null check; a
     * missing init is also reported to a non-null subscriber as IllegalStateException.
     */
    private boolean check(NSubscriber subscriber) {
        if (!YLInit.hasInit) {
            if (subscriber != null) {
                subscriber.onError(new IllegalStateException("sdk 未初始化"));
            }
            FSLogcat.e(TAG, "must call YLInit.getInstance().build first");
            return false;
        }

        // Tested after the init flag, so with no init and no subscriber only the init message is
        // logged.
        if (subscriber == null) {
            FSLogcat.e(TAG, "must set callback");
            return false;
        }

        return true;
    }

    /**
     * Delegates to the FSUdid singleton; unlike the fetch methods it is not gated by check().
     */
    public String getUdid(){
        return FSUdid.getInstance().get();
    }

}
