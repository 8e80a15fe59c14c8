package stubs.host;

import com.lt.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.server.ApiServer;

import static org.junit.Assert.assertNotNull;

/**
 * Stand-in for the host program around the app (its web page and the device), run under
 * Robolectric: starts the API server stand-in, then the app (App, MainActivity), reads a calls file
 * and makes each call on the main thread, lets the app run, and prints every answer and event that
 * reaches the page, and after each call the toast shown, the notifications posted, updated or
 * removed, the ad clicks reported to the server, the top activity and the texts on screen. The
 * screen is a phone's (h760dp).
 *
 *   mvn -q test -Dtest=HostRun -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=calls.example.json
 *
 * The calls file is a JSON array of {"module", "action", "params", "settle"}: module is a name
 * registered in PluginBridge (DraraLio, Scan, PPicker, PPush), called as the page calls it (see
 * Page), or "host" for what the page and the user do around the calls:
 *   click {id | text, index}     a click on the view with that id (android:NAME for the system's)
 *                                or text, on the topmost window (dialogs first)
 *   tap {id | text, index, count} count taps of a finger on it (2: a double tap)
 *   type {id | text, index, value} types value into that field
 *   scroll {id, index, to}       a pager's page, or a swipe of a list to a position
 *   back                         the back key
 *   wait {ms}                    lets the app run ms longer
 *   permission {grant, forever}  answers the permission prompt (forever: do not ask again)
 *   requestPermissions {permissions}, requestPermissionsWithCallback {permissions}
 *                                the page asks MainActivity for permissions
 *   result {resultCode, uri | uris}  the answer of the other app an intent went to (a picker)
 *   broadcast {action, extras}   a broadcast to the app (number extras as int)
 *   album {text}                 the page's answer to Scan's album hook
 *   load {url}                   the page loads url (PluginLifecycle.onUrl)
 *   features {on: [...]}         the features enabled (the app ships res/values/plugin.xml's)
 *   fullscreen {text}            shows a view by FullscreenDialogFragment.showFullscreen
 *   notification {index | text}  a tap on a notification (the first that shows text)
 *   feedExpress {channelId, type, size}  shows the SDK's feed card (FeedExpress) in a box on the
 *                                top screen, with a CustomListener that prints what it hears
 * After each call the app runs "settle" ms (default 1500) of its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class, qualifiers = "h760dp")
public class HostRun {
    private static final long SETTLE_MS = 1500;
    /** the length of every video the device plays */
    private static final int VIDEO_MS = 15000;
    /** the server's tracked calls already looked at */
    private static int reported;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        assertNotNull("name the calls file: -Dcalls=FILE", file);
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        PrintStream out = System.out;
        // the device's media player plays any video for VIDEO_MS
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source reports a duration of 15000 ms, whatever the file, unlike a real
                // player, which reads the actual length.
                return new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100);
            }
        });
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
        try {
            Device device = new Device(out);
            MainActivity main = device.launch(MainActivity.class);
            Page page = new Page(out, device, main);
            out.println("== started");
            report(out, device, server);
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                JSONObject params = call.optJSONObject("params") != null ? call.optJSONObject("params") : new JSONObject();
                String label = "#" + (i + 1);
                out.println(label + " " + call.optString("module") + "." + call.optString("action") + " " + params);
                try {
                    page.call(label, call.optString("module"), call.optString("action"), params);
                } catch (Exception e) {
                    out.print("   error: ");
                    e.printStackTrace(out);
                }
                device.settle(call.optLong("settle", SETTLE_MS));
                report(out, device, server);
            }
        } finally {
            ApiServer.stop();
        }
    }

    private static void report(PrintStream out, Device device, ApiServer server) {
        // the ad clicks the app reported to the server since the last call
        List<String> tracked = server.tracked();
        for (String call : tracked.subList(reported, tracked.size())) {
            if (call.startsWith("/report/ad_click")) out.println("   server: " + call);
        }
        reported = tracked.size();
        String toast = device.newToast();
        if (toast != null) out.println("   toast: " + toast);
        for (String notification : device.newNotifications()) out.println("   notification " + notification);
        out.println("   top: " + device.top().getClass().getSimpleName());
        out.println("   screen: " + String.join(" | ", device.texts()));
        out.flush();
    }
}
