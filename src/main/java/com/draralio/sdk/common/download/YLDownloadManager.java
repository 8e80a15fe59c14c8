package com.draralio.sdk.common.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the downloads of this process by task id and runs them on its own threads.
 */
public class YLDownloadManager {
    private static volatile YLDownloadManager mInstance;

    /**
     * Keyed by task id; a new task with the same id replaces the old one unless that one is
     * running.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Starts at 1, so every task made in this process gets a different intID.
     */
    private final AtomicInteger intIDs = new AtomicInteger(1);
    /**
     * At most three downloads transfer at once; the others wait in the queue. Daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "YLDownload");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Application context set by init; start() refuses to run without it.
     */
    private Context context;

    public static YLDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (YLDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new YLDownloadManager();
                }
            }
        }
        return mInstance;
    }

    private YLDownloadManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public ITask findTask(String taskID) {
        if (TextUtils.isEmpty(taskID)) return null;
        return tasks.get(taskID);
    }

    /**
     * Linear scan over all kept tasks.
     */
    public ITask findTask(int intID) {
        for (DownloadTask task : tasks.values()) {
            if (task.getDownload().getIntID() == intID) return task;
        }
        return null;
    }

    public ITask findTaskByUrl(String url) {
        for (DownloadTask task : tasks.values()) {
            if (TextUtils.equals(url, task.getDownload().getRequestUrl())) return task;
        }
        return null;
    }

    /**
     * A new task of the given type for url; the caller sets it up and calls enqueue().
     */
    public <T extends DownloadTask> T url(String url, Class<T> type, String taskID) {
        T task;
        try {
            // type needs a public no-argument constructor.
            task = type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
        task.setUrl(url);
        task.setIntID(intIDs.getAndIncrement());
        task.taskID(taskID);
        return task;
    }

    /**
     * Keeps and starts the task. Without a task id the URL gives one; while a task with the same
     * id is downloading, the new one is dropped.
     */
    void enqueue(DownloadTask task) {
        Download download = task.getDownload();
        if (TextUtils.isEmpty(download.getTaskID())) {
            // The same URL always gives the same id. String.valueOf lets a null URL hash too.
            task.taskID(Integer.toHexString(String.valueOf(download.getRequestUrl()).hashCode()));
        }
        DownloadTask old = tasks.get(download.getTaskID());
        // A task under this id that is paused, done or failed is replaced; a running one keeps
        // going.
        if (old != null && old.getDownload().getState() == Download.STATE_RUNNING) return;
        tasks.put(download.getTaskID(), task);
        start(task);
    }

    void start(final DownloadTask task) {
        if (context == null) {
            throw new IllegalStateException("YLDownloadManager.init(Context) has not been called");
        }
        // Already queued or running: a second start is ignored.
        if (!task.activate()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run(getDir());
            }
        });
    }

    /**
     * In the app's files folder, which the app's FileProvider shares with the installer.
     */
    private File getDir() {
        File dir = new File(context.getFilesDir(), "download");
        // Creates the folder on first use and does nothing when it already exists.
        dir.mkdirs();
        return dir;
    }
}
