package com.draralio.sdk.ui.littlevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.common.net.YLHttpClient;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.user.YLUser;
import com.lt.app.MainActivity;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.draralio.DraraLio;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/**
 * The app (MainActivity, DraraLio initialised) and the device around the little-video tests: wifi,
 * a media player that plays every video for 15 s, the screens the app starts, time.
 */
public class LittleScreens {

    public final MainActivity main;
    public final DraraLio draraLio;
    private final List<String> answers = new ArrayList<>();
    private final PluginBaseHandler handler = new PluginBaseHandler() {
        @Override
        public void onEvent(int action, String json, boolean keepCallback) {
            answers.add(json);
        }
    };

    public interface Action {
        void run(JSONObject params, PermissionActivity activity, PluginBaseHandler handler);
    }

    public interface Check {
        boolean ok();
    }

    /** Starts the app and initialises DraraLio, logged out; the API server stand-in must run. */
    public LittleScreens() throws Exception {
        // Every source reports 15000 ms of duration and no preparation delay, so playback does not
        // end during a test.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(15000, 0);
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        draraLio = (DraraLio) PluginBridge.getDraraLioModule();
        // No uiPreference is given, so the app's default comment setting applies.
        call(draraLio::init, "{\"accessKey\":\"ak\",\"accessToken\":\"at\"}");
        waitUntil(() -> Net.getInstance().getDomain() != null);
        // Every instance starts logged out, whatever user an earlier test left behind.
        call(draraLio::logout, "{}");
    }

    /** Calls the action as the host page does; returns the last answer. */
    public String call(Action action, String params) throws Exception {
        // Cleared so that the result belongs to this call only. It is null if the action answered
        // nothing during the call.
        answers.clear();
        action.run(new JSONObject(params), main, handler);
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    public void login(String userId) throws Exception {
        // The phone is fixed and non-empty, so this user may also add comments.
        call(draraLio::login, "{\"nickName\":\"n\",\"avatar\":\"\",\"phone\":\"13900000000\",\"userId\":\"" + userId + "\"}");
        waitUntil(() -> YLUser.getInstance().isLogin());
    }

    /** Lets the app and the server run until the check holds. */
    public static void waitUntil(Check check) {
        for (int i = 0; i < 1000 && !check.ok(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Looper time moves in 50 ms steps, so the app's timers and posted answers run while
            // real time passes for the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", check.ok());
    }

    /**
     * The activity the app started last, shown as a device shows it: its window is up before the
     * server's first answers are handled (a device resumes and shows it in one step).
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is made visible and resumed before the server's first answers are handled.
        return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible().resume().postResume().get();
    }

    /**
     * Waits until the app's requests are answered, as a person waits for a screen to show its
     * state (liked, followed) before a tap; an answer handled after the tap would undo it.
     */
    public static void settle() {
        // Counts the app's running HTTP calls. The idle afterwards delivers the callbacks they
        // posted to the main thread.
        Dispatcher dispatcher = YLHttpClient.instance.getClient().dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager's page at position, once bound and its state shown. */
    public static LittleVideoViewHolder.InnerViewHolder page(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_video);
        // Waits for both a video holder, since ads may sit at the position, and a bound mediaInfo.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) instanceof LittleVideoViewHolder.InnerViewHolder
                && ((LittleVideoViewHolder.InnerViewHolder) list.findViewHolderForAdapterPosition(position)).mediaInfo != null);
        settle();
        return (LittleVideoViewHolder.InnerViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The page's player once its video plays (the display hands the picture its surface). */
    public static PlayerView playing(LittleVideoViewHolder.InnerViewHolder page) {
        waitUntil(() -> texture(page.playerLayout) != null);
        // Robolectric never creates the surface, so the listener is given a new 320x480 surface
        // here, and that starts playback.
        texture(page.playerLayout).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        // The PlayerView is taken to be the first child of playerLayout.
        PlayerView player = (PlayerView) page.playerLayout.getChildAt(0);
        waitUntil(player::isPlaying);
        return player;
    }

    /**
     * Depth-first search that returns the first TextureView found, or null if there is none.
     */
    private static TextureView texture(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = texture(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
