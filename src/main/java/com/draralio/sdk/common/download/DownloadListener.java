package com.draralio.sdk.common.download;

/**
 * Download events, called on the main thread.
 */
public interface DownloadListener {
    void onStart(ITask task);

    void onPause(ITask task);

    void onSuccess(ITask task);

    void onProgress(ITask task);

    /**
     * msg is the exception's message, which may be null.
     */
    void onError(ITask task, String msg);

    void onCancel(ITask task);
}
