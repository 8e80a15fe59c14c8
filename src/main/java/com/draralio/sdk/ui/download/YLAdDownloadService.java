/*
 * Runs a service that downloads ad APKs through YLDownloadManager, shows their progress in
 * notifications, and fires the ad's tracking URLs for the begin, finish, ready-install and active
 * stages, marking each stage once it is reported. onStartCommand takes a serialized Material and
 * either enqueues a new AdTask wired to the shared listener or resumes an existing task; it also
 * pauses or resumes a task for a notification click. The listener relays task events to
 * DownLoadNotification and broadcasts progress and state changes. On success it starts the
 * install, stores the APK in the download database with state 1001, and starts checkRunning
 * polling. A static LruCache of weakly held AdEntity objects lets report flags be checked and set
 * on the entity a caller still holds, so a stage already reported through that entity is skipped.
 */
package com.draralio.sdk.ui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draralio.sdk.common.download.DownloadListener;
import com.draralio.sdk.common.download.ITask;
import com.draralio.sdk.common.download.YLDownloadManager;
import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.FSFile;
import com.draralio.sdk.common.util.PhoneUtil;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.download.db.DBEntity;
import com.draralio.sdk.ui.download.db.DownloadSQLiteHelper;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

public class YLAdDownloadService extends Service {

    /**
     * Shared by every task that startDownload enqueues; it is only assigned in onCreate, so tasks
     * must not be enqueued before the service is created.
     */
    private DownloadListener listener;
    private BootReceiver receiver;
    /**
     * Cleared in onDestroy so that pending checkRunning polls stop rescheduling themselves.
     */
    private boolean running = true;

    private DownLoadNotification notification;
    /**
     * Holds at most 100 entries and evicts the least recently used one beyond that. Because values
     * are weak, a key can still be present after its AdEntity has been garbage collected.
     */
    private static LruCache<String, WeakReference<AdEntity>> adEntityCache = new LruCache<>(100);

    /**
     * Only entities with at least one material are cached, keyed by the first material's memory
     * ID; a later entity with the same ID replaces the earlier one.
     */
    public static void addAdCache(AdEntity entity) {
        if (entity.getMaterials() != null && !entity.getMaterials().isEmpty()) {
            String id = entity.getMaterials().get(0).getMemoryID();
            adEntityCache.put(id, new WeakReference<>(entity));
        }
    }


    /**
     * Returns null both when the ID is absent or evicted and when the referent was collected;
     * every caller then treats the stage as unreported and reports from its own flags.
     */
    public static AdEntity getAdCache(String id) {
        WeakReference<AdEntity> entity = adEntityCache.get(id);
        if (entity != null) {
            return entity.get();
        }
        return null;
    }


    public static void removeAdCache(String id) {
        adEntityCache.remove(id);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // On API 26 and later, a low-importance channel named after the package is created with
        // lights, vibration and sound off. The service is moved to the foreground with an empty
        // notification (ID 10001) on that channel. On older versions no foreground call is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null != notificationManager) {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "ylsdk"
                    , NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            // 设置服务保持前台
            Notification notification = new NotificationCompat.Builder(this, notificationChannel.getId()).build();
            startForeground(10001, notification);
        }

        // The field is initialized where it is declared, so this only recreates the cache if
        // something has set the static field to null.
        if (adEntityCache == null) {
            adEntityCache = new LruCache<>(100);
        }
        notification = new DownLoadNotification(this);

        // The manager needs this context before any task is enqueued from startDownload.
        YLDownloadManager.getInstance().init(this);
        IntentFilter filter = new IntentFilter();

        // Package install, add, remove and replace events go to BootReceiver. The "package" data
        // scheme is required because these broadcasts carry package: URIs, and a filter without a
        // scheme would not match them.
        filter.addAction("android.intent.action.INSTALL_PACKAGE");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");

        receiver = new BootReceiver();
        filter.addDataScheme("package");
        running = true;

        // Stays registered until onDestroy unregisters it.
        registerReceiver(receiver, filter);

        listener = new DownloadListener() {

            @Override
            public void onStart(ITask task) {
                if (task instanceof AdTask) {
                    // A task that already has bytes on disk is a resumed one, so its existing
                    // notification is switched back instead of showing a new one.
                    if (task.getDownload().getCurrentFileSize() > 0) {
                        //恢复状态
                        notification.pauseOrContinue(((AdTask) task));
                    } else {
                        notification.show(((AdTask) task));
                    }
                }
            }

            @Override
            public void onPause(final ITask task) {

                if (task instanceof AdTask) {
                    // The notification update is posted to the main thread 100 ms later, not run
                    // inline.
                    ExecutorUtil.instance.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            notification.pauseOrContinue(((AdTask) task));
                        }
                    }, 100);
                }
            }

            @Override
            public void onSuccess(final ITask task) {
                if (task instanceof AdTask) {
                    // Success is split into two paths. After 500 ms on the main thread, the final
                    // progress is broadcast, the installer is launched and ready_install is
                    // reported. At the same time, a background thread handles the finish report
                    // and the database record.
                    notification.cancel(((AdTask) task));
                    //发送下载广播
                    ExecutorUtil.instance.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(DownLoadBroadcast.updateAction);
                            intent.putExtra("download", task.getDownload());
                            intent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                            intent.putExtra("MaterialID", ((AdTask) task).getExtra().getMemoryID());
                            sendBroadcast(intent);
                            FSFile.installAPK(YLAdDownloadService.this, task.getDownload().getAbsolutePath());
                            //准备安装上报
                            if (((AdTask) task).getExtra().getDownload() != null && !((AdTask) task).getExtra().getDownload().isReady_install()) {
                                ExtraData.Download download = ((AdTask) task).getExtra().getDownload();
                                if (download != null) {
                                    AdEntity ylAd = getAdCache(((AdTask) task).getExtra().getMemoryID());
                                    if (ylAd != null && ylAd.getMaterials() != null && !ylAd.getMaterials().isEmpty()) {
                                        if (!ylAd.getMaterials().get(0).getDownload().isReady_install()) {
                                            AdReport.getInstance().reportUrls(((AdTask) task).getExtra().getDownload()
                                                    .getReady_install(), System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                        }
                                        ylAd.getMaterials().get(0).getDownload().setIsReady_install(true);
                                    } else {
                                        AdReport.getInstance().reportUrls(((AdTask) task).getExtra().getDownload()
                                                .getReady_install(), System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                    }
                                    download.setIsReady_install(true);

                                    Intent stateIntent = new Intent();
                                    stateIntent.setAction(DownLoadBroadcast.stateAction);//唯一标示
                                    stateIntent.putExtra("Material", ((AdTask) task).getExtra());
                                    stateIntent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                                    sendBroadcast(stateIntent);
                                }
                            }

                        }
                    }, 500);

                    ExecutorUtil.instance.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The flag check runs on the background thread, but the report and
                            // broadcast hop to the main thread, using the same cached-entity check
                            // as ready_install.
                            if (((AdTask) task).getExtra().getDownload() != null && !((AdTask) task).getExtra().getDownload().isFinish()) {
                                ExecutorUtil.instance.executeInMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        ExtraData.Download download = ((AdTask) task).getExtra().getDownload();
                                        if (download != null) {
                                            AdEntity ylAd = getAdCache(((AdTask) task).getExtra().getMemoryID());
                                            if (ylAd != null && ylAd.getMaterials() != null && !ylAd.getMaterials().isEmpty()) {
                                                if (!ylAd.getMaterials().get(0).getDownload().isFinish()) {
                                                    AdReport.getInstance().
                                                            reportUrls(((AdTask) task).getExtra().getDownload().getFinish()
                                                                    , System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                                }
                                                ylAd.getMaterials().get(0).getDownload().setIsFinish(true);
                                            } else {
                                                AdReport.getInstance().
                                                        reportUrls(((AdTask) task).getExtra().getDownload().getFinish(),
                                                                System.currentTimeMillis(), ((AdTask) task).getExtra().getHeader());
                                            }
                                            download.setIsFinish(true);

                                            Intent stateIntent = new Intent();
                                            stateIntent.setAction(DownLoadBroadcast.stateAction);//唯一标示
                                            stateIntent.putExtra("Material", ((AdTask) task).getExtra());
                                            stateIntent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                                            sendBroadcast(stateIntent);
                                        }
                                    }
                                });

                            }


                            // The row holds the APK path, the package name and label read from the
                            // APK file, the task's Download tracking data as JSON, state 1001 and
                            // the request URL. Package name and label stay unset if the APK cannot
                            // be parsed.
                            DBEntity dbEntity = new DBEntity();
                            dbEntity.setApkPath(task.getDownload().getAbsolutePath());
                            ApplicationInfo appInfo = PhoneUtil.getAppInfoFromApk(YLAdDownloadService.this, dbEntity.getApkPath());
                            if (appInfo != null) {
                                dbEntity.setPackageName(appInfo.packageName);
                                PackageManager pm = YLAdDownloadService.this.getPackageManager();
                                if (pm != null) {
                                    dbEntity.setAppName(appInfo.loadLabel(pm).toString());
                                }
                            }
                            Gson gson = new Gson();
                            dbEntity.setUrlData(gson.toJson(((AdTask) task).getExtra().getDownload()));
                            dbEntity.setState(1001);
                            dbEntity.setUrl(task.getDownload().getRequestUrl());
                            DownloadSQLiteHelper helper = DownloadSQLiteHelper.getInstance(YLAdDownloadService.this);

                            helper.insert(dbEntity);
                            // Resetting count gives checkRunning its full polling budget for this
                            // row.
                            dbEntity.count = 0;
                            checkRunning(dbEntity);
                        }
                    });

                }
            }

            @Override
            public void onProgress(ITask task) {
                if (task instanceof AdTask) {
                    // Every progress tick updates the notification and broadcasts updateAction
                    // with the Download object, the channel ID and the material ID, the same
                    // extras sent once more on success.
                    notification.updateProgress(((AdTask) task));
                    //发送下载广播
                    Intent intent = new Intent();
                    intent.setAction(DownLoadBroadcast.updateAction);
                    intent.putExtra("download", task.getDownload());
                    intent.putExtra("ChannelID", ((AdTask) task).getChannelID());
                    intent.putExtra("MaterialID", ((AdTask) task).getExtra().getMemoryID());
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onError(ITask task, String msg) {
                if (task instanceof AdTask) {
                    // Only AdTask notifications are cancelled, but the failure toast ("download
                    // failed, try again later") is shown for any task type.
                    notification.cancel(((AdTask) task));
                }
                Toast.makeText(YLAdDownloadService.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(ITask task) {
                if (task instanceof AdTask) {
                    // As with errors, the cancel toast is shown even for tasks that are not
                    // AdTask.
                    notification.cancel(((AdTask) task));
                }

                Toast.makeText(YLAdDownloadService.this, "已取消下载", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls through to the default return value without starting or touching any
        // task.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Serializable serializable = intent.getSerializableExtra("Material");
        String channelID = intent.getStringExtra("ChannelID");
        String taskID = intent.getStringExtra("TaskID");
        // taskID defaults to the empty string so findTask and the enqueued task always get a
        // non-null key.
        if (taskID == null) {
            taskID = "";
        }
        // The extra must be an AdEntity.Material; any other Serializable fails at the cast.
        if (serializable != null) {
            startDownload((AdEntity.Material) serializable, channelID, taskID);
        }
        int notify = intent.getIntExtra("notify", 0);
        int notifyID = intent.getIntExtra("notifyID", -1);
        // Only notify == 1 together with a notifyID other than -1 triggers the pause/resume
        // toggle; a single intent can both start a download and toggle a task.
        if (notify != 0 && notifyID != -1 && notify == 1) {
            clickNotify(notifyID);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Does nothing when the material has no download URL. With no task under taskID, it reports
     * the begin stage (when begin URLs exist and the flag is unset), broadcasts the state and
     * enqueues a new AdTask. With an existing task, it drops the cache entry and resumes that task
     * without reporting.
     */
    public void startDownload(AdEntity.Material material, String channelID, String taskID) {
        if (channelID == null) {
            channelID = "";
        }

        if (!TextUtils.isEmpty(material.getDownloadUrl())) {
            ExtraData.Download download = material.getDownload();

            ITask task = YLDownloadManager.getInstance().findTask(taskID);
            if (task == null) {
                if (download != null && download.getBegin() != null) {
                    if (!download.isBegin()) {
                        // The cached entity's flag decides whether to report; without a cached
                        // entity, the material's own unset flag is enough. Both flags are then set
                        // to true.
                        final AdEntity ylAd = getAdCache(material.getMemoryID());
                        if (ylAd != null && ylAd.getMaterials() != null && !ylAd.getMaterials().isEmpty()) {
                            if (!ylAd.getMaterials().get(0).getDownload().isBegin()) {
                                AdReport.getInstance().
                                        reportUrls(material.getDownload().getBegin(),
                                                System.currentTimeMillis(), material.getHeader());
                            }
                            ylAd.getMaterials().get(0).getDownload().setIsBegin(true);
                        } else {
                            AdReport.getInstance().
                                    reportUrls(material.getDownload().getBegin(),
                                            System.currentTimeMillis(), material.getHeader());
                        }
                        download.setIsBegin(true);
                        Intent stateIntent = new Intent();
                        stateIntent.setAction(DownLoadBroadcast.stateAction);//唯一标示
                        stateIntent.putExtra("Material", material);
                        stateIntent.putExtra("ChannelID", channelID);
                        sendBroadcast(stateIntent);

                    }

                }
                // File.getName keeps only the last path segment of the title, so a title of
                // "games/Foo" gives the file name "Foo.apk". The material and channel ID travel
                // with the task and are read back in the listener.
                YLDownloadManager.getInstance().url(material.getDownloadUrl(), AdTask.class, taskID).setExtra(material)
                        .setChannelID(channelID).fileName(new File(material.getTitle() + ".apk").getName()).force(true).timeUpdate(1000)
                        .callBack(listener).taskID(taskID).enqueue();
            } else {
                if (download != null) {
                    // The cache entry is removed under the download's material ID before the
                    // existing task resumes.
                    removeAdCache(download.getMaterialID());
                }
                task.goOn();
            }
        }
    }


    /**
     * Looks the task up by its numeric ID. A paused task resumes and a running task pauses;
     * unknown IDs, tasks without a Download, and other states are ignored.
     */
    public void clickNotify(int notifyID) {
        ITask task = YLDownloadManager.getInstance().findTask(notifyID);
        if (task == null) {
            return;
        }
        com.draralio.sdk.common.download.Download download = task.getDownload();
        if (download != null) {
            if (download.getState() == com.draralio.sdk.common.download.Download.STATE_PAUSE) {
                task.goOn();
            } else if (download.getState() == com.draralio.sdk.common.download.Download.STATE_RUNNING) {
                task.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before unregistering so queued polls see it on their next check and
        // stop.
        running = false;
        unregisterReceiver(receiver);
    }

    /**
     * Polls every 3 s for the installed app to be running while its stored row has state 1002 and
     * the active flag is unset. count starts at 0 and rises by one per miss, and calls with count
     * 0 through 20 each schedule a poll, so there are at most 21 polls, about 63 s. When the app
     * is running with state 1002 but the download has no active URLs, polling stops without a
     * report.
     */
    public void checkRunning(final DBEntity entity) {
        if (!running) {
            return;
        }
        if (entity.count > 20) {
            return;
        }
        // The 3 s delay is posted on the main thread, then the package and database checks run on
        // a background thread.
        ExecutorUtil.instance.executeInMain(new Runnable() {

            @Override
            public void run() {
                ExecutorUtil.instance.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean appRunning = PhoneUtil.isRunningByPackageName(YLAdDownloadService.this,
                                entity.getPackageName());
                        // The row is re-read by package name on every poll so that a state written
                        // by other code since the insert is seen; the in-memory entity only
                        // carries the package name and count.
                        DBEntity stored = DownloadSQLiteHelper.getInstance(YLAdDownloadService.this).selectByPackage(entity.getPackageName());
                        Gson gson = new Gson();
                        // The tracking data comes from the JSON stored at insert time, not from
                        // the live task, so flags set on the task after that insert are not seen
                        // here.
                        ExtraData.Download download = gson.fromJson(stored.getUrlData(), ExtraData.Download.class);
                        if (appRunning && stored.getState() == 1002 && download != null && !download.isActive()) {
                            if (download != null && download.getActive() != null) {
                                // The active flag is set only on this deserialized copy and on the
                                // cached entity; the JSON stored in the row is not rewritten here.
                                download.setIsActive(true);
                                AdEntity ylAd = getAdCache(download.getMaterialID());
                                if (ylAd != null && ylAd.getMaterials() != null && !ylAd.getMaterials().isEmpty()) {
                                    if (!ylAd.getMaterials().get(0).getDownload().isActive()) {
                                        AdReport.getInstance().
                                                reportUrls(download.getActive(),
                                                        System.currentTimeMillis(), download.getHeader());
                                    }
                                    ylAd.getMaterials().get(0).getDownload().setIsActive(true);
                                } else {
                                    AdReport.getInstance().
                                            reportUrls(download.getActive(),
                                                    System.currentTimeMillis(), download.getHeader());
                                }

                                Intent stateIntent = new Intent();
                                stateIntent.setAction(DownLoadBroadcast.stateAction);//唯一标示
                                // The broadcast material carries only the download data and the
                                // material ID, and the channel ID is empty because the row does
                                // not store one.
                                AdEntity.Material material = new AdEntity.Material();
                                material.setDownload(download);
                                material.setMemoryID(download.getMaterialID());
                                stateIntent.putExtra("Material", material);
                                stateIntent.putExtra("ChannelID", "");
                                sendBroadcast(stateIntent);
                                // Both the in-memory entity and the stored row move to state 1003,
                                // and no further poll is scheduled.
                                entity.setState(1003);
                                stored.setState(1003);
                                DownloadSQLiteHelper.getInstance(YLAdDownloadService.this).update(stored);
                            }
                        } else {
                            // A miss, whether the app is not running, the state differs, or the
                            // stage is already active, counts against the 21-poll budget and
                            // schedules the next poll.
                            entity.count++;
                            checkRunning(entity);
                        }
                    }
                });

            }
        }, 3000);
    }


}
