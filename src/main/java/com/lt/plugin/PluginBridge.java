package com.lt.plugin;

import com.draralio.sdk.common.util.FSLogcat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the page and the modules: holds the modules the app registers, the features it ships
 * enabled, and carries every answer to the handler of the call as
 * handler.onEvent(action, json, keepCallback): action is ACTION_RESULT for the call's answer and
 * ACTION_EVENT for a later event, json is the JSON text of the answer, and keepCallback tells the
 * page to keep the handler for more.
 */
public class PluginBridge {
    private static final String TAG = "PluginBridge";
    public static final int ACTION_RESULT = 0;
    public static final int ACTION_EVENT = 1;
    public static final String DRARALIO = "DraraLio";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile PluginBridge instance;
    private static ActivityStateListener activityStateListener;
    private static ActivityStateHandler activityStateHandler;

    /**
     * Linked, so getModules keeps registration order. Registering a name again replaces its module
     * but keeps the first position.
     */
    private final Map<String, Object> modules = new LinkedHashMap<>();
    /**
     * Never null, because setFeatures turns null into an empty array. isFeatureEnabled can then
     * loop without a check.
     */
    private int[] features = new int[0];
    private ResultCallback<String> page;

    public static PluginBridge getInstance() {
        if (instance == null) {
            synchronized (PluginBridge.class) {
                if (instance == null) {
                    instance = new PluginBridge();
                }
            }
        }
        return instance;
    }

    public void register(String name, Object module) {
        modules.put(name, module);
    }

    public Object getModule(String name) {
        return modules.get(name);
    }

    /**
     * A live view of the map, so later registrations show through it.
     */
    public Collection<Object> getModules() {
        return modules.values();
    }

    /**
     * Null when nothing is registered under DRARALIO. Any other type stored there throws
     * ClassCastException.
     */
    public static PluginModule getDraraLioModule() {
        return (PluginModule) getInstance().getModule(DRARALIO);
    }

    /**
     * The features the app ships enabled (res/values/plugin.xml, plugin_features).
     */
    public void setFeatures(int[] features) {
        // The caller's array is kept as it is. Changing it later changes what isFeatureEnabled
        // answers.
        this.features = features == null ? new int[0] : features;
    }

    public static boolean isFeatureEnabled(int feature) {
        for (int f : getInstance().features) {
            if (f == feature) return true;
        }
        return false;
    }

    /**
     * The page that dispatch sends its messages to.
     */
    public void setPage(ResultCallback<String> page) {
        this.page = page;
    }

    /**
     * Sends a message to the page; without a page it is only logged.
     */
    public void dispatch(String message) {
        // With no page set, the message is logged and then dropped.
        if (page != null) {
            page.onResult(message);
        } else {
            FSLogcat.w(TAG, "no page for: " + message);
        }
    }

    public static ActivityStateListener getActivityStateListener() {
        return activityStateListener;
    }

    public static void setActivityStateListener(ActivityStateListener listener) {
        activityStateListener = listener;
    }

    public static ActivityStateHandler getActivityStateHandler() {
        return activityStateHandler;
    }

    public static void setActivityStateHandler(ActivityStateHandler handler) {
        activityStateHandler = handler;
    }

    /**
     * Answers {"code":code,"msg":msg} and releases the handler. For example, sendResult(1, "x", h)
     * sends {"code":1,"msg":"x"}.
     */
    public static void sendResult(int code, String msg, PluginBaseHandler handler) {
        sendResultKeepingCallback(code, msg, handler, false);
    }

    public static void sendResult(boolean result, PluginBaseHandler handler) {
        send(ACTION_RESULT, json("code", 0, "data", result), handler, false);
    }

    public static void sendResult(String result, PluginBaseHandler handler) {
        send(ACTION_RESULT, json("code", 0, "data", result), handler, false);
    }

    public static void sendData(JSONObject data, PluginBaseHandler handler) {
        send(ACTION_RESULT, json("code", 0, "data", data), handler, false);
    }

    public static void sendResultKeepingCallback(int code, String msg, PluginBaseHandler handler, boolean keepCallback) {
        send(ACTION_RESULT, json("code", code, "msg", msg), handler, keepCallback);
    }

    /**
     * An event named by its source (jsonrpc); the handler is kept for more.
     */
    public static void sendEvent(String jsonrpc, JSONObject params, PluginBaseHandler handler) {
        // Always keeps the callback, so the page can receive further events on the same handler.
        send(ACTION_EVENT, json("jsonrpc", jsonrpc, "params", params), handler, true);
    }

    public static void sendEvent(int code, String data, PluginBaseHandler handler, boolean keepCallback) {
        send(ACTION_EVENT, json("code", code, "data", data), handler, keepCallback);
    }

    private static void send(int action, JSONObject json, PluginBaseHandler handler, boolean keepCallback) {
        // Without a handler the answer is silently dropped.
        if (handler == null) return;
        handler.onEvent(action, json.toString(), keepCallback);
    }

    private static JSONObject json(String k1, Object v1, String k2, Object v2) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key. JSONObject.NULL makes a null still
            // arrive as "data":null.
            json.put(k1, v1).put(k2, v2 == null ? JSONObject.NULL : v2);
        } catch (JSONException e) {
            FSLogcat.e(TAG, e.getMessage());
        }
        return json;
    }
}
