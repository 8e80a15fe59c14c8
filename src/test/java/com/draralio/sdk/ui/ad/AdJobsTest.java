package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.net.YLHttpClient;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.YLUIInit;
import com.draralio.sdk.ui.ad.core.banner.PlayerBannerAd;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedAd;
import com.draralio.sdk.ui.ad.core.feed.PlayerModel;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.core.listener.AdListenerAdapter;
import com.draralio.sdk.ui.ad.core.littlevideo.KSLittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.core.relate.PlayerAdModel;
import com.draralio.sdk.ui.ad.core.relate.RelateAd;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.download.YLAdDownloadService;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;
import com.draralio.sdk.ui.feed.FeedFragment;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;
import com.draralio.sdk.ui.video.VideoActivity;
import com.lt.plugin.draralio.LittleTiktokVideoActivity;
import com.lt.plugin.draralio.ShortVideoActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import stubs.server.ApiServer;

/**
 * The ad jobs through the SDK's own ad code, against the API server stand-in started in-process:
 * the ad config fetched at the UI's start; feed ads placed, shown, tracked and tapped in the feed
 * screen; the feed's download ad: its download, its card's button and notification, install and
 * tracking; the video page's pre-roll, post-roll, cool image, banner and related ads; the
 * little-video pager's magic card, ads between videos and the text ad on a video. Each shown ad
 * calls its show URLs and reports AD_SHOW, a tap its click URLs, AD_CLICK and its landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * A new Activity for each test, used as the context for the ad classes.
     */
    private Activity activity;
    /** the tracking calls the server had before this test */
    static int seen;

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Replies still in flight land in this test, not in the next test's start, where no application exists yet. */
    @After
    public void settleReplies() {
        LittleScreens.settle();
    }

    @Before
    public void initSdk() throws Exception {
        // The SDK is built before every test. The ad config comes from the server on that start.
        YLUIInit.getInstance().setApplication(RuntimeEnvironment.getApplication())
                .setAccessKey("key").setAccessToken("token").build();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<AdEntity> banner = AdConfig.getInstance().requestAd("banner");
                // Waits for both the domain and a non-empty banner slot, that is, until the ad
                // config has arrived.
                return Net.getInstance().getDomain() != null && banner != null && !banner.isEmpty();
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every call the server tracked so far, including the SDK start's, counts as before this
        // test. tracked() only searches after this index.
        seen = ApiServer.start(ApiServer.DEFAULT_PORT).tracked().size();
    }

    @Test
    public void feedAdsArePlacedShownTrackedAndOpened() throws Exception {
        RecyclerView feed = feed(new LittleScreens(), "1");
        // channel 1: first_pos 2, then every interval_num (3) videos, its slots in turn, each shown in
        // the holder of its style: its show URLs called with the macros filled, and AD_SHOW
        String[] slots = {"feed_left", "feed_right", "feed_big"};
        for (int i = 0; i < slots.length; i++) {
            // Each ad takes a row. From position 2 on, each next ad sits 3 videos plus itself
            // later: 2, 6, 10.
            assertEquals(slots[i], adAt(feed, 2 + 4 * i).adEntity.getAdSlotId());
            // ts=\d{10} at the end means the timestamp macro was filled with ten digits, seconds
            // not milliseconds.
            waitFor(tracked("pid=" + slots[i] + "&.*ev=show&ts=\\d{10}$"));
            waitFor(tracked("^/report/ad_show .*\"ad_id\":\"" + slots[i] + "\""));
        }

        // tapped: its click URLs, AD_CLICK, and the landing page
        adAt(feed, 6).itemView.performClick();
        // performClick carries no touch point, so every coordinate macro is filled with 0.0.
        waitFor(tracked("pid=feed_right&.*ev=click&ts=\\d{10}&dx=0.0&dy=0.0&ux=0.0&uy=0.0$"));
        waitFor(tracked("^/report/ad_click .*\"ad_id\":\"feed_right\""));
        // The landing page is started from the application, not from the feed's activity.
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString().endsWith("/land/feed_right"));
    }

    @Test
    public void feedAdsDestroyedWhileTheyLoadAnswerNothing() throws Exception {
        final List<String> heard = new ArrayList<>();
        FeedAd ads = new FeedAd();
        // A raw list, because the pages hold videos and ads in the same list.
        List feed = videos(4);
        ads.request(listener(heard), activity, "1", feed, true);
        // request has put channel 1's first ad into the list at index 2.
        ads.requestAd((AdEntity) feed.get(2)); // feed_left, which has an ad
        AdEntity none = new AdEntity(); // a slot the ad server has no ad for, and no other source
        none.setAdSlotId("feed_none");
        ads.requestAd(none);
        // Destroyed before settle, so any answer would come after destroy and must be heard by no
        // one.
        ads.destroy(); // the screen closes before the answers come
        LittleScreens.settle();
        assertEquals(new ArrayList<String>(), heard);
    }

    @Test
    public void relatedAdsLoadedAreKeptForCheckAddAndAnswerNothingOnceDestroyed() throws Exception {
        final List<String> heard = new ArrayList<>();
        RelateAd ads = new RelateAd();
        List related = videos(4);
        // The video page's related ads. request puts one into the list at index 1.
        ads.request(listener(heard), activity, "-1000", related, true);
        ads.requestAd((AdEntity) related.get(1));
        waitFor(() -> heard.contains("success relate_img"));
        // the loaded ad goes into a list of videos again
        List again = videos(4);
        // checkAdd puts the kept ad into the new list and returns its index, here 1.
        int at = ads.checkAdd(again);
        assertEquals(1, at);
        assertTrue(((AdEntity) again.get(at)).isSuccess());
        // a request with no ad, answered after destroy
        AdEntity none = new AdEntity();
        none.setAdSlotId("feed_none");
        ads.requestAd(none);
        ads.destroy();
        LittleScreens.settle();
        // Only the success from before destroy; the later request's answer is dropped.
        assertEquals(Arrays.asList("success relate_img"), heard);
    }

    @Test
    public void adPlayersPlayOneAdAtATimeAndIgnoreAdsWithoutMaterial() {
        // Every source reports 15000 ms, so the ad players have a length to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        FrameLayout box = new FrameLayout(activity);
        PlayerAdModel player = new PlayerAdModel(box, null, null);
        AdEntity empty = new AdEntity();
        empty.setMaterials(new ArrayList<AdEntity.Material>());
        // An ad without material adds no view.
        player.play(empty, true);
        assertEquals(0, box.getChildCount());
        AdEntity ad = new AdEntity();
        ad.setAdPos("feed");
        AdEntity.Material video = new AdEntity.Material();
        video.setVideo("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/media/v101_sd.mp4");
        ad.setMaterials(Arrays.asList(video));
        player.play(ad, true);
        View first = box.getChildAt(0);
        // The replay replaces the first player's view instead of adding a second one.
        player.play(ad, true); // a replay
        assertEquals(1, box.getChildCount());
        assertTrue(first != box.getChildAt(0));
        // Released before the feed's player takes the same box.
        player.release();
        // the feed's ad player knows the ad it plays
        PlayerModel model = new PlayerModel(box, new FrameLayout(activity));
        model.play(ad, (event, data, status) -> false);
        // The feed's player is matched by the ad's position, "feed".
        assertTrue(model.checkPlaying("feed"));
    }

    /** Videos of a list, as the app's pages hold them. */
    private static List videos(int count) {
        List list = new ArrayList();
        for (int i = 0; i < count; i++) list.add(new MediaInfo());
        return list;
    }

    /** A slot's listener that notes what it hears. */
    private static AdListener listener(final List<String> heard) {
        return new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity entity) {
                heard.add("success " + entity.getAdSlotId());
            }

            @Override
            public void onNoAD(String msg) {
                heard.add("no ad");
            }
        };
    }

    @Test
    public void downloadAdDownloadsPausesResumesAndTracksInstallAndActive() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // channel 1's big-image ad (feed_big) is a download ad
        final AdViewHolder card = adAt(feed(new LittleScreens(), "1"), 10);
        AdEntity ad = card.adEntity;
        assertTrue(AdUtils.isDownloadAd(ad));
        final String url = ad.getMaterials().get(0).getDownloadUrl();
        // The served bytes are fetched directly, to compare with the downloaded file at the end.
        byte[] served = YLHttpClient.instance.getClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();

        // a tap on the card hands the ad's material to the download service (which the feed
        // started before, with no task)
        card.itemView.performClick();
        Intent start = null;
        // The queue is drained and the last start kept. The feed started the service earlier
        // without a task.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) start = s;
        assertEquals(YLAdDownloadService.class.getName(), start.getComponent().getClassName());
        // The task is keyed by the ad's down_hash.
        String taskID = ad.getExtraData().getConf().getDown_hash();
        assertEquals(taskID, start.getStringExtra("TaskID"));
        YLAdDownloadService service = Robolectric.buildService(YLAdDownloadService.class, start).create().get();
        // startId 1 here; the notification taps use 2.
        service.onStartCommand(start, 0, 1);

        // its notification shows the ad's title and the progress; a tap on it pauses the download,
        // a second tap continues it
        ITask task = YLDownloadManager.getInstance().findTask(taskID);
        // This busy-waits on real time, up to 10 s, because the download runs on its own thread
        // and does not need the looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (task.getDownload().getState() != Download.STATE_RUNNING && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        // Runs the posts that build the first notification.
        shadowOf(Looper.getMainLooper()).idle();
        final int id = task.getDownload().getIntID();
        waitFor(() -> notification(id) != null);
        assertEquals(ad.getMaterials().get(0).getSubTitle(), LittleScreens.text(notification(id), R.id.notify_title));
        assertEquals(View.VISIBLE, notification(id).findViewById(R.id.progress_notify).getVisibility());
        tapNotification(service, id);
        waitForState(task, Download.STATE_PAUSE);
        waitFor(() -> LittleScreens.text(notification(id), R.id.notify_des).equals("已暂停下载，点击继续"));
        // Paused partway, so the file is still shorter than the served bytes.
        assertTrue(new File(task.getDownload().getAbsolutePath()).length() < served.length);
        tapNotification(service, id);
        waitFor(() -> {
            View shown = notification(id);
            ProgressBar bar = shown == null ? null : shown.findViewById(R.id.progress_notify);
            // The text must show the same percent as the bar, and above 0, so it reflects the
            // resumed download.
            return bar != null && bar.getProgress() > 0
                    && LittleScreens.text(shown, R.id.notify_des).equals("下载中：" + bar.getProgress() + "%，点击暂停");
        });
        // the card's button follows the download
        waitFor(() -> LittleScreens.text(card.itemView, R.id.tv_look).matches("已下载 \\d+%"));
        waitForState(task, Download.STATE_SUCCESS);
        // The finished file must match the served bytes byte for byte.
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(task.getDownload().getAbsolutePath()).toPath())));
        waitFor(tracked("pid=feed_big&.*ev=download_begin"));
        waitFor(tracked("pid=feed_big&.*ev=download_finish"));

        // done: the notification goes, the installer opens on the file, ready_install is tracked
        waitFor(() -> shadowOf(notifications()).getNotification(id) == null);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(new File(task.getDownload().getAbsolutePath()).getName()));
        waitFor(tracked("pid=feed_big&.*ev=download_ready_install"));
        waitFor(() -> LittleScreens.text(card.itemView, R.id.tv_look).equals("立即安装"));

        // its row, with the package the file declares; adding that package sends the install
        // tracking, and the app running then sends the active tracking
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadSQLiteHelper.getInstance(app).selectByUrl(url).getState() == 1001;
            }
        });
        String pkg = DownloadSQLiteHelper.getInstance(app).selectByUrl(url).getPackageName();
        assertEquals("com.example.ledger", pkg);
        // The package the file declares being added is what sends the install tracking.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        waitFor(tracked("pid=feed_big&.*ev=download_install"));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = pkg;
        // A running process with that name is what sends the active tracking.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        waitFor(tracked("pid=feed_big&.*ev=download_active"));
    }

    @Test
    public void videoPagePlaysThePreRollSkippableAfterItsCountdownThenTheVideoThenThePostRoll() throws Exception {
        VideoActivity page = videoPage(activity, "v101");
        final ViewGroup ads = page.findViewById(R.id.video_ad_container);
        waitFor(tracked("pid=pre_video&.*ev=show&ts=\\d{10}$"));
        waitFor(tracked("^/report/ad_show .*\"ad_id\":\"pre_video\""));
        // The ad player starts only once its TextureView has a surface.
        surfaces(ads);
        waitFor(tracked("pid=pre_video&.*ev=play_begin"));
        final PlayerView player = page.findViewById(R.id.ui_player);
        View countdown = ads.findViewById(R.id.ad_skip_time);
        while (countdown.getParent() != ads) countdown = (View) countdown.getParent();
        // A tap before the countdown ends must leave the pre-roll showing.
        countdown.performClick(); // not yet skippable
        assertTrue(ads.getChildCount() > 0);
        // 5 s of looper time runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        countdown.performClick();
        assertEquals(0, ads.getChildCount());
        waitFor(tracked("pid=pre_video&.*ev=skip"));
        surfaces(player);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying();
            }
        });
        // the video's end brings the post-roll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor(tracked("pid=post_video&.*ev=show&ts=\\d{10}$"));
        assertTrue(ads.getChildCount() > 0);
    }

    @Test
    @Config(qualifiers = "h760dp")
    public void videoPageShowsTheCoolImageTheBannerAndRelatedAdsThatOpenTheirPages() throws Exception {
        VideoActivity page = videoPage(activity, "v101");
        final RecyclerView related = page.findViewById(R.id.ui_recycler_relation);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return related.getChildCount() > 1;
            }
        });
        // Half the header's height brings the first related ad into view, and only a shown ad is
        // tracked.
        related.scrollBy(0, related.getChildAt(0).getHeight() / 2); // the first related ad comes into view
        for (String slot : new String[]{"cool_img", "banner_img", "relate_img"}) {
            waitFor(tracked("pid=" + slot + "&.*ev=show&ts=\\d{10}$"));
            waitFor(tracked("^/report/ad_show .*\"ad_id\":\"" + slot + "\""));
        }
        ViewGroup pages = page.findViewById(R.id.ad_viewpager);
        View banner = null; // the banner's own page (a third-party one follows it)
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each banner page's tag is its AdEntity. A page with no such tag would throw here.
            if (((AdEntity) pages.getChildAt(i).getTag()).getAdSlotId().equals("banner_img")) banner = pages.getChildAt(i);
        }
        View relateAd = null;
        for (int i = 0; i < related.getChildCount(); i++) {
            if (related.getChildViewHolder(related.getChildAt(i)) instanceof AdViewHolder) {
                relateAd = related.getChildAt(i);
            }
        }
        View[] views = {related.findViewById(R.id.image_cool_ad), banner, relateAd};
        String[] slots = {"cool_img", "banner_img", "relate_img"};
        for (int i = 0; i < slots.length; i++) {
            views[i].performClick();
            // The & after ts is required, since the click's coordinate macros follow it.
            waitFor(tracked("pid=" + slots[i] + "&.*ev=click&ts=\\d{10}&"));
            waitFor(tracked("^/report/ad_click .*\"ad_id\":\"" + slots[i] + "\""));
            Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(landing.getDataString().endsWith("/land/" + slots[i]));
        }
    }

    @Test
    @Config(qualifiers = "h760dp")
    public void feedStyleVideoPageLeavesTheListRoomUnderTheBanner() throws Exception {
        FeedConfig.getInstance().setPlayerStyle(VideoActivity.STYLE_FEED);
        VideoActivity page = videoPage(activity, "v101");
        // Reset right after the page is built, before any wait can fail, so later pages get style
        // 1.
        FeedConfig.getInstance().setPlayerStyle(1);
        final ViewGroup banner = page.findViewById(R.id.ui_banner);
        final RecyclerView list = page.findViewById(R.id.ui_recycler);
        waitFor(tracked("pid=banner_img&.*ev=show"));
        View pager = banner.findViewById(R.id.ad_viewpager);
        // The banner has a height, yet less than the list's, so the list keeps room below it.
        assertTrue(pager.getHeight() > 0 && pager.getHeight() < list.getHeight());
    }

    @Test
    public void littleVideoPagerShowsTheMagicCardOnAVideoWithGoodsAndAnAdBetweenVideos() throws Exception {
        LittleScreens app = new LittleScreens();
        app.call(app.draraLio::littleTiktokVideo, "{}");
        ActivityController<LittleTiktokVideoActivity> opened = Robolectric.buildActivity(LittleTiktokVideoActivity.class,
                shadowOf(app.main).getNextStartedActivity()).setup();
        LittleTiktokVideoActivity screen = opened.get();
        final RecyclerView pager = screen.findViewById(R.id.rv_video);
        LittleScreens.page(screen, 0);

        // l302 has goods g2: its magic card, text first, then (after goods_duration) its image card
        pager.smoothScrollBy(0, pager.getHeight());
        final LittleVideoViewHolder.InnerViewHolder goods = LittleScreens.page(screen, 1);
        waitFor(tracked("pid=magic_goods&.*ev=show&ts=\\d{10}$"));
        assertEquals("猫咪逗猫棒", LittleScreens.text(goods.goodAdContainer, R.id.little_text_ad));
        // 4 s of looper time are taken to cover goods_duration before the image card shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, goods.goodAdContainer.findViewById(R.id.ad_image_container12).getVisibility());
        assertEquals("¥19.9", LittleScreens.text(goods.goodAdContainer, R.id.ad_good_price));
        goods.goodAdContainer.performClick();
        waitFor(tracked("pid=magic_goods&.*ev=click"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("/land/magic_goods"));

        // the ad after it: its video plays in the pager, its show and click tracked
        pager.smoothScrollBy(0, pager.getHeight());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 2 is the ad after the two videos. Its entity is null until the ad
                // loads.
                return pager.findViewHolderForAdapterPosition(2) instanceof LittleVideoAdViewHolder.InnerViewHolder
                        && ((LittleVideoAdViewHolder.InnerViewHolder) pager.findViewHolderForAdapterPosition(2)).adEntity != null;
            }
        });
        LittleVideoAdViewHolder.InnerViewHolder ad = (LittleVideoAdViewHolder.InnerViewHolder) pager.findViewHolderForAdapterPosition(2);
        waitFor(tracked("pid=little_video&.*ev=show&ts=\\d{10}$"));
        waitFor(tracked("^/report/ad_show .*\"ad_id\":\"little_video\""));
        surfaces(ad.layoutPlayer);
        waitFor(tracked("pid=little_video&.*ev=play_begin"));
        ad.itemView.findViewById(R.id.cover).performClick();
        waitFor(tracked("pid=little_video&.*ev=click"));
        waitFor(tracked("^/report/ad_click .*\"ad_id\":\"little_video\""));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("/land/little_video"));
        // Taken through pause, stop and destroy, so its player stops before the next test.
        opened.pause().stop().destroy();
    }

    @Test
    public void littleVideoPagerShowsTheTextAdOnTheVideoAtItsPositionAndOpensItsPage() throws Exception {
        LittleScreens app = new LittleScreens();
        app.call(app.draraLio::littleTiktokVideo, "{}");
        LittleTiktokVideoActivity screen = LittleScreens.next(app.main, LittleTiktokVideoActivity.class);
        RecyclerView pager = screen.findViewById(R.id.rv_video);
        LittleScreens.page(screen, 0);

        // a swipe to the video at 5, which the vertical_box ad is on
        pager.smoothScrollToPosition(5);
        LittleScreens.page(screen, 5);
        waitFor(() -> pager.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.little_ad_box).isShown());
        View video = pager.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("点我领红包", LittleScreens.text(video, R.id.little_ad_text));
        video.findViewById(R.id.little_ad_box).performClick();
        waitFor(tracked("^/report/ad_click .*\"ad_id\":\"box_text\".*\"ad_type\":\"vertical_box\""));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("/land/box_text"));
    }

    /** The video page of a video, as the app opens it, on wifi, its videos 15 s long. */
    static VideoActivity videoPage(Activity activity, String videoId) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source reports 15 s, which the post-roll test relies on.
                return new ShadowMediaPlayer.MediaInfo(15000, 0);
            }
        });
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoActivity.start(activity, videoId);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /** Hands each player picture under the view its surface, as a display does. */
    static void surfaces(View view) {
        // Only TextureViews with a listener are players waiting for a picture. Other views are
        // walked for children.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The short-video screen's feed of that channel, as the page opens it, once its first page shows. */
    static RecyclerView feed(LittleScreens app, String channel) throws Exception {
        app.call(app.draraLio::shortVideo, "{\"title\":\"Videos\",\"playerStyle\":1}");
        ShortVideoActivity screen = LittleScreens.next(app.main, ShortVideoActivity.class);
        ViewPager channels = screen.findViewById(R.id.vp_channel);
        waitFor(() -> channels.getAdapter() != null);
        FeedFragment shown = null; // the channel's page, swiped to
        // The loop stops as soon as the visible page is the channel's. If the channel never shows,
        // shown stays another channel's page or null.
        for (int i = 0; i < channels.getAdapter().getCount() && (shown == null || !channel.equals(shown.channel.getId())); i++) {
            // Switched without animation, then idled, so the pager marks the new page visible.
            channels.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                // The user-visible hint picks the current page out of the ones the pager keeps
                // alive.
                if (f instanceof FeedFragment && f.getUserVisibleHint() && ((FeedFragment) f).channel != null) shown = (FeedFragment) f;
            }
        }
        RecyclerView list = shown.getView().findViewById(R.id.rv_video);
        waitFor(() -> list.getChildCount() > 1);
        return list;
    }

    /** The feed's ad at that position once loaded, the feed paged and scrolled to it. */
    static AdViewHolder adAt(RecyclerView feed, int position) throws Exception {
        waitFor(() -> {
            int count = feed.getAdapter().getItemCount();
            // as a finger scrolls: the video before it requests it on coming into view, the end loads the next page
            feed.smoothScrollToPosition(count > position + 1 ? position : count - 1);
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
            // Held only when the row is an ad row, the ad has loaded, and it is on screen.
            return holder instanceof AdViewHolder && ((AdViewHolder) holder).adEntity != null
                    && ((AdViewHolder) holder).adEntity.isSuccess() && holder.itemView.isShown();
        });
        return (AdViewHolder) feed.findViewHolderForAdapterPosition(position);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The download's notification as the system shows it (its views, as last posted), or null. */
    private static View notification(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Notification posted = shadowOf(notifications()).getNotification(id);
        // A new copy of the views as last posted, on every call. Taps on it fire the
        // notification's own pending intents.
        return posted == null ? null : posted.contentView.apply(app, new FrameLayout(app));
    }

    /** A tap on the notification: its PendingIntent starts the service, which the system then runs. */
    private static void tapNotification(YLAdDownloadService service, int id) {
        notification(id).findViewById(R.id.notify_content).performClick();
        // The tap only queues the service start; this runs it as the system would, with startId 2.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
    }

    private static void waitForState(final ITask task, final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.getDownload().getState() == state;
            }
        });
    }

    static Callable<Boolean> tracked(final String regex) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<String> calls = ApiServer.start(ApiServer.DEFAULT_PORT).tracked();
                // Only calls after seen count. The list of the running server is read each time.
                for (String call : calls.subList(seen, calls.size())) {
                    // find, not matches, so an unanchored pattern may hit anywhere in the call.
                    if (java.util.regex.Pattern.compile(regex).matcher(call).find()) return true;
                }
                return false;
            }
        };
    }

    /** Runs the main looper (and its clock) until the condition holds, 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds: about 5 s of sleep, and 10 s of looper time at 20 ms a round.
        for (int i = 0; i < 500; i++) {
            if (condition.call()) return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void bannerClosedBeforeTheAdServerAnswersShowsNothing() throws Exception {
        // the video page's banner as its presenter asks for it, then closed (the page destroyed)
        // while its ads are on their way
        LinearLayout root = new LinearLayout(activity);
        final List<AdEntity> shown = new ArrayList<>();
        PlayerBannerAd banner = new PlayerBannerAd();
        banner.request(activity, root, new AdListenerAdapter() {
            @Override
            public void onSuccess(AdEntity entity) {
                shown.add(entity);
            }
        });
        // Destroyed right after the request, while the answers are still on their way.
        banner.destroy();
        LittleScreens.settle();
        assertEquals(0, root.getChildCount());
        assertTrue(shown.isEmpty());
    }

    @Test
    public void adRowsReboundToAnAdStillLoadingKeepNothingOfTheAdBefore() throws Exception {
        // the pager's ad row as its adapter makes and binds it: a loaded ad whose card has slid in,
        // then, recycled, the row of an ad still loading
        RecyclerView pager = new RecyclerView(activity);
        pager.setLayoutManager(new LinearLayoutManager(activity));
        LittleVideoAdViewHolder rows = new LittleVideoAdViewHolder();
        LittleVideoAdViewHolder.InnerViewHolder row = rows.onCreateViewHolder(LayoutInflater.from(activity), pager, 0);
        // Bound at 2 to a loaded ad; showWindow slides its card in.
        rows.onBindViewHolder(row, 2, loadedAd());
        row.showWindow();
        assertEquals(View.VISIBLE, row.adWindow.getVisibility());
        // Rebound at 6 to an ad with no material, which must hide the card.
        rows.onBindViewHolder(row, 6, new AdEntity());
        assertEquals(View.GONE, row.adWindow.getVisibility());

        // the same in the grid's ad cell: no title and no tap left of the ad before
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        KSLittleVideoAdViewHolder cells = new KSLittleVideoAdViewHolder();
        KSLittleVideoAdViewHolder.InnerViewHolder cell = cells.onCreateViewHolder(LayoutInflater.from(activity), grid, 0);
        cells.onBindViewHolder(cell, 2, loadedAd());
        // The same rebind in the grid cell must clear the title and the tap.
        cells.onBindViewHolder(cell, 6, new AdEntity());
        assertEquals("", cell.title.getText().toString());
        // performClick returns false when no click listener is set.
        assertFalse(cell.itemView.findViewById(R.id.cover).performClick());
    }

    /** A direct ad as the ad server's answer makes it: one material, its texts and landing page. */
    private static AdEntity loadedAd() {
        AdEntity.Material material = new AdEntity.Material();
        material.setTitle("Ledger");
        material.setSubTitle("Keep your accounts");
        material.setLand("http://127.0.0.1:18080/land/little_video");
        AdEntity ad = new AdEntity();
        ad.setAdSlotId("little_video");
        ad.setMaterials(new ArrayList<>(Arrays.asList(material)));
        return ad;
    }
}
