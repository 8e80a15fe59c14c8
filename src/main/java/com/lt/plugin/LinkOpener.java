package com.lt.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.draralio.sdk.common.util.FSLogcat;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small helpers the modules share: JSON in and out, opening links, and prompts.
 */
public class LinkOpener {
    private static final String TAG = "LinkOpener";
    /**
     * One Gson serves all callers, since Gson holds no per-call state.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null when the text does not parse into the class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Malformed text throws JsonSyntaxException, a JsonParseException, so it ends up here
            // too.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            FSLogcat.e(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }

    public static JsonBuilder jsonBuilder(int size) {
        return new JsonBuilder(size);
    }

    /**
     * Opens the link in the app that handles it; a null link opens nothing.
     */
    public static void open(Context context, Uri uri) {
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android refuses to start an activity from a non-activity context without NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a handling app this is only logged, and the user sees nothing.
            FSLogcat.e(TAG, "no app for " + uri);
        }
    }

    /**
     * Tells the user that a module is not in this app: a dialog over an activity, else a toast.
     * The message falls back to plugin_module_missing naming the module.
     */
    public static void showModuleMissing(Context context, String message, String module) {
        // plugin_module_missing takes the module name as its format argument.
        String text = TextUtils.isEmpty(message) ? context.getString(R.string.plugin_module_missing, module) : message;
        // A dialog needs an activity window; any other context gets a toast instead.
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.plugin_module_missing_title)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static class JsonBuilder {
        private final Map<String, Object> map;

        JsonBuilder(int size) {
            // size is only the initial capacity. Insertion order is kept.
            map = new LinkedHashMap<>(size);
        }

        public JsonBuilder put(String key, Object value) {
            // Putting a key again replaces its value and keeps its first position.
            map.put(key, value);
            return this;
        }

        public JSONObject build() {
            return new JSONObject(map);
        }
    }
}
