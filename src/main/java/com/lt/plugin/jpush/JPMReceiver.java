/*
 * Delivers the asynchronous results of JPush alias and tag operations back to the plugin calls
 * that started them. Before sending each request, PPush stores the caller's handler in its shared
 * callbacks map under a sequence number. The SDK echoes that number here, and the matching handler
 * is removed so it is answered once. The result then goes out through PluginBridge.
 */
package com.lt.plugin.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;

import java.util.Set;

import org.json.JSONArray;

public class JPMReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        if (PPush.callbacks == null) {
            return;
        }
        // The sequence is the key PPush used when it registered the handler. An unknown key means
        // the result belongs to no pending plugin call, so it is ignored.
        int requestCode = jPushMessage.getSequence();
        if (!PPush.callbacks.containsKey(requestCode)) {
            return;
        }
        PluginBaseHandler callback = PPush.callbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        PPush.callbacks.remove(requestCode);
        // A non-zero error code still answers the caller, but with an empty string instead of the
        // alias.
        String alias = "";
        if (jPushMessage.getErrorCode() == 0) {
            alias = jPushMessage.getAlias();
        }
        PluginBridge.sendResult(alias, callback);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if (PPush.callbacks == null) {
            return;
        }
        int requestCode = jPushMessage.getSequence();
        if (!PPush.callbacks.containsKey(requestCode)) {
            return;
        }
        PluginBaseHandler callback = PPush.callbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        PPush.callbacks.remove(requestCode);
        // Tags are returned as a JSON array string, for example tags {a, b} become ["a","b"] in
        // set iteration order. On an error code, or when there are no tags, the caller gets "[]".
        JSONArray array = new JSONArray();
        if (jPushMessage.getErrorCode() == 0) {
            Set<String> tags = jPushMessage.getTags();
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    array.put(tag);
                }
            }
        }
        PluginBridge.sendResult(array.toString(), callback);
    }
}
