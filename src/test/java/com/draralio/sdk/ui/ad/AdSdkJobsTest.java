package com.draralio.sdk.ui.ad;

import static com.draralio.sdk.ui.ad.AdJobsTest.placeFeedAds;
import static com.draralio.sdk.ui.ad.AdJobsTest.showInFeed;
import static com.draralio.sdk.ui.ad.AdJobsTest.tracked;
import static com.draralio.sdk.ui.ad.AdJobsTest.videoPage;
import static com.draralio.sdk.ui.ad.AdJobsTest.waitFor;
import static com.draralio.sdk.ui.ad.AdJobsTest.waitForSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.core.sdk.AdBaiduView;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.core.sdk.AdKSView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoNativeView;
import com.draralio.sdk.ui.ad.core.sdk.AdToutiaoView;
import com.draralio.sdk.ui.ad.entity.AdConfig;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.draralio.sdk.ui.video.VideoActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.draralio.LittleTiktokVideoActivity;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.AdService;
import stubs.server.ApiServer;

/**
 * The third-party ad paths (issue 11): the server's ad config names one source at a time for every
 * slot, the ad server has no material of its own, and each slot shows that source's ad (through
 * the SDK stand-ins) in the SDK's view for it; show and click reach YLReport. (A source that
 * answers no ad falling through to the next: AdJobsTest.answersWithoutAnAdFallThroughToTheNextSource.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkJobsTest {
    private LittleScreens app;

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void openApp() throws Exception {
        app = new LittleScreens();
        AdJobsTest.seen = ApiServer.start(ApiServer.DEFAULT_PORT).tracked().size();
    }

    @After
    public void ownAdConfig() throws Exception {
        adConfig(null);
    }

    /**
     * The server's ad config naming that source (null: its own), as the SDK fetches it again (past
     * its 20 s throttle) once a fetch started before the switch has landed.
     */
    private static void adConfig(final Integer alli) throws Exception {
        AdService.setThirdParty(alli);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Field last = AdConfig.class.getDeclaredField("mLastRequestMills");
        last.setAccessible(true);
        last.setLong(AdConfig.getInstance(), 0);
        AdConfig.getInstance().refreshAdConfig();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<AdEntity> banner = AdConfig.getInstance().requestAd("banner");
                return banner != null && !banner.isEmpty()
                        && banner.get(0).getSources().getFirst().getAlli() == (alli == null ? 202 : alli);
            }
        });
    }

    /** The SDK's report of an ad of that source (as the reports name it: 1 GDT, 2 Baidu, 4 Toutiao, 23 Kuaishou). */
    private static Callable<Boolean> reported(String event, int source) {
        return tracked("^/report/" + event + " .*\"ad_source\":\"" + source + "\"");
    }

    @Test
    public void toutiaoVideoAdInTheLittlePagerBringsTheLittleVideoEvents() throws Exception {
        adConfig(4);
        final List<String> events = new ArrayList<>();
        app.draraLio.setListener(new JSONObject(), app.main, new PluginBaseHandler() {
            @Override
            public void onEvent(int action, String json, boolean keepCallback) {
                if (json.contains("\"Video")) events.add(json);
            }
        });
        app.call(app.draraLio::littleTiktokVideo, "{}");
        LittleTiktokVideoActivity screen = LittleScreens.next(app.main, LittleTiktokVideoActivity.class);
        final RecyclerView pager = screen.findViewById(R.id.rv_video);
        LittleScreens.page(screen, 0);
        pager.smoothScrollBy(0, pager.getHeight());
        LittleScreens.page(screen, 1);
        pager.smoothScrollBy(0, pager.getHeight());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(2);
                return holder instanceof LittleVideoAdViewHolder.InnerViewHolder
                        && ((LittleVideoAdViewHolder.InnerViewHolder) holder).adEntity.getAdView() instanceof AdToutiaoView;
            }
        });
        LittleVideoAdViewHolder.InnerViewHolder ad = (LittleVideoAdViewHolder.InnerViewHolder) pager.findViewHolderForAdapterPosition(2);
        waitFor(reported("ad_show", 4));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(3, events.size());
        assertTrue(events.get(0).contains("VideoLoad") && events.get(1).contains("VideoAdStartPlay")
                && events.get(2).contains("VideoAdComplete"));
        ad.littleVideoUiView.lookContainer.performClick();
        waitFor(reported("ad_click", 4));
    }

    @Test
    public void toutiaoNativeAdsShowInTheFeed() throws Exception {
        adConfig(20);
        List<AdEntity> loaded = new ArrayList<>();
        placeFeedAds(app.main, "1", 12, loaded);
        waitForSize(loaded, 4);
        assertTrue(loaded.get(0).getAdView() instanceof AdToutiaoNativeView);
        List<View> rows = showInFeed(app.main, loaded);
        waitFor(reported("ad_show", 4));
        View left = null; // its ad view in the left-image holder's player area
        for (int i = 0; i < loaded.size(); i++) {
            if (loaded.get(i).getAdSlotId().equals("feed_left")) left = rows.get(i).findViewById(R.id.layout_player);
        }
        ((ViewGroup) left).getChildAt(0).performClick();
        waitFor(reported("ad_click", 4));
    }

    @Test
    public void kuaishouAdsShowInTheFeed() throws Exception {
        adConfig(23);
        List<AdEntity> loaded = new ArrayList<>();
        placeFeedAds(app.main, "1", 12, loaded);
        waitForSize(loaded, 4);
        assertTrue(loaded.get(0).getAdView() instanceof AdKSView);
        showInFeed(app.main, loaded);
        waitFor(reported("ad_show", 23));
        ((View) loaded.get(0).getLoad()).performClick();
        waitFor(reported("ad_click", 23));
    }

    @Test
    @Config(qualifiers = "h760dp")
    public void baiduAdShowsInTheRelatedList() throws Exception {
        adConfig(2);
        VideoActivity page = videoPage(app.main, "v101");
        final RecyclerView related = page.findViewById(R.id.ui_recycler_relation);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return related.getChildCount() > 1;
            }
        });
        related.scrollBy(0, related.getChildAt(0).getHeight() / 2);
        final View[] ad = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < related.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = related.getChildViewHolder(related.getChildAt(i));
                    if (holder instanceof AdViewHolder && ((AdViewHolder) holder).adEntity != null
                            && ((AdViewHolder) holder).adEntity.getAdView() instanceof AdBaiduView) ad[0] = holder.itemView;
                }
                return ad[0] != null;
            }
        });
        waitFor(reported("ad_show", 2));
        ad[0].performClick();
        waitFor(reported("ad_click", 2));
    }

    @Test
    public void gdtAdShowsInTheBanner() throws Exception {
        adConfig(22);
        VideoActivity page = videoPage(app.main, "v101");
        final ViewGroup banner = page.findViewById(R.id.ui_banner);
        waitFor(reported("ad_show", 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.findViewById(R.id.layout_third_ad) != null;
            }
        });
        ViewGroup pages = banner.findViewById(R.id.ad_viewpager);
        assertTrue(((AdEntity) pages.getChildAt(0).getTag()).getAdView() instanceof AdGDTView);
        View adView = ((ViewGroup) banner.findViewById(R.id.layout_third_ad)).getChildAt(0);
        assertTrue(adView instanceof NativeExpressADView);
        adView.performClick();
        waitFor(reported("ad_click", 1));
    }
}
