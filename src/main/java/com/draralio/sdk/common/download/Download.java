package com.draralio.sdk.common.download;

import java.io.Serializable;

/**
 * The state of one download, sent in broadcasts: state 0 paused (or waiting), 1 downloading,
 * 2 done, 3 failed; progress in percent.
 */
public class Download implements Serializable {
    public static final int STATE_PAUSE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_ERROR = 3;

    String taskID;
    int intID;
    String requestUrl;
    String absolutePath;
    /**
     * Bytes on disk so far, including any part kept from an earlier run.
     */
    long currentFileSize;
    long totalFileSize;
    int progress;
    /**
     * Written by the download thread and read by pause, goOn and the manager on other threads.
     */
    volatile int state = STATE_PAUSE;

    public String getTaskID() {
        return taskID;
    }

    /**
     * Unique among the tasks of this process; the notification of the task uses it.
     */
    public int getIntID() {
        return intID;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }
}
