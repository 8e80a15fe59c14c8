/*
 * Exercises the PPush module obtained from PluginBridge with a real MainActivity. call() looks up
 * a public action method by name through reflection and invokes it with the JSON parameters, the
 * activity and a recording handler. It then idles the main looper so that replies sent by
 * broadcast arrive, and joins the "data" field of every event heard. The tests cover the
 * registration id, the stop and resume state, the alias and tags replies, the forwarding of
 * received messages and notifications to the page set on PluginBridge, the opening of a notified
 * link, and the listener for page loads.
 */
package com.lt.plugin.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.lt.app.MainActivity;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PPush as the app registers and starts it, with JPMReceiver and PushReceiver from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PPushTest {
    /**
     * Each event's raw JSON in arrival order; the action code and keepCallback are not recorded.
     */
    private final List<String> answers = new ArrayList<>();
    private final PluginBaseHandler handler = new PluginBaseHandler() {
        @Override
        public void onEvent(int action, String json, boolean keepCallback) {
            answers.add(json);
        }
    };
    private Application app;
    private PPush push;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The module is registered under "PPush"; the cast fails if something else is registered
        // there.
        push = (PPush) PluginBridge.getInstance().getModule("PPush");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Makes the call, lets the answer broadcast arrive, and gives the data of the answers heard. */
    private String call(String action, String params) throws Exception {
        answers.clear();
        // getMethod finds only public methods with exactly this signature, so a mistyped action
        // throws NoSuchMethodException; anything the action throws arrives wrapped in
        // InvocationTargetException, and either one fails the test.
        PPush.class.getMethod(action, JSONObject.class, PermissionActivity.class, PluginBaseHandler.class)
                .invoke(push, new JSONObject(params), main, handler);
        // Per the class comment, answers come through the receivers, so they exist only once
        // queued broadcasts are delivered.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder data = new StringBuilder();
        // Each answer must be JSON with a "data" key, or get throws. For example, a single answer
        // {"data":"bob"} gives "bob", and no answers give "".
        for (String answer : answers) data.append(new JSONObject(answer).get("data"));
        return data.toString();
    }

    @Test
    public void registrationAndStoppedState() throws Exception {
        // A registration id must already be available when the test asks for it.
        assertFalse(call("getRegistrationID", "{}").isEmpty());
        assertEquals("false", call("isPushStopped", "{}"));
        call("stopPush", "{}");
        // The stopped state comes back as the text "true" after stopPush and as "false" again
        // after resumePush.
        assertEquals("true", call("isPushStopped", "{}"));
        call("resumePush", "{}");
        assertEquals("false", call("isPushStopped", "{}"));
    }

    @Test
    public void aliasIsAnsweredThroughTheReceiverAndEmptyTagsAreNotSent() throws Exception {
        assertEquals("bob", call("setAlias", "{\"alias\":\"bob\"}"));
        // "" means that no answer carried any data; here no tags are given.
        assertEquals("", call("setTags", "{}"));
    }

    @Test
    public void pushesReachThePageAndAnOpenedNotificationOpensItsLink() throws Exception {
        List<String> page = new ArrayList<>();
        // The page receives each forwarded push as a JSON string.
        PluginBridge.getInstance().setPage(page::add);
        // The three broadcasts go to the receivers declared in the manifest, but only the first
        // two reach the page; the opened notification does not.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m1")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "hello")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"k\":1}"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m2")
                .putExtra(JPushInterface.EXTRA_ALERT, "alert")
                .putExtra(JPushInterface.EXTRA_EXTRA, ""));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"https://example.com/news\"}"));
        // Broadcasts are delivered only when the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, page.size());
        JSONObject message = new JSONObject(page.get(0));
        assertEquals("m1 hello {\"k\":1}", message.getString("messageId") + " " + message.getString("payload") + " " + message.getString("extra"));
        JSONObject notification = new JSONObject(page.get(1));
        assertEquals("m2 alert", notification.getString("messageId") + " " + notification.getString("payload"));
        // The link from the opened notification is started on the application rather than on the
        // activity, as an ACTION_VIEW for its "url".
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/news"), opened.getData());
    }

    @Test
    public void listenerHearsThePageLoad() throws Exception {
        call("setListener", "{}");
        // No idle follows onUrl, so the handler must be answered synchronously.
        push.onUrl("https://example.com/page");
        assertEquals(1, answers.size());
        assertEquals("https://example.com/page", new JSONObject(answers.get(0)).getString("data"));
    }
}
