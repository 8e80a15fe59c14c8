/*
 * onCreate keeps the application in a static field so that the static loadGuide can reach the
 * assets. The feature list is set before any module is registered, and only PPush is started here.
 * loadGuide reads and parses the asset on the calling thread and calls back before it returns.
 */
package com.lt.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.sdk.common.util.FSLogcat;
import com.lt.app.model.GuideResponse;
import com.lt.plugin.LinkOpener;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.draralio.DraraLio;
import com.lt.plugin.jpush.PPush;
import com.lt.plugin.picker.PPicker;
import com.lt.plugin.scan.Scan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import cn.jfniao.app.xupx9o0.R;

/**
 * The app: registers the modules in PluginBridge with the features it ships enabled, starts the
 * modules that have a lifecycle, and serves the guide shipped in assets.
 */
public class App extends Application {
    private static final String TAG = "App";
    private static final String GUIDE_ASSET = "guide.json";
    /**
     * Null until onCreate has run; loadGuide depends on it.
     */
    private static App instance;

    public interface GuideLoadCallback {
        void onLoaded(GuideResponse guideResponse);
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PluginBridge bridge = PluginBridge.getInstance();
        bridge.setFeatures(getResources().getIntArray(R.array.plugin_features));
        bridge.register(PluginBridge.DRARALIO, new DraraLio());
        bridge.register("Scan", new Scan());
        bridge.register("PPicker", new PPicker());
        PPush push = new PPush();
        bridge.register("PPush", push);
        push.onStart(this);
    }

    public SharedPreferences getPreferences() {
        // The "app" file also holds the guide version that MainActivity compares against.
        return getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * Answers with the shipped guide, or null when it cannot be read.
     */
    public static void loadGuide(GuideLoadCallback callback) {
        GuideResponse guide = null;
        try {
            guide = LinkOpener.fromJson(instance.readGuide(), GuideResponse.class);
        } catch (IOException e) {
            FSLogcat.e(TAG, "loadGuide: " + e.getMessage());
        }
        // The callback runs in every case, with null when the asset cannot be read or
        // LinkOpener.fromJson cannot parse it.
        callback.onLoaded(guide);
    }

    protected String readGuide() throws IOException {
        try (InputStream in = getAssets().open(GUIDE_ASSET)) {
            // "\\A" matches only at the start of the input, so the single token that next()
            // returns is the whole file.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
