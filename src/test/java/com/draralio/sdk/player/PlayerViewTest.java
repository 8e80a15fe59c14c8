/*
 * Drives PlayerView against Robolectric's ShadowMediaPlayer, which is given a duration for one URL
 * and an IOException for another before each test. Each test sets the active network type and
 * hands the view a PlayData holding one Play. It then fires the texture's surface listener by hand
 * and compares the event codes the user callback recorded, in order. Steps that depend on time,
 * such as completion, advance the main looper's clock. The last test also runs the SDK init and
 * play flow against ApiServer and reads what that server tracked.
 */
package com.draralio.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.player.entity.PlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private static final String URL = "http://127.0.0.1/v1.mp4";
    private static final String BAD_URL = "http://127.0.0.1/broken.mp4";

    private Activity activity;
    private PlayerView playerView;
    // "code:videoId" of every event but the position ticks (11)
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // the device's decoder: a 5 s video, and a URL it cannot open
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Opening BAD_URL as a data source throws this IOException in the media player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD_URL), new IOException("unreachable"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        playerView = new PlayerView(activity);
        activity.setContentView(playerView);
        playerView.addUserCallback(new UserCallback() {
            @Override
            public boolean event(int event, PlayData data, int status) {
                if (event != 11) events.add(event + ":" + data.getVideoId());
                return false;
            }
        });
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the type changes between tests; the other arguments keep the network available and
        // connected, and TYPE_MOBILE is what makes mobileDataWaitsForContinue hold the start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void play(String videoId, String url, long size) {
        PlayData data = new PlayData(videoId);
        Play play = new Play();
        play.setUri(url);
        play.setSize(size);
        // The playlist holds one Play, whose size is the figure the mobile-data tip shows.
        data.setPlayList(new ArrayList<>(Arrays.asList(play)));
        playerView.playDirect(data);
        showSurface();
    }

    /** The display gives the picture its surface, which starts prepare. */
    private void showSurface() {
        ViewGroup container = playerView.findViewById(R.id.yl_player_container);
        // The TextureView that playDirect placed is taken as the container's first child; a
        // ClassCastException here means another view came first.
        TextureView texture = (TextureView) container.getChildAt(0);
        // The listener is called directly with a 320×180 surface, and the idle then runs what the
        // player posted in response.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesAndCompletes() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        play("v1", URL, 0);
        // On Wi-Fi with size 0, exactly codes 1 then 2 must come, and the player must be playing.
        assertEquals(Arrays.asList("1:v1", "2:v1"), events);
        assertTrue(playerView.isPlaying());

        playerView.pause();
        assertEquals("3:v1", events.get(2));
        assertFalse(playerView.isPlaying());

        playerView.resume();
        // Resume must add 12 then 2 right after pause's 3, at indexes 3 and 4.
        assertEquals(Arrays.asList("12:v1", "2:v1"), events.subList(3, 5));
        // Six seconds of clock cover the 5000 ms duration set in setUp, so 6 is the last event and
        // the player reports complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("6:v1", events.get(events.size() - 1));
        assertTrue(playerView.isComplete());
    }

    @Test
    public void unplayableUrlGivesError() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        play("v2", BAD_URL, 0);
        // Only 8 may arrive, because the IOException stops the player before any 1; the error
        // controls must also show.
        assertEquals(Arrays.asList("8:v2"), events);
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.player_error_ctrl_layout).getVisibility());
    }

    @Test
    public void mobileDataWaitsForContinue() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // 3 × 1024 × 1024 = 3,145,728 bytes; the tip is checked against FSString.getFileSize of
        // the same number, not a fixed text.
        play("v3", URL, 3 * 1024 * 1024);
        assertEquals(Arrays.asList("9:v3"), events);
        assertFalse(playerView.isPlaying());
        TextView tip = playerView.findViewById(R.id.tip);
        assertTrue(tip.getText().toString().contains(FSString.getFileSize(3 * 1024 * 1024)));

        // "continue" (66316) opens the video
        playerView.findViewById(R.id.continue_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continue needs no new surface, and the usual 1 then 2 follow the earlier 9.
        assertEquals(Arrays.asList("9:v3", "1:v3", "2:v3"), events);
        assertTrue(playerView.isPlaying());
    }

    @Test
    public void notNeededToPlayHoldsTheStartUntilResume() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Set before play, so 1 still arrives but 2 waits until resume.
        playerView.setNeedPlay(false);
        play("v4", URL, 0);
        assertEquals(Arrays.asList("1:v4"), events);
        assertFalse(playerView.isPlaying());

        playerView.resume();
        assertEquals(Arrays.asList("1:v4", "2:v4"), events);
        assertTrue(playerView.isPlaying());
    }

    @Test
    public void backLeavesFullScreenFirst() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // the feed's inline player: its back button shows only in full screen
        playerView.setControllerStyle(4);
        play("v5", URL, 0);
        View back = playerView.findViewById(R.id.per_player_goback);
        assertEquals(View.GONE, back.getVisibility());
        playerView.findViewById(R.id.play_full_screen).performClick();
        // Tapping full screen must report 100 and make the back button visible.
        assertEquals("100:v5", events.get(events.size() - 1));
        assertEquals(View.VISIBLE, back.getVisibility());
        // in full screen the player may not be released, and back returns to the small player
        assertFalse(playerView.release());
        assertFalse(playerView.canBack());
        assertEquals("101:v5", events.get(events.size() - 1));
        assertTrue(playerView.canBack());
    }

    @Test
    public void playsAgainAfterRelease() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        play("v6", URL, 0);
        // Outside full screen, release returns true, and the same view must then accept a new
        // PlayData.
        assertTrue(playerView.release());
        play("v7", URL, 0);
        // Only the last two events are compared, because v6's events come before them.
        assertEquals(Arrays.asList("1:v7", "2:v7"), events.subList(events.size() - 2, events.size()));
        assertTrue(playerView.isPlaying());
        // isShown requires the container and every ancestor to be visible, so release must not
        // leave any of them hidden.
        assertTrue(playerView.findViewById(R.id.yl_player_container).isShown());
    }

    /** Runs the main looper until the replies in flight have arrived. */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle; it returns quietly on timeout,
        // leaving the next assertion to fail.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playAsksTheServerForTheUrlsAndReportsPlayTime() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
        try {
            YLInit.getInstance().setApplication(RuntimeEnvironment.getApplication())
                    .setAccessKey("key").setAccessToken("token").build();
            // play asks the server for URLs, so the domain from init must be set first.
            waitFor(() -> Net.getInstance().getDomain() != null);
            setNetwork(ConnectivityManager.TYPE_WIFI);
            // the device plays whatever file the server names
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
            final ViewGroup container = playerView.findViewById(R.id.yl_player_container);

            MediaInfo info = new MediaInfo();
            info.setVideo_id("v101");
            playerView.play(info);
            // The texture is added only after the server's reply, so the test waits for the
            // container to gain a child before giving it a surface.
            waitFor(() -> container.getChildCount() > 0);
            showSurface();
            assertEquals(Arrays.asList("1:v101", "2:v101"), events);

            // 2 s played, then paused: the play time and the pause reach the report endpoint
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            playerView.pause();
            // The test waits until both report names appear among the tracked calls; "et":2 then
            // matches the 2 s of clock advanced before the pause.
            waitFor(() -> server.tracked().toString().contains("video_play_tm")
                    && server.tracked().toString().contains("video_pause"));
            assertTrue(server.tracked().toString().contains("\"et\":2"));
            assertTrue(server.tracked().toString().contains("video_pause"));

            // a video the server does not know gives no URLs, so an error
            MediaInfo unknown = new MediaInfo();
            unknown.setVideo_id("nope");
            // The current texture is kept so the wait below can tell when the new play has
            // replaced it.
            final View lastTexture = container.getChildAt(0);
            playerView.play(unknown);
            waitFor(() -> container.getChildAt(0) != lastTexture);
            showSurface();
            assertEquals("8:nope", events.get(events.size() - 1));
        } finally {
            ApiServer.stop();
        }
    }
}
