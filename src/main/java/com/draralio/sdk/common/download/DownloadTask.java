package com.draralio.sdk.common.download;

import android.text.TextUtils;

import com.draralio.sdk.common.net.YLHttpClient;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MainHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download over OkHttp, built by YLDownloadManager.url(...) and started by enqueue().
 * A pause stops the transfer and keeps the part already written; goOn asks the server for the
 * rest (HTTP Range) and appends it.
 */
public class DownloadTask implements ITask {
    private static final String TAG = "DownloadTask";

    private final Download download = new Download();
    private String fileName;
    private boolean force;
    private long timeUpdate = 1000;
    private DownloadListener callBack;
    /**
     * Set on the caller's thread and read by the transfer loop on the executor thread.
     */
    private volatile boolean pauseRequested;
    /**
     * True while a run is queued or in progress, so start() never runs the task twice at once.
     */
    private final AtomicBoolean active = new AtomicBoolean();
    /**
     * Becomes true at the first transfer, so force deletes an old file only then and never the
     * part a pause kept.
     */
    private boolean started;

    void setUrl(String url) {
        download.requestUrl = url;
    }

    void setIntID(int intID) {
        download.intID = intID;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * true: a file left under the same name by an earlier download is replaced, not reused.
     */
    public DownloadTask force(boolean force) {
        this.force = force;
        return this;
    }

    /**
     * Least time between two onProgress calls, in ms.
     */
    public DownloadTask timeUpdate(long timeUpdate) {
        this.timeUpdate = timeUpdate;
        return this;
    }

    public DownloadTask callBack(DownloadListener callBack) {
        this.callBack = callBack;
        return this;
    }

    public DownloadTask taskID(String taskID) {
        download.taskID = taskID;
        return this;
    }

    public void enqueue() {
        YLDownloadManager.getInstance().enqueue(this);
    }

    @Override
    public Download getDownload() {
        return download;
    }

    /**
     * Takes effect at the next block read; onPause follows.
     */
    @Override
    public void pause() {
        // A pause asked for before the transfer starts is dropped; transfer clears the flag
        // anyway.
        if (download.state == Download.STATE_RUNNING) {
            pauseRequested = true;
        }
    }

    /**
     * Continues a paused or failed download; a running or finished one is left alone.
     */
    @Override
    public void goOn() {
        if (download.state == Download.STATE_PAUSE || download.state == Download.STATE_ERROR) {
            YLDownloadManager.getInstance().start(this);
        }
    }

    boolean activate() {
        return active.compareAndSet(false, true);
    }

    /**
     * Runs on the manager's executor, once activate() let it in.
     */
    void run(File dir) {
        boolean paused = false;
        try {
            paused = transfer(dir);
        } finally {
            // Cleared even if transfer throws, so the task can be started again.
            active.set(false);
        }
        // told only once the transfer is closed, so a tap on it can continue it at once
        if (paused) {
            download.state = Download.STATE_PAUSE;
            post(EVENT_PAUSE, null);
        }
    }

    /** true when it stopped for a pause */
    private boolean transfer(File dir) {
        // Without fileName the task id names the file; enqueue makes sure one is set.
        String name = TextUtils.isEmpty(fileName) ? download.taskID : fileName;
        File file = new File(dir, name);
        download.absolutePath = file.getAbsolutePath();
        if (!started && force && file.exists()) {
            file.delete();
        }
        started = true;
        // A pause asked for before this run must not stop it.
        pauseRequested = false;
        // The part kept on disk is where the resume starts; 0 downloads from the beginning.
        long have = file.exists() ? file.length() : 0;
        download.currentFileSize = have;
        download.state = Download.STATE_RUNNING;
        post(EVENT_START, null);

        Request.Builder builder = new Request.Builder().url(download.requestUrl);
        if (have > 0) {
            // Asks from the first missing byte: a 600-byte file sends bytes=600-.
            builder.header("Range", "bytes=" + have + "-");
        }
        try (Response response = YLHttpClient.instance.getClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            // 416 to a range from the file's end: a pause came after the last byte
            if (have > 0 && response.code() == 416) {
                download.progress = 100;
                download.state = Download.STATE_SUCCESS;
                post(EVENT_SUCCESS, null);
                return false;
            }
            if (!response.isSuccessful() || body == null) {
                // Caught below and reported as onError with "http <code>".
                throw new IOException("http " + response.code());
            }
            // 206: the server sends the rest; 200: the whole file again.
            boolean append = have > 0 && response.code() == 206;
            // A 200 means the server ignored the range, so the file is rewritten from byte 0.
            if (!append) have = 0;
            long length = body.contentLength();
            // An unknown length is -1; otherwise total is kept plus rest, e.g. 600 kept + 400 sent
            // = 1000.
            download.totalFileSize = length < 0 ? -1 : have + length;
            download.currentFileSize = have;
            long lastUpdate = 0;
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    download.currentFileSize += n;
                    if (download.totalFileSize > 0) {
                        // Multiplies before dividing, in long: 250 of 1000 gives 25. Not updated
                        // while the total is unknown.
                        download.progress = (int) (download.currentFileSize * 100 / download.totalFileSize);
                    }
                    if (pauseRequested) {
                        // The bytes written so far stay on disk; the streams and the response
                        // close on the way out.
                        return true;
                    }
                    long now = System.currentTimeMillis();
                    // lastUpdate starts at 0, so the first block always posts.
                    if (now - lastUpdate >= timeUpdate) {
                        lastUpdate = now;
                        post(EVENT_PROGRESS, null);
                    }
                }
            }
            download.progress = 100;
            download.state = Download.STATE_SUCCESS;
            post(EVENT_SUCCESS, null);
        } catch (Exception e) {
            FSLogcat.e(TAG, "download " + download.requestUrl + " failed: " + e.getMessage());
            download.state = Download.STATE_ERROR;
            post(EVENT_ERROR, e.getMessage());
        }
        return false;
    }

    private static final int EVENT_START = 0;
    private static final int EVENT_PAUSE = 1;
    private static final int EVENT_PROGRESS = 2;
    private static final int EVENT_SUCCESS = 3;
    private static final int EVENT_ERROR = 4;

    private void post(final int event, final String msg) {
        // Read once, so a later callBack(...) cannot change the listener between the check and the
        // post.
        final DownloadListener listener = callBack;
        if (listener == null) return;
        // All events go through the main handler in posting order, so listeners see them in the
        // order they happened.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case EVENT_START:
                        // The listener reads the live Download, which may have moved on since the
                        // post.
                        listener.onStart(DownloadTask.this);
                        break;
                    case EVENT_PAUSE:
                        listener.onPause(DownloadTask.this);
                        break;
                    case EVENT_PROGRESS:
                        listener.onProgress(DownloadTask.this);
                        break;
                    case EVENT_SUCCESS:
                        listener.onSuccess(DownloadTask.this);
                        break;
                    case EVENT_ERROR:
                        listener.onError(DownloadTask.this, msg);
                        break;
                }
            }
        });
    }
}
