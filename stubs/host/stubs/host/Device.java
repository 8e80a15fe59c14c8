package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device around the app under Robolectric: the system's activity stack (it starts
 * the activities the app asks for, returns their results and destroys finished ones), the user's
 * taps, typing, back and scrolling, the permission prompt, other apps that answer an intent,
 * broadcasts, the app's services (created and started as it asks, destroyed once they stop
 * themselves), the notifications it posts and their taps, time, the Wi-Fi network, the display's
 * surfaces for the videos, and what the screen shows.
 */
class Device {
    private static final long STEP_MS = 50;

    private final PrintStream out;
    private final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** the request code each stacked activity was started for (-1: none) */
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private Activity externalCaller;
    private int externalRequestCode = -1;
    private int toasts;
    /** the video views the display has given a surface */
    private final Set<TextureView> shown = Collections.newSetFromMap(new IdentityHashMap<TextureView, Boolean>());
    /** the app's running services, by class name */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    /** each notification as last reported, by id */
    private final Map<Integer, String> notices = new HashMap<>();

    Device(PrintStream out) {
        this.out = out;
        this.app = RuntimeEnvironment.getApplication();
        // the device is on Wi-Fi (Robolectric's default is mobile data, where the player asks first)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every run sees a connected Wi-Fi network that never changes or drops, unlike a real
        // device, whose network comes and goes.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        stack.add(controller);
        requestCodes.add(-1);
        settle(0);
        return controller.get();
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for ms of its time (at least one step), starting and closing activities. */
    void settle(long ms) {
        long steps = Math.max(1, ms / STEP_MS);
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            pump();
            try {
                Thread.sleep(STEP_MS / 2); // the app's background threads and the server run in real time
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        pump();
    }

    private void pump() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s); // the latest comes first
        }
        for (ShadowActivity.IntentForResult s : started) start(s.intent, s.requestCode);
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) startService(s);
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
        // The loop stops above index 0, so the bottom activity is never closed here even after it
        // finishes, unlike Android, which destroys a finishing activity.
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) close(i);
        }
        surfaces(top().getWindow().getDecorView());
    }

    /** The display gives each video view on screen its surface, as a real one does. */
    private void surfaces(View v) {
        // A view's listener gets one SurfaceTexture (name 0, at least 1x1) the first time it is
        // seen attached. onSurfaceTextureDestroyed is never called, and a view that detaches and
        // attaches again gets no new surface, unlike a real display.
        if (v instanceof TextureView && v.isAttachedToWindow() && ((TextureView) v).getSurfaceTextureListener() != null
                && shown.add((TextureView) v)) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                    Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private void start(Intent intent, int requestCode) {
        // No prompt shows and nothing answers by itself; only permission() answers, where Android
        // shows a dialog to the user.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            out.println("   device: asks for " + Arrays.toString(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            out.println("   device: " + intent + extras(intent) + " goes to another app");
            // Only the latest intent that goes to another app waits for an answer; an earlier one
            // is never answered, where Android answers each caller.
            externalCaller = top();
            externalRequestCode = requestCode;
            return;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            below.pause();
            // the window shows as the activity resumes, before the app's replies come in
            controller.create().start().postCreate(null).visible().resume().postResume();
            below.stop();
            stack.add(controller);
            requestCodes.add(requestCode);
        } catch (Throwable e) {
            out.println("   device: cannot show " + cls.getName() + ": " + e);
            below.resume();
        }
    }

    /** Creates the app's service if it does not run yet, then hands it the intent. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            out.println("   device: service " + intent + " goes to another app");
            return;
        }
        // Flags are always 0 and the return value is ignored, so START_STICKY and similar have no
        // effect here, unlike Android, which restarts a service by them.
        service.get().onStartCommand(intent, 0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) return null;
            name = info.activityInfo.name;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        controller.pause().stop().destroy();
        // A result reaches its caller only when the closed activity was the top one. One closed
        // below the top gives its caller nothing, where Android still delivers it.
        if (index == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            below.restart();
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            below.resume();
        }
    }

    /** The answer of another app to the intent that went to it. */
    void result(int resultCode, Intent data) {
        if (externalCaller == null) {
            out.println("   device: no intent waits for an answer");
            return;
        }
        shadowOf(externalCaller).callOnActivityResult(externalRequestCode, resultCode, data);
        externalCaller = null;
    }

    /** Answers the permission prompt of the topmost activity that asked. */
    void permission(boolean grant, boolean forever) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || answered.contains(request)) continue;
            answered.add(request);
            String[] perms = request.requestedPermissions;
            int[] results = new int[perms.length];
            for (int p = 0; p < perms.length; p++) {
                // One answer covers every permission asked, where Android's prompt answers each
                // one.
                results[p] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[p], !grant && !forever);
            }
            if (grant) shadowOf(app).grantPermissions(perms);
            else shadowOf(app).denyPermissions(perms);
            Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
            return;
        }
        out.println("   device: no permission prompt");
    }

    void back() {
        Dialog dialog = topDialog();
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
    }

    /** A click on the view (or its nearest clickable parent). */
    void click(String id, String text, int index) {
        View view = find(id, text, index);
        if (view == null) return;
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        (target.isClickable() ? target : view).performClick();
    }

    /** Types value into the field as a keyboard does: the field takes focus, the text comes through its input connection. */
    void type(String id, String text, int index, String value) {
        View view = find(id, text, index);
        if (view == null) return;
        view.requestFocus();
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        if (input == null) {
            out.println("   device: " + view.getClass().getName() + " takes no typing");
            return;
        }
        input.commitText(value, 1);
    }

    /** count taps of a finger on the middle of the view, 150 ms apart. */
    void tap(String id, String text, int index, int count) {
        View view = find(id, text, index);
        if (view == null) return;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        }
    }

    /**
     * Brings page to of a pager on screen at once (no frames animate it here); a list is swiped to
     * position to, as a finger does: its frames run as the app settles.
     */
    void scroll(String id, int index, int to) {
        View view = find(id, null, index);
        if (view == null) return;
        try {
            view.getClass().getMethod("setCurrentItem", int.class, boolean.class).invoke(view, to, false);
            return;
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            view.getClass().getMethod("smoothScrollToPosition", int.class).invoke(view, to);
            return;
        } catch (ReflectiveOperationException ignored) {
        }
        out.println("   device: " + view.getClass().getName() + " does not scroll");
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
    }

    private View find(String id, String text, int index) {
        List<View> found = new ArrayList<>();
        int resId = 0;
        if (id != null) {
            resId = id.startsWith("android:") ? app.getResources().getIdentifier(id.substring(8), "id", "android")
                    : app.getResources().getIdentifier(id, "id", app.getPackageName());
        }
        for (View root : roots()) collect(root, resId, text, found);
        if (index >= found.size()) {
            out.println("   device: no view " + (id != null ? "id " + id : "text \"" + text + "\"") + (index > 0 ? " #" + index : ""));
            return null;
        }
        return found.get(index);
    }

    private void collect(View v, int resId, String text, List<View> found) {
        if (!onScreen(v)) return;
        if (resId != 0 ? v.getId() == resId : text != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), resId, text, found);
        }
    }

    /** The windows on screen, the topmost first: showing dialogs, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private static boolean onScreen(View v) {
        return v.isShown() && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    /** The texts the screen shows, topmost window first; an image shows its description in []. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) texts(root, texts);
        return texts;
    }

    private void texts(View v, List<String> texts) {
        if (!onScreen(v)) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (!TextUtils.isEmpty(t)) texts.add(t.toString().trim());
        } else if (!TextUtils.isEmpty(v.getContentDescription()) && !(v instanceof ViewGroup)) {
            texts.add("[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private StatusBarNotification[] notifications() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** The notifications posted, updated or removed since the last look: "#index title | text | progress". */
    List<String> newNotifications() {
        List<String> lines = new ArrayList<>();
        Map<Integer, String> now = new HashMap<>();
        StatusBarNotification[] shown = notifications();
        for (int i = 0; i < shown.length; i++) {
            String notice = notice(shown[i].getNotification());
            now.put(shown[i].getId(), notice);
            if (!notice.equals(notices.get(shown[i].getId()))) lines.add("#" + i + " " + notice);
        }
        for (Map.Entry<Integer, String> gone : notices.entrySet()) {
            if (!now.containsKey(gone.getKey())) lines.add("removed: " + gone.getValue());
        }
        notices.clear();
        notices.putAll(now);
        return lines;
    }

    /** Its title and text, and those and the progress its own view shows. */
    private String notice(Notification n) {
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            if (!TextUtils.isEmpty(n.extras.getCharSequence(key))) parts.add(n.extras.getCharSequence(key).toString());
        }
        if (n.contentView != null) notice(n.contentView.apply(app, null), parts);
        return parts.isEmpty() ? "(no text)" : String.join(" | ", parts);
    }

    private static void notice(View v, List<String> parts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) parts.add(((TextView) v).getText().toString());
        if (v instanceof ProgressBar) parts.add("progress " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) notice(((ViewGroup) v).getChildAt(i), parts);
        }
    }

    /** A tap on the notification at index (or the first showing text): its content intent, else its view's click. */
    void tapNotification(int index, String text) {
        StatusBarNotification[] shown = notifications();
        if (text != null) {
            index = -1;
            for (int i = 0; i < shown.length && index < 0; i++) {
                if (notice(shown[i].getNotification()).contains(text)) index = i;
            }
        }
        if (index < 0 || index >= shown.length) {
            out.println("   device: no notification " + (text != null ? "\"" + text + "\"" : "#" + index));
            return;
        }
        Notification n = shown[index].getNotification();
        if (n.contentIntent != null) {
            send(n.contentIntent);
        } else if (n.contentView != null) {
            View view = n.contentView.apply(app, null, new RemoteViews.InteractionHandler() {
                @Override
                public boolean onInteraction(View v, PendingIntent pendingIntent, RemoteViews.RemoteResponse response) {
                    send(pendingIntent);
                    return true;
                }
            });
            clickFirst(view);
        }
    }

    /** The first view under v that takes a click. */
    private static boolean clickFirst(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickFirst(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            out.println("   device: " + e);
        }
    }

    /** The toast shown since the last look, if any. */
    String newToast() {
        int count = ShadowToast.shownToastCount();
        if (count == toasts) return null;
        toasts = count;
        return ShadowToast.getTextOfLatestToast();
    }

    private static String extras(Intent intent) {
        return intent.getExtras() == null ? "" : " " + intent.getExtras();
    }
}
