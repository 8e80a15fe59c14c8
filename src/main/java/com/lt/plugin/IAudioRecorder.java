/*
 * Plugin contract for recording audio from an Activity, returning a File by callback.
 */
package com.lt.plugin;

import android.app.Activity;

import java.io.File;

/**
 * 录音机
 */

public interface IAudioRecorder extends PluginModule {
    void startRecording(Activity activity, ResultCallback<File> callback);
}
