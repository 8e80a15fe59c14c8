/*
 * Runs the plugin's screens end to end under Robolectric. Before each test it builds MainActivity,
 * inits DraraLio with a key and token, and waits for Net's domain. Tests then call DraraLio the
 * way the page would (shortVideo, play, login), or build FeedExpress and a holder directly.
 * ApiServer is started once for the class, so the report calls it tracks accumulate across tests
 * and plays() counts against a baseline. Opened activities are read from the host's next started
 * Intent and built from it. waitFor alternates sleeps with 100 ms clock advances and fails after
 * 300 rounds, and settle runs five such rounds with no condition.
 */
package com.draralio.sdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.ui.download.DownLoadBroadcast;
import com.draralio.sdk.ui.custom.CustomListener;
import com.draralio.sdk.ui.custom.FeedExpress;
import com.draralio.sdk.ui.feed.ChannelFeedFragment;
import com.draralio.sdk.ui.feed.FeedFragment;
import com.draralio.sdk.ui.follow.FollowFragment;
import com.draralio.sdk.ui.follow.MediaRecycleHViewHolder;
import com.draralio.sdk.ui.follow.MediaRecycleViewHolder;
import com.draralio.sdk.ui.follow.MediaRecycleVViewHolder;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.ui.littlevideo.LittleVideoModel;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.ui.video.feedsytle.InnerFeedViewHolder;
import com.draralio.sdk.ui.video.feedsytle.VideoFeedFragment;
import com.draralio.sdk.ui.video.normal.InnerViewHolder;
import com.draralio.sdk.ui.video.normal.VideoFragment;
import com.draralio.sdk.user.YLUser;
import com.lt.app.MainActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.draralio.DraraLio;
import com.lt.plugin.draralio.ShortVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The short-video screen, the video page and FeedExpress, as the page's calls open them, against
 * the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {

    private MainActivity host;
    private DraraLio draraLio;
    /**
     * Ignores every event the plugin reports; the tests check the screens instead.
     */
    private final PluginBaseHandler handler = new PluginBaseHandler() {
        @Override
        public void onEvent(int action, String json, boolean keepCallback) {
        }
    };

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
    public void init() throws Exception {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        draraLio = (DraraLio) PluginBridge.getDraraLioModule();
        draraLio.init(new JSONObject("{\"accessKey\":\"k\",\"accessToken\":\"t\"}"), host, handler);
        waitFor(() -> Net.getInstance().getDomain() != null);
    }

    /** Runs the main looper (and its clock) until the condition holds, as the replies come in. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) return;
            Thread.sleep(10);
            // Each round sleeps 10 ms and moves the clock 100 ms, so 300 rounds allow about 30 s
            // of looper time before the test fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("timed out");
    }

    /** Lets the replies in flight arrive. */
    private static void settle() throws Exception {
        // Five rounds: at least 100 ms of real time and 500 ms of looper clock.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private <T extends android.app.Activity> T open(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each open consumes one start;
        // the class check fails if another activity was started first.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the same Intent, so the extras reach the activity's onCreate.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private ShortVideoActivity shortVideo(int playerStyle) throws Exception {
        // playerStyle 1 makes a tap play inline, and 2 makes it open VideoActivity, as
        // tapPlaysInlineWithStyleOneAndOpensTheVideoPageOtherwise shows.
        draraLio.shortVideo(new JSONObject("{\"title\":\"Videos\",\"playerStyle\":" + playerStyle + "}"), host, handler);
        ShortVideoActivity activity = open(ShortVideoActivity.class);
        assertEquals("Videos", activity.getSupportActionBar().getTitle());
        return activity;
    }

    /** The first channel's feed, once its first page is shown. */
    private FeedFragment firstFeed(final ShortVideoActivity activity) throws Exception {
        final FeedFragment[] feed = new FeedFragment[1];
        waitFor(() -> {
            // The first fragment is taken as the channel container; its children are the channel
            // feeds the pager has built so far.
            android.support.v4.app.Fragment channels = activity.getSupportFragmentManager().getFragments().get(0);
            for (android.support.v4.app.Fragment f : channels.getChildFragmentManager().getFragments()) {
                Channel channel = ((FeedFragment) f).channel;
                // A feed's channel can still be null, so the check guards against that before
                // matching channel id "1".
                if (channel != null && channel.getId().equals("1")) feed[0] = (FeedFragment) f;
            }
            // The view must exist too, since list() looks the RecyclerView up in it.
            return feed[0] != null && feed[0].getView() != null;
        });
        final RecyclerView list = list(feed[0]);
        // Both the adapter and the laid-out rows must exceed one, so getChildAt(0) in the tests
        // refers to a bound row.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        return feed[0];
    }

    private static RecyclerView list(FeedFragment feed) {
        return feed.getView().findViewById(R.id.rv_video);
    }

    /** The video rows the feed shows (view type 0: its MediaViewHolder), ads and the footer left out. */
    private static int videos(RecyclerView list) {
        int videos = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) videos++;
        }
        return videos;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void shortVideoShowsChannelsAndPagesTheFeed() throws Exception {
        ShortVideoActivity activity = shortVideo(1);
        FeedFragment feed = firstFeed(activity);
        final RecyclerView list = list(feed);
        ViewPager pager = activity.findViewById(R.id.vp_channel);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("搞笑", pager.getAdapter().getPageTitle(1));
        assertEquals("雪山脚下的清晨", text(list.getChildAt(0), R.id.tv_media_title));
        // The first page brings 4 videos.
        assertEquals(4, videos(list)); // a page

        // Reaching the end loads the next pages, until the channel's 10 videos are all there.
        for (int i = 0; i < 10 && videos(list) < 10; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
        }
        assertEquals(10, videos(list));

        // Refresh replaces them with the first page again.
        feed.refresh();
        // Refresh must bring the list back to the first page's 4 videos.
        waitFor(() -> videos(list) == 4);
    }

    @Test
    public void likeChangesTheCountAndTheServersState() throws Exception {
        draraLio.login(new JSONObject("{\"nickName\":\"n\",\"avatar\":\"\",\"phone\":\"1\",\"userId\":\"u-like\"}"), host, handler);
        waitFor(() -> YLUser.getInstance().isLogin());
        View row = list(firstFeed(shortVideo(1))).getChildAt(0);
        // The starting count is read from the row, so the check holds whatever count the server
        // already had.
        int before = Integer.parseInt(text(row, R.id.tv_like));
        row.findViewById(R.id.rl_like).performClick();
        // The count must change at once on tap, before any reply.
        assertEquals(String.valueOf(before + 1), text(row, R.id.tv_like));

        // The server's like state, asked until the like has reached it.
        final Map<String, String> params = new HashMap<>();
        params.put("id", "v101");
        params.put("user_hash", YLUser.getInstance().getUserHash());
        final List<UgcIsLike> state = new ArrayList<>();
        waitFor(() -> {
            // Each round looks at the last answer; while it is not liked yet, another checkUgcLike
            // is sent and false returned, so waitFor idles the looper for its reply.
            if (!state.isEmpty() && state.get(state.size() - 1).getData().getIs_like() == 1) return true;
            YLUserRequest.instance().checkUgcLike(params, new NSubscriber<UgcIsLike>() {
                @Override
                public void onNext(UgcIsLike like) {
                    state.add(like);
                }

                @Override
                public void onError(Throwable e) {
                    fail(e.toString());
                }
            });
            return false;
        });
        // The server's like_num must match the one added on screen.
        assertEquals(before + 1, state.get(state.size() - 1).getData().getLike_num());
    }

    @Test
    public void shareCallsTheCallbackAndTheAvatarOpensTheAuthorPage() throws Exception {
        final List<String> shared = new ArrayList<>();
        FeedConfig.getInstance().setShareCallback((context, info) -> shared.add(info.getVideo_id()));
        YLUIConfig.getInstance().feedAvatarClickable(true);
        ShortVideoActivity activity = shortVideo(1);
        View row = list(firstFeed(activity)).getChildAt(0);
        row.findViewById(R.id.ic_share).performClick();
        // Cleared right after the tap, before any assertion can fail, so the callback does not
        // stay set in FeedConfig.
        FeedConfig.getInstance().setShareCallback(null);
        assertEquals("[v101]", shared.toString());
        // The header is clickable only because feedAvatarClickable(true) was set before the screen
        // was built.
        assertTrue(row.findViewById(R.id.layout_cp_header).isClickable());
        row.findViewById(R.id.layout_cp_header).performClick();
        assertEquals(CpDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapPlaysInlineWithStyleOneAndOpensTheVideoPageOtherwise() throws Exception {
        ShortVideoActivity activity = shortVideo(1);
        final View row = list(firstFeed(activity)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within 500 ms of the start are dropped
        row.findViewById(R.id.layout_content).performClick();
        // The inline player is attached to the row after the tap, so the test waits for it.
        waitFor(() -> ((ViewGroup) row.findViewById(R.id.layout_player)).getChildCount() > 0);
        assertTrue(((ViewGroup) row.findViewById(R.id.layout_player)).getChildAt(0) instanceof PlayerView);
        assertEquals(View.GONE, row.findViewById(R.id.layout_content).getVisibility());

        // full screen turns the screen, which stays the same activity; the first back leaves it, the second closes
        row.findViewById(R.id.play_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The activity declares it handles orientation changes itself, which is why turning the
        // screen keeps the same instance.
        assertTrue((activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).configChanges
                & ActivityInfo.CONFIG_ORIENTATION) != 0);
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second shortVideo with style 2 opens a new screen; its intent is consumed by open, so
        // the next started intent is the one from the tap.
        View other = list(firstFeed(shortVideo(2))).getChildAt(0);
        other.findViewById(R.id.layout_content).performClick();
        VideoActivity page = open(VideoActivity.class);
        // The tapped video reaches VideoActivity as the serialized MediaInfo in the "data" extra.
        assertEquals("v101", ((MediaInfo) page.getIntent().getSerializableExtra("data")).getVideo_id());
    }

    @Test
    public void followChannelShowsTheFollowedAuthorsAndTheirVideos() throws Exception {
        // Enabled only inside try, and switched off in finally so later tests keep the default
        // channels.
        YLUIConfig.getInstance().followChannelAvailable(true);
        try {
            // Logged out first, so the follow page must show its empty text.
            YLUser.getInstance().logout();
            ShortVideoActivity activity = shortVideo(1);
            final ChannelFeedFragment channels = (ChannelFeedFragment) activity.getSupportFragmentManager().getFragments().get(0);
            waitFor(() -> channels.getCurrentPage() instanceof FollowFragment);
            assertEquals("关注", ((ViewPager) activity.findViewById(R.id.vp_channel)).getAdapter().getPageTitle(0));
            View page = channels.getCurrentPage().getView();
            assertEquals(View.VISIBLE, page.findViewById(R.id.tv_follow_none).getVisibility()); // logged out

            // logged in, it follows cp3 (little videos) and then cp1 (short videos) as the pager's
            // follow does: on the server, then a FollowEvent
            draraLio.login(new JSONObject("{\"nickName\":\"n\",\"avatar\":\"\",\"phone\":\"1\",\"userId\":\"u-follow\"}"), host, handler);
            waitFor(() -> YLUser.getInstance().isLogin());
            for (String cp : new String[]{"cp3", "cp1"}) {
                Provider provider = new Provider();
                provider.setId(cp);
                new LittleVideoModel().follow(provider, 0);
                // Each follow is awaited before the next, so both authors are followed before the
                // lists are checked.
                waitFor(provider::isFollowd);
            }
            final RecyclerView cps = page.findViewById(R.id.rv_follow_cp);
            final RecyclerView videos = page.findViewById(R.id.rv_follow_video);
            waitFor(() -> cps.getChildCount() == 2 && videos.getAdapter().getItemCount() == 10); // 6 of cp1, 4 of cp3
            assertEquals(View.GONE, page.findViewById(R.id.tv_follow_none).getVisibility());
            assertEquals("旅行日记", text(cps.getChildAt(0), R.id.nick_name));

            // cp1's videos open the video page, cp3's the pager; the author opens the author page
            assertTrue(videos.findViewHolderForAdapterPosition(0) instanceof MediaRecycleHViewHolder);
            videos.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Scrolls first, because findViewHolderForAdapterPosition returns null for rows not
            // laid out.
            videos.scrollToPosition(6);
            waitFor(() -> videos.findViewHolderForAdapterPosition(6) instanceof MediaRecycleVViewHolder);
            videos.findViewHolderForAdapterPosition(6).itemView.performClick();
            assertEquals(LittleVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            cps.getChildAt(0).performClick();
            Intent author = shadowOf(activity).getNextStartedActivity();
            assertEquals(CpDetailActivity.class.getName(), author.getComponent().getClassName());
            assertEquals(1, author.getIntExtra("type", 0)); // the short-video list
        } finally {
            YLUIConfig.getInstance().followChannelAvailable(false);
        }
    }

    @Test
    @Config(qualifiers = "h760dp") // a phone's height: the player and the banner ad leave room for the list
    public void playOpensTheVideoPageWithTitleAuthorAndRelated() throws Exception {
        draraLio.play(new JSONObject("{\"videoId\":\"v101\"}"), host, handler);
        final VideoActivity page = open(VideoActivity.class);
        final RecyclerView related = page.findViewById(R.id.ui_recycler_relation);
        // The header appears before the detail reply, so the test waits for both a filled title
        // and at least two rows below it.
        waitFor(() -> related.getChildCount() > 2 && !text(related.getChildAt(0), R.id.ui_video_title).isEmpty());
        View header = related.getChildAt(0);
        assertEquals("雪山脚下的清晨", text(header, R.id.ui_video_title));
        assertEquals("旅行日记", text(header, R.id.ui_video_cp_name));
        int videos = 0;
        // Index 0 is the header, so counting starts at 1.
        for (int i = 1; i < related.getChildCount(); i++) {
            if (related.getChildViewHolder(related.getChildAt(i)) instanceof InnerViewHolder) videos++;
        }
        assertTrue(videos > 0);
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof VideoFragment);
    }

    /** The videos the feed-style video page shows, in order (its ads left out). */
    private static List<String> shown(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only rows laid out have holders, which is why the test runs at h4000dp.
            if (holder instanceof InnerFeedViewHolder) ids.add(((InnerFeedViewHolder) holder).mMediaInfo.getVideo_id());
        }
        return ids;
    }

    /** How often a player started the video, as the report server heard it. */
    private static int plays(String videoId) throws Exception {
        int plays = 0;
        for (String call : ApiServer.start(ApiServer.DEFAULT_PORT).tracked()) {
            // Counts the tracked report calls whose body names this video id.
            if (call.startsWith("/report/video_click") && call.contains("\"videoid\":\"" + videoId + "\"")) plays++;
        }
        return plays;
    }

    @Test
    @Config(qualifiers = "h4000dp") // the whole list fits, so each page shown asks for the next
    public void feedStylePagePlaysTheVideoOnceAboveEachRelatedVideoOnce() throws Exception {
        FeedConfig.getInstance().setPlayerStyle(VideoActivity.STYLE_FEED);
        try {
            // A baseline, because the server's tracked calls include earlier tests' plays.
            int played = plays("v101");
            draraLio.play(new JSONObject("{\"videoId\":\"v101\"}"), host, handler);
            VideoActivity page = open(VideoActivity.class);
            final RecyclerView list = page.findViewById(R.id.ui_recycler);
            waitFor(() -> shown(list).size() >= 10);
            LittleScreens.settle();
            assertEquals("[v101, v102, v103, v104, v105, v106, v107, v108, v109, v110]", shown(list).toString());
            // Exactly one more play report means loading the later pages did not start the video
            // again.
            assertEquals(played + 1, plays("v101")); // the next pages leave the video playing

            // another video starts the page again
            MediaInfo other = new MediaInfo();
            other.setVideo_id("v102");
            ((VideoFeedFragment) page.getSupportFragmentManager().getFragments().get(0)).onNewIntent(other);
            waitFor(() -> shown(list).size() >= 10 && shown(list).get(0).equals("v102"));
            LittleScreens.settle();
            // v102 moves to the top and v101 takes its place second; the rest keep their order.
            assertEquals("[v102, v101, v103, v104, v105, v106, v107, v108, v109, v110]", shown(list).toString());
        } finally {
            // Restores style 1 even when an assertion fails.
            FeedConfig.getInstance().setPlayerStyle(1);
        }
    }

    @Test
    public void playWithAnEmptyVideoIdShowsTheError() throws Exception {
        draraLio.play(new JSONObject("{\"videoId\":\"\"}"), host, handler);
        final VideoActivity page = open(VideoActivity.class);
        final View loading = page.findViewById(R.id.ui_relate_loading);
        // The page must end with its loading view showing the retry text, compared against the
        // string resource.
        waitFor(() -> text(loading, R.id.yl_ub_loading_text).equals(page.getString(R.string.yl_ub_no_net_retry)));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void feedExpressLoadsACardAndOpensTheVideoPage() throws Exception {
        final FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        final List<MediaList> loaded = new ArrayList<>();
        new FeedExpress().show(root, "1", new CustomListener() {
            public void onSuccess(int hashcode, MediaList mediaList) { loaded.add(mediaList); }
            // Any error or empty answer fails the test at once.
            public void onError(int hashcode, Throwable throwable) { fail(throwable.toString()); }
            public void noData(int hashcode) { fail("no data"); }
            public void onShow(View view, MediaInfo mediaInfo) { }
            public void onClick(View view, MediaInfo mediaInfo) { }
        });
        waitFor(() -> !loaded.isEmpty());
        MediaInfo first = loaded.get(0).getData().get(0);
        // The card must show the title of the first video loaded.
        assertEquals(first.getTitle(), text(root, R.id.tv_media_title));
        root.performClick();
        VideoActivity page = open(VideoActivity.class);
        assertEquals(first.getVideo_id(), ((MediaInfo) page.getIntent().getSerializableExtra("data")).getVideo_id());
    }

    @Test
    public void aFeedShownAgainWithItsFooterOnScreenKeepsRunning() throws Exception {
        ShortVideoActivity activity = shortVideo(1);
        final RecyclerView list = list(firstFeed(activity));
        for (int i = 0; i < 10 && videos(list) < 10; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
        }
        // After all 10 videos, one more scroll puts the footer on screen; switching away and back
        // must throw nothing and leave page 0 current.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the load-more footer on screen
        settle();
        ViewPager pager = activity.findViewById(R.id.vp_channel);
        pager.setCurrentItem(1);
        settle();
        pager.setCurrentItem(0); // the first channel's page shown again
        settle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aDownloadProgressReachingAFeedNotYetLaidOutIsHarmless() throws Exception {
        ShortVideoActivity activity = shortVideo(1);
        firstFeed(activity);
        ((ViewPager) activity.findViewById(R.id.vp_channel)).setCurrentItem(1); // builds channel 3's page, laid out on the next frame
        Intent progress = new Intent(DownLoadBroadcast.updateAction);
        // An empty Download for channel "3" and material "m"; the test passes when the broadcast
        // and the idles throw nothing.
        progress.putExtra("download", new Download());
        progress.putExtra("ChannelID", "3");
        progress.putExtra("MaterialID", "m");
        activity.sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    @Test
    public void aFollowedVideoWithoutAuthorLeavesTheHeaderTapAlone() throws Exception {
        // Built outside any list, and the video it binds has no author set.
        MediaRecycleViewHolder holder = (MediaRecycleViewHolder) MediaRecycleHViewHolder.createViewHolder(new FrameLayout(host));
        MediaInfo video = new MediaInfo();
        video.setVideo_id("v-alone");
        holder.onBindViewHolder(0, video);
        holder.mCpHeaderLayout.performClick();
        // null means the header tap started no activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theInlinePlayerPlayingAnotherVideoKeepsOnePlayer() throws Exception {
        ShortVideoActivity activity = shortVideo(1);
        FeedFragment feed = firstFeed(activity);
        final View row = list(feed).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within 500 ms of the start are dropped
        row.findViewById(R.id.layout_content).performClick();
        final ViewGroup player = row.findViewById(R.id.layout_player);
        waitFor(() -> player.getChildCount() > 0);
        // Reads the next row's MediaInfo from the tag on its header.
        MediaInfo other = (MediaInfo) list(feed).getChildAt(1).findViewById(R.id.layout_cp_header).getTag(R.id.yl_media); // the next row's video
        feed.getPlayerModel().play(other, null);
        // Playing another video through the same player model must leave exactly one child in the
        // first row's player layout.
        assertEquals(1, player.getChildCount());
    }
}
