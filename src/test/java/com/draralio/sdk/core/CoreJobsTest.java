/*
 * Each test opens MainActivity under Robolectric, takes the DraraLio module the app registered in
 * PluginBridge, and calls its actions as the page does, collecting every JSON answer the handler
 * receives. Calls that reach the local ApiServer answer later, so the tests poll with idle(), up
 * to 500 rounds, until the expected state appears. One server serves the whole class. After each
 * test, pending replies are settled and the process-wide UI config is reset.
 */
package com.draralio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.VideoFeedBackBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.configs.CommentConfig;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.configs.PlayerConfig;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.draralio.sdk.user.YLUser;
import com.lt.app.MainActivity;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.draralio.DraraLio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/**
 * DraraLio's init, setListener/removeListener and login/logout/getToken, as the host page calls
 * them, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * Started once for the class; tracked() lists the requests it has received.
     */
    private static ApiServer server;
    private MainActivity activity;
    private DraraLio draraLio;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records only the JSON text; action and keepCallback are not checked.
     */
    private final PluginBaseHandler handler = new PluginBaseHandler() {
        @Override
        public void onEvent(int action, String json, boolean keepCallback) {
            answers.add(json);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void openApp() {
        // setup() drives the activity through create, start and resume; the cast holds only if the
        // app registered a DraraLio under DRARALIO.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        draraLio = (DraraLio) PluginBridge.getDraraLioModule();
    }

    /** Replies still in flight land in this test, not in the next test's start, where no application exists yet. */
    @After
    public void settleReplies() {
        LittleScreens.settle();
    }

    /** The settings are process-wide: put back the SDK's defaults for the tests after these. */
    @After
    public void restoreUi() {
        YLUIConfig.getInstance().littleLikeShow(true).littleShareShow(true)
                .littleComment(CommentConfig.CommentType.SHOW_COMMENT_ALL)
                .videoLikeShow(true).videoShareShow(true)
                .videoComment(CommentConfig.CommentType.SHOW_COMMENT_ALL)
                .followAvailable(true).feedAvatarClickable(true);
    }

    /**
     * The short sleep lets work on other threads, such as network replies, move ahead before the
     * queued main-thread tasks run; 500 rounds wait at least about five seconds.
     */
    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * It has the same signature as a module action, so method references such as draraLio::init
     * fit it.
     */
    private interface Action {
        void run(JSONObject params, PermissionActivity activity, PluginBaseHandler handler);
    }

    /** Calls the action as the host page does; returns the last answer. */
    private String call(Action action, String params) throws Exception {
        answers.clear();
        action.run(new JSONObject(params), activity, handler);
        // Null when the action answered nothing before returning; otherwise the latest answer.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    private void init() throws Exception {
        assertEquals("{\"code\":0,\"msg\":\"\"}", call(draraLio::init, "{\"accessKey\":\"ak\",\"accessToken\":\"at\"}"));
        // init answers at once, but the server's domains come later, so Net's domain is polled
        // until they arrive or the rounds run out.
        for (int i = 0; i < 500 && Net.getInstance().getDomain() == null; i++) idle();
    }

    @Test
    public void initWithoutAccessKeyIsRefusedAndSoAreLaterCalls() throws Exception {
        // An empty accessKey counts as missing, and the refused init leaves the SDK uninitialised,
        // so getToken is refused too.
        assertEquals("{\"code\":1,\"msg\":\"missing accessKey or accessToken\"}",
                call(draraLio::init, "{\"accessKey\":\"\",\"accessToken\":\"at\"}"));
        assertEquals("{\"code\":1,\"msg\":\"has not been initialized\"}", call(draraLio::getToken, "{}"));
    }

    @Test
    public void initBuildsTheSdkAndAppliesTheUiPreference() throws Exception {
        assertEquals("{\"code\":0,\"msg\":\"\"}", call(draraLio::init, "{\"accessKey\":\"ak\",\"accessToken\":\"at\","
                + "\"uiPreference\":{\"littleComment\":0,\"shortComment\":1,\"littleLikeShow\":false,"
                + "\"littleShareShow\":true,\"shortLikeShow\":false,\"shortShareShow\":true,"
                + "\"followAvailable\":false,\"followChannelAvailable\":true,\"feedAvatarClickable\":false}}"));
        assertTrue(YLInit.hasInit);
        for (int i = 0; i < 500 && Net.getInstance().getDomain() == null; i++) idle();
        // The report domain the server gives points back at the local ApiServer.
        assertTrue(Net.getInstance().getDomain().getReport_domain().startsWith("http://127.0.0.1:"));

        // reports go to the report domain the server gave
        VideoFeedBackBody like = new VideoFeedBackBody();
        like.setVideoid("v-core");
        like.setAction("like");
        YLReport.instance().report(YLReport.EVENT.VIDEO_LIKE, like);
        String sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            idle();
            for (String call : server.tracked()) {
                if (call.startsWith("/report/video_like") && call.contains("v-core")) sent = call;
            }
        }
        assertNotNull(sent);
        // The body carries the action and the access key that was passed to init.
        assertTrue(sent, sent.contains("\"action\":\"like\"") && sent.contains("\"ak\":\"ak\""));

        // littleComment 0 maps to DISMISS_COMMENT, shortComment 1 reaches PlayerConfig as 1, and
        // the short* switches land in FeedConfig.
        assertEquals(CommentConfig.CommentType.DISMISS_COMMENT, LittleVideoConfig.getInstance().getCommentType());
        assertEquals(1, PlayerConfig.getInstance().getCommentType());
        assertFalse(LittleVideoConfig.getInstance().isLikeShow());
        assertTrue(LittleVideoConfig.getInstance().isShareShow());
        assertFalse(FeedConfig.getInstance().isLikeShow());
        assertTrue(FeedConfig.getInstance().isShareShow());
        assertFalse(FeedConfig.getInstance().getFollowShow());
        assertFalse(FeedConfig.getInstance().getAvatarClickable());
    }

    @Test
    public void playerEventsReachTheListenerUntilItIsRemoved() throws Exception {
        init();
        JSONObject kept = new JSONObject(call(draraLio::setListener, "{}"));
        assertEquals(0, kept.getInt("code"));
        UserCallback player = FeedConfig.getInstance().getCallback();

        answers.clear();
        // Event code 2 comes back as STATE_PLAYING under "ShortVideo", and it is answered
        // synchronously, since nothing is idled before the answer is read.
        player.event(2, new PlayData("v1"), 0);
        JSONObject event = new JSONObject(answers.get(0));
        assertEquals("ShortVideo", event.getString("jsonrpc"));
        assertEquals("STATE_PLAYING", event.getJSONObject("params").getString("action"));
        assertEquals("v1", event.getJSONObject("params").getString("video_id"));

        assertEquals("{\"code\":0,\"msg\":\"\"}", call(draraLio::removeListener, "{}"));
        assertNull(FeedConfig.getInstance().getCallback());
        assertNull(LittleVideoConfig.getInstance().getAdVideoCallback());
        answers.clear();
        // The test still holds the old callback, so this shows that the callback itself stops
        // forwarding after removal, not only that the configs were cleared.
        player.event(3, new PlayData("v1"), 0);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void loginKeepsTheServersTokenUntilLogout() throws Exception {
        init();
        call(draraLio::login, "{\"nickName\":\"Ann\",\"avatar\":\"\",\"phone\":\"\",\"userId\":\"core-u1\"}");
        // The token is stored only when the server's login reply arrives, so isLogin is polled.
        for (int i = 0; i < 500 && !YLUser.getInstance().isLogin(); i++) idle();
        String token = new JSONObject(call(draraLio::getToken, "{}")).getJSONObject("data").getString("token");
        assertFalse(token.isEmpty());
        // With an empty phone the user is logged in but not valid, because isValid also needs a
        // stored phone.
        assertFalse(YLUser.getInstance().isValid());


        call(draraLio::login, "{\"nickName\":\"Ann\",\"avatar\":\"\",\"phone\":\"5550100\",\"userId\":\"core-u1\"}");
        // The second login, made with a phone, stores the phone the server returns, which makes
        // the user valid.
        for (int i = 0; i < 500 && !YLUser.getInstance().isValid(); i++) idle();
        assertTrue(YLUser.getInstance().isValid());

        call(draraLio::logout, "{}");
        // Logout only removes preferences, so it is checked without idling.
        assertFalse(YLUser.getInstance().isLogin());
        // After logout, getToken answers with an empty token rather than an error.
        assertEquals("", new JSONObject(call(draraLio::getToken, "{}")).getJSONObject("data").getString("token"));
    }
}
