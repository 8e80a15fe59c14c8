// Stands in for the JPush client (cn.jpush.android.api.JPushInterface). The push service is not
// here: this keeps the app's registration id, stopped state, alias and tags in SharedPreferences,
// and answers each alias or tag call, with the caller's sequence, by a broadcast to the app's
// JPushMessageReceiver (the manifest's receiver of RECEIVE_MESSAGE). No push arrives by itself.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** The answer broadcast: its action, the JPushMessage it carries, and whether it answers a tag call. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATOR_MESSAGE = "cn.jpush.android.OPERATOR_MESSAGE";
    public static final String EXTRA_OPERATOR_TAGS = "cn.jpush.android.OPERATOR_TAGS";

    private static final String K_REGISTRATION_ID = "registration_id";
    private static final String K_STOPPED = "stopped";
    private static final String K_ALIAS = "alias";
    private static final String K_TAGS = "tags";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** Registers the app once: it gets its registration id. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(K_REGISTRATION_ID)) {
            // Makes a local random id at once, while the JPush client gets its registration id
            // from the JPush server, so there it can stay "" for a while after init.
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(K_REGISTRATION_ID, id).apply();
        }
    }

    public static void stopPush(Context context) {
        // Only records the flag that isPushStopped reads, and alias and tag calls still answer,
        // whereas the JPush client stops its push service.
        prefs(context).edit().putBoolean(K_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(K_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(K_STOPPED, false);
    }

    /** "" until init has registered the app. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(K_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        // Stores any alias without a check, and every answer carries error code 0, while the JPush
        // client checks alias and tag lengths and characters and reports a failure as a nonzero
        // code.
        prefs(context).edit().putString(K_ALIAS, alias).apply();
        getAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(K_ALIAS).apply();
        getAlias(context, sequence);
    }

    public static void getAlias(Context context, int sequence) {
        JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setAlias(prefs(context).getString(K_ALIAS, ""));
        answer(context, message, false);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, tags);
        getAllTags(context, sequence);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        saveTags(context, all);
        getAllTags(context, sequence);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        saveTags(context, all);
        getAllTags(context, sequence);
    }

    public static void cleanTags(Context context, int sequence) {
        saveTags(context, new HashSet<String>());
        getAllTags(context, sequence);
    }

    public static void getAllTags(Context context, int sequence) {
        JPushMessage message = new JPushMessage();
        message.setSequence(sequence);
        message.setTags(tags(context));
        answer(context, message, true);
    }

    /** The app's tags, sorted; a copy the caller may change. */
    private static Set<String> tags(Context context) {
        return new TreeSet<String>(prefs(context).getStringSet(K_TAGS, new HashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet(K_TAGS, new HashSet<String>(tags)).apply();
    }

    /** Broadcasts the answer to each of the app's receivers of RECEIVE_MESSAGE; it arrives on the main thread. */
    private static void answer(Context context, JPushMessage message, boolean tags) {
        Intent query = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                    .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .putExtra(EXTRA_OPERATOR_MESSAGE, message)
                    .putExtra(EXTRA_OPERATOR_TAGS, tags);
            context.sendBroadcast(intent);
        }
    }
}
