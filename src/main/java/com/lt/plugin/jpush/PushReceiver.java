/*
 * Listens for JPush broadcasts and reacts according to the action. Custom messages and
 * notifications are repackaged as a JSON object with messageId, payload and extra, then dispatched
 * through the shared PluginBridge. An opened notification follows the "url" field of its extra
 * JSON through LinkOpener. Registration, rich-push and connection broadcasts are only logged, and
 * bundleToString renders the extras for the debug log.
 */
package com.lt.plugin.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lt.plugin.LinkOpener;
import com.lt.plugin.PluginBridge;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every branch reads the extras, so a broadcast without them is dropped before any
        // logging.
        if (null == bundle) {
            return;
        }

        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            try {
                // Custom messages carry their text in EXTRA_MESSAGE, while notifications below use
                // EXTRA_ALERT as the payload. Both share the messageId and extra keys, so the
                // receiving side sees one shape. On Android, putting a null value removes the key,
                // so a missing extra leaves that key out.
                JSONObject object = new JSONObject();
                object.put("messageId", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                object.put("payload", bundle.getString(JPushInterface.EXTRA_MESSAGE));
                object.put("extra", bundle.getString(JPushInterface.EXTRA_EXTRA));
                PluginBridge.getInstance().dispatch(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知: " + bundle.getString(JPushInterface.EXTRA_ALERT));
            try {
                JSONObject object = new JSONObject();
                object.put("messageId", bundle.getString(JPushInterface.EXTRA_MSG_ID));
                object.put("payload", bundle.getString(JPushInterface.EXTRA_ALERT));
                object.put("extra", bundle.getString(JPushInterface.EXTRA_EXTRA));
                PluginBridge.getInstance().dispatch(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

            // The null default means a notification without extra data opens nothing.
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA, null);
            if (!TextUtils.isEmpty(extra)) {
                try {
                    // An extra without "url", or with an empty one, passes a null Uri to
                    // LinkOpener. Extra text that is not valid JSON is caught below.
                    String url = new JSONObject(extra).optString("url", null);
                    Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
                    LinkOpener.open(context, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The connection state is read from the intent rather than the bundle, and defaults to
            // false.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds one "\nkey:..., value:..." line per extra. The notification ID and connection-change
     * keys are read with typed getters because they are not strings. The extra key is parsed as
     * JSON and logged as one line per inner key, so {"url":"x","id":"1"} gives two lines. An empty
     * extra is noted in the log and skipped, and unparseable JSON adds no lines but logs an error.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                // Every remaining key is read as a string.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
