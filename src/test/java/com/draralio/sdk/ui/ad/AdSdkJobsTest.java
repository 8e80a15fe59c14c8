package com.draralio.sdk.ui.ad;

import static com.draralio.sdk.ui.ad.AdJobsTest.adAt;
import static com.draralio.sdk.ui.ad.AdJobsTest.feed;
import static com.draralio.sdk.ui.ad.AdJobsTest.tracked;
import static com.draralio.sdk.ui.ad.AdJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.littlevideo.LittleVideoAdViewHolder;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.AdSource;
import com.draralio.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.draralio.sdk.ui.ad.ylad.third.GDTEngine;
import com.draralio.sdk.ui.ad.ylad.third.TouTiaoEngine;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.draralio.LittleTiktokVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;

/**
 * The third-party ad sources where the server's ad config (data.json) names them, each through the
 * screen that shows it: the SDK's ad shows there, and its show and tap reach YLReport with that
 * source (as the reports name it: 1 GDT, 2 Baidu, 4 Toutiao, 23 Kuaishou). The splash engines are
 * called as the ad engine calls them.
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

    /** Replies still in flight land in this test, not in the next test's start, where no application exists yet. */
    @After
    public void settleReplies() {
        LittleScreens.settle();
    }

    @Before
    public void openApp() throws Exception {
        app = new LittleScreens();
        // AdJobsTest.seen holds how many requests the server had tracked when this test opened its
        // app.
        AdJobsTest.seen = ApiServer.start(ApiServer.DEFAULT_PORT).tracked().size();
    }

    /**
     * Matches a tracked report of that event whose body gives ad_source as a quoted number, e.g.
     * "ad_source":"4" for Toutiao.
     */
    private static Callable<Boolean> reported(String event, int source) {
        return tracked("^/report/" + event + " .*\"ad_source\":\"" + source + "\"");
    }

    /** The pager's ad page at that position, or null. */
    private static LittleVideoAdViewHolder.InnerViewHolder adPage(RecyclerView pager, int at) {
        RecyclerView.ViewHolder page = pager.findViewHolderForAdapterPosition(at);
        return page instanceof LittleVideoAdViewHolder.InnerViewHolder ? (LittleVideoAdViewHolder.InnerViewHolder) page : null;
    }

    /** Opens the little-video pager and swipes page by page to the ad page of the slot, once its ad is loaded. */
    private LittleVideoAdViewHolder.InnerViewHolder swipeTo(String slot) throws Exception {
        app.call(app.draraLio::littleTiktokVideo, "{}");
        final RecyclerView pager = LittleScreens.next(app.main, LittleTiktokVideoActivity.class).findViewById(R.id.rv_video);
        int at = 0;
        // Stops at the first bound ad page of the slot; a page that is not bound or not an ad
        // gives null and the swipe goes on.
        for (; adPage(pager, at) == null || !adPage(pager, at).adEntity.getAdSlotId().equals(slot); at++) {
            final int next = at + 1;
            // The item after next must exist as well before the pager scrolls.
            waitFor(() -> pager.getAdapter().getItemCount() > next + 1);
            pager.scrollToPosition(next);
            // Scrolling does not bind the page at once, so wait until it has a holder.
            waitFor(() -> pager.findViewHolderForAdapterPosition(next) != null);
        }
        final int position = at;
        // The ad page can be bound before its ad loads; getLoad() is set once it has.
        waitFor(() -> adPage(pager, position) != null && adPage(pager, position).adEntity.getLoad() != null);
        return adPage(pager, position);
    }

    @Test
    public void toutiaoDrawVideoBetweenLittleVideosSendsItsVideoEventsToThePage() throws Exception {
        final List<String> events = new ArrayList<>();
        app.draraLio.setListener(new JSONObject(), app.main, new PluginBaseHandler() {
            @Override
            public void onEvent(int action, String json, boolean keepCallback) {
                // Only events that name a "Video..." value reach the list.
                if (json.contains("\"Video")) events.add(json);
            }
        });
        LittleVideoAdViewHolder.InnerViewHolder ad = swipeTo("little_tt");
        assertTrue(ad.adEntity.getLoad() instanceof TTFeedAd);
        // The SDK's ad view must sit directly in the page's container.
        assertSame(ad.itemView.findViewById(R.id.container), ((TTFeedAd) ad.adEntity.getLoad()).getAdView().getParent());
        waitFor(reported("ad_show", 4));
        waitFor(() -> events.size() >= 2);
        // The load event must come before the start of play.
        assertTrue(events.get(0).contains("\"VideoLoad\"") && events.get(1).contains("\"VideoAdStartPlay\""));
        ad.littleVideoUiView.lookContainer.performClick();
        waitFor(reported("ad_click", 4));
    }

    @Test
    public void gdtExpressFillsTheSlotToutiaoHasNoAdForAndTheUnifiedAdTakesThePagersTap() throws Exception {
        AdViewHolder ad = adAt(feed(app, "2"), 1);
        // the ad server has no material for the slot, its first source (Toutiao) no ad for its code id
        assertEquals(4, ad.adEntity.getFSource().getAlli());
        assertEquals(22, ad.adEntity.getAdSource().getAlli());
        View express = (View) ad.adEntity.getLoad();
        assertTrue(express.isShown());
        // The report names the source 1 (GDT) for this ad.
        waitFor(reported("ad_show", 1));
        express.performClick();
        waitFor(reported("ad_click", 1));

        // in the little-video pager, GDT's unified ad takes the tap on the page's details button
        LittleVideoAdViewHolder.InnerViewHolder unified = swipeTo("little_gdt");
        shadowOf(Looper.getMainLooper()).idle(); // the ad binds its click views once shown
        unified.littleVideoUiView.lookContainer.performClick();
        // The feed's GDT click above also reports source 1, so the slot id is what shows this
        // click came from the pager.
        waitFor(tracked("^/report/ad_click .*\"ad_id\":\"little_gdt\",\"ad_source\":\"1\""));
    }

    @Test
    public void baiduAdShowsInTheThirdChannel() throws Exception {
        // Channel "3" holds the Baidu ad at position 3 and the Kuaishou ad at position 5.
        AdViewHolder ad = adAt(feed(app, "3"), 3);
        assertEquals("feed_baidu", ad.adEntity.getAdSlotId());
        waitFor(reported("ad_show", 2));
        ad.itemView.performClick();
        waitFor(reported("ad_click", 2));
    }

    @Test
    public void kuaishouAdShowsInTheThirdChannel() throws Exception {
        AdViewHolder ad = adAt(feed(app, "3"), 5);
        View kuaishou = (View) ad.adEntity.getLoad();
        assertTrue(kuaishou.isShown());
        waitFor(reported("ad_show", 23));
        kuaishou.performClick();
        waitFor(reported("ad_click", 23));
    }

    /** A splash slot's entity with one source, as the ad engine hands it to a third-party engine. */
    private static AdEntity splash(int alli, String psid, String appid) {
        AdSource source = new AdSource();
        source.setAlli(alli);
        source.setPsid(psid);
        source.setAppid(appid);
        AdEntity entity = new AdEntity();
        entity.setAdSlotId("splash");
        entity.setAdSource(source);
        return entity;
    }

    @Test
    public void gdtSplashWithoutAnAppIdTellsItsListenerItHasNoAd() {
        final List<AdEntity> empty = new ArrayList<>();
        // An empty appid is what sends the engine to its listener's onAdEmpty.
        AdEntity entity = splash(1, "4001", "");
        new GDTEngine("", app.main).request(new YLAdSimpleListener() {
            @Override
            public void onAdEmpty(int adIndex, boolean isOnline, AdEntity adEntity) {
                empty.add(adEntity);
            }
        }, entity, AdConstants.AdName.SPLASH);
        // The listener is told once, before request returns, and with the very entity passed in.
        assertEquals(1, empty.size());
        assertSame(entity, empty.get(0));
    }

    @Test
    public void toutiaoSplashWithoutAListenerLetsItsLoadErrorPass() {
        // a code id that is not a number has no ad: the SDK answers onError, which no listener hears
        new TouTiaoEngine("5001", app.main).request(null, splash(20, "tt_none", "5001"), AdConstants.AdName.SPLASH);
        // Runs the main looper's posted work, so the error answer is handled within this test;
        // nothing may throw though the listener is null.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
