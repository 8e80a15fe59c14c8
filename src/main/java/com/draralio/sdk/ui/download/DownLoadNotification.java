/*
 * Shows and updates one ongoing custom-layout notification per download task. The download's int
 * ID is the notification ID, so later calls replace the same entry and cancel removes it. The
 * constructor gets the notification manager and, on newer systems, a quiet channel; without a
 * manager every method returns at once. Each update builds fresh views whose tap sends an intent
 * to the download service, then posts them through the same builder routine.
 */
package com.draralio.sdk.ui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.util.ExecutorUtil;
import com.draralio.sdk.common.util.PhoneUtil;
import com.draralio.sdk.ui.R;

public class DownLoadNotification {

    private Context context;
    private NotificationManager notificationManager;
    private String channelId;

    public DownLoadNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        channelId = context.getPackageName();
        // From Android O a channel is required. It is created with the package name as its ID, low
        // importance, and no lights, vibration or sound; below O the package name is still passed
        // as the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), "ylsdk", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            channelId = channel.getId();
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the first notification with an empty progress bar, at 0 of 100.
     */
    public void show(final AdTask task) {
        if (notificationManager == null) return;
        RemoteViews view = getView(task);
        view.setProgressBar(R.id.progress_notify, 100, 0, false);
        view.setViewVisibility(R.id.progress_notify, View.VISIBLE);
        Notification notification = buildNotification(view);
        notificationManager.notify(task.getDownload().getIntID(), notification);
    }

    /**
     * Builds on the executor and checks the state again there, so an update that runs after a
     * pause does not bring back the progress text.
     */
    public void updateProgress(final AdTask task) {
        if (notificationManager == null) return;
        ExecutorUtil.instance.execute(new Runnable() {
            @Override
            public void run() {
                if (task.getDownload().getState() != Download.STATE_RUNNING) return;
                RemoteViews view = getView(task);
                // The text shows the percent and a tap-to-pause hint; the bar uses the same 0 to
                // 100 value.
                view.setTextViewText(R.id.notify_des, "下载中：" + task.getDownload().getProgress() + "%" + "，点击暂停");
                view.setProgressBar(R.id.progress_notify, 100, task.getDownload().getProgress(), false);
                view.setViewVisibility(R.id.progress_notify, View.VISIBLE);
                Notification notification = buildNotification(view);
                notificationManager.notify(task.getDownload().getIntID(), notification);
            }
        });
    }

    public void pauseOrContinue(AdTask task) {
        if (notificationManager == null) return;
        // Any state other than running counts as paused: the bar is hidden and the text asks for a
        // tap to continue.
        boolean isPaused = task.getDownload().getState() != Download.STATE_RUNNING;
        RemoteViews view = getView(task);
        if (isPaused) {
            view.setTextViewText(R.id.notify_des, "已暂停下载，点击继续");
            view.setViewVisibility(R.id.progress_notify, View.INVISIBLE);
            Notification notification = buildNotification(view);
            notificationManager.notify(task.getDownload().getIntID(), notification);
        } else {
            view.setTextViewText(R.id.notify_des, "下载中：" + task.getDownload().getProgress() + "%" + "，点击暂停");
            view.setViewVisibility(R.id.progress_notify, View.VISIBLE);
            Notification notification = buildNotification(view);
            notificationManager.notify(task.getDownload().getIntID(), notification);
        }
    }

    public void cancel(final AdTask task) {
        if (notificationManager == null) return;
        notificationManager.cancel(task.getDownload().getIntID());
    }

    private Notification buildNotification(RemoteViews view) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContent(view);
        builder.setSmallIcon(R.drawable.yl_ic_howto_icon);
        // Ongoing, not auto-cancelled, and with FLAG_NO_CLEAR set below, so the user cannot clear
        // the entry and it is removed through cancel().
        builder.setDefaults(8).setOngoing(true).setSound(null);
        builder.setAutoCancel(false);
        // High priority is set only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private RemoteViews getView(AdTask task) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_down_notify);
        Bitmap bm = PhoneUtil.getBitmap(context);
        if (bm != null) view.setImageViewBitmap(R.id.image_notify, bm);
        Intent intentNotify = new Intent(context, YLAdDownloadService.class);
        intentNotify.putExtra("notify", 1);
        intentNotify.putExtra("notifyID", task.getDownload().getIntID());
        // The download ID is also the request code, so each download has its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras. The service receives notify=1 and the
        // notifyID.
        PendingIntent service = PendingIntent.getService(context, task.getDownload().getIntID(), intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notify_content, service);
        // getExtra() never returns null; it creates an empty material when none is set.
        view.setTextViewText(R.id.notify_title, task.getExtra().getSubTitle());
        return view;
    }
}
