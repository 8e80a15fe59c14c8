/*
 * Exposes JPush SDK controls to the plugin bridge. The lifecycle hooks start and stop the service,
 * and each public method taking a JSON argument, an activity and a handler serves one bridge call.
 * Status queries reply at once. Alias and tag operations are asynchronous: each takes the next
 * number from a static counter, parks the handler in the static callbacks map under it and passes
 * the same number to the SDK, so JPMReceiver can later find, remove and answer that handler. Push
 * URLs reach the handler set by setListener through onUrl.
 */
package com.lt.plugin.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginLifecycle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PPush implements PluginLifecycle {

    /**
     * Shared by all instances so that sequence numbers stay distinct across calls. It starts at 1
     * and grows by one for each asynchronous request.
     */
    private static int nextSequence = 1;
    /**
     * Package-visible so JPMReceiver can look up and remove entries. Each key is a sequence
     * number, and its value is the handler awaiting that result.
     */
    static final HashMap<Integer, PluginBaseHandler> callbacks = new HashMap<Integer, PluginBaseHandler>(1);
    private PluginBaseHandler listener = null;

    @Override
    public void onStart(Context context) {
        JPushInterface.init(context);
    }

    @Override
    public void onStop(Context context) {
        JPushInterface.stopPush(context);
    }

    @Override
    public void onUrl(String url) {
        // Forwards the URL as an event with code 0 to the current listener. Until setListener
        // runs, listener is null.
        PluginBridge.sendEvent(0, url, listener, true);
    }

    /**
     * 设置接收推送消息事件监听器
     */
    public void setListener(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        // Replaces any earlier listener; only the latest handler receives onUrl events.
        listener = handler;
    }

    /**
     * 停止推送服务。
     */
    public void stopPush(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        // Sends no reply to the handler, and resumePush below does the same.
        JPushInterface.stopPush(activity);
    }

    /**
     * 恢复推送服务。
     */
    public void resumePush(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        JPushInterface.resumePush(activity);
    }

    /**
     * 获取 Push SDK 服务状态（是否被停止）
     */
    public void isPushStopped(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        // Answers synchronously with the boolean the SDK reports.
        PluginBridge.sendResult(JPushInterface.isPushStopped(activity), handler);
    }

    /**
     * 获取 RegistrationID
     */
    public void getRegistrationID(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        PluginBridge.sendResult(JPushInterface.getRegistrationID(activity), handler);
    }

    /**
     * 设置别名
     */
    public void setAlias(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        // Post-increment hands out the current value and then advances the counter, so the first
        // call uses 1 and the next uses 2. The handler is stored before the SDK call so that the
        // result can find it.
        int requestCode = nextSequence++;
        callbacks.put(requestCode, handler);
        // optString yields an empty string when "alias" is absent.
        JPushInterface.setAlias(activity, requestCode, jsonObject.optString("alias"));
    }

    /**
     * 删除别名
     */
    public void deleteAlias(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        int requestCode = nextSequence++;
        callbacks.put(requestCode, handler);
        // The result arrives in JPMReceiver.onAliasOperatorResult, just as for setAlias.
        JPushInterface.deleteAlias(activity, requestCode);
    }

    /**
     * 获取别名
     */
    public void getAlias(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        int requestCode = nextSequence++;
        callbacks.put(requestCode, handler);
        JPushInterface.getAlias(activity, requestCode);
    }

    /**
     * 设置标签
     */
    public void setTags(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        // Empty or missing tags make this a no-op: no sequence is consumed, nothing is stored and
        // no request is sent. addTags and deleteTags follow the same rule.
        Set<String> tags = parseTags(jsonObject);
        if (tags != null && tags.size() > 0) {
            int requestCode = nextSequence++;
            callbacks.put(requestCode, handler);
            JPushInterface.setTags(activity, requestCode, tags);
        }
    }

    /**
     * 添加标签
     */
    public void addTags(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        Set<String> tags = parseTags(jsonObject);
        if (tags != null && tags.size() > 0) {
            int requestCode = nextSequence++;
            callbacks.put(requestCode, handler);
            JPushInterface.addTags(activity, requestCode, tags);
        }
    }

    /**
     * 删除标签
     */
    public void deleteTags(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        Set<String> tags = parseTags(jsonObject);
        if (tags != null && tags.size() > 0) {
            int requestCode = nextSequence++;
            callbacks.put(requestCode, handler);
            JPushInterface.deleteTags(activity, requestCode, tags);
        }
    }

    /**
     * 清除全部标签
     */
    public void cleanTags(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        int requestCode = nextSequence++;
        callbacks.put(requestCode, handler);
        // cleanTags and getAllTags need no tag list, so they always register the handler and send
        // the request.
        JPushInterface.cleanTags(activity, requestCode);
    }

    /**
     * 获取全部标签
     */
    public void getAllTags(JSONObject jsonObject, PermissionActivity activity, PluginBaseHandler handler) {
        int requestCode = nextSequence++;
        callbacks.put(requestCode, handler);
        JPushInterface.getAllTags(activity, requestCode);
    }

    private Set<String> parseTags(JSONObject jsonObject) {
        // Reads "tags" as a JSON array and returns null for missing, non-array or empty input.
        // Each element goes through optString, and the set drops duplicates, so ["a", 1, "a"]
        // becomes {"a", "1"}.
        JSONArray array = jsonObject.optJSONArray("tags");
        if (array != null && array.length() > 0) {
            HashSet<String> tags = new HashSet<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.optString(i));
            }
            return tags;
        }
        return null;
    }

}
