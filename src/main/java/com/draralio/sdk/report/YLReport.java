/*
 * Turns SDK events into JSON POSTs. The typed helpers build a body; report then checks that init
 * ran and that a report domain exists, merges the body's fields with the client ids and a
 * timestamp, and sends the result through the inherited Request.post. The singleton holds the only
 * shared state: the init flag and one Gson. Calls made before init, or before Net has a domain,
 * are logged and lost, not queued.
 */
package com.draralio.sdk.report;

import android.app.Application;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.entity.DomainEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Net;
import com.draralio.sdk.player.entity.PlayData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The SDK's reports: each is POSTed as one JSON object (the body's fields and the client's ids) to
 * "/" + the event's name in lower case, on the report domain that Net fetched, e.g.
 * REPORT_DOMAIN/ad_show. Reports made before init, or while there is no report domain, are
 * dropped.
 */
public class YLReport extends Request {

    private static final String TAG = "YLSDK.YLReport";

    /**
     * Volatile so that the double-checked creation in instance publishes a fully built object to
     * other threads.
     */
    private static volatile YLReport sInstance;

    private final Gson mGson = new Gson();
    /**
     * Set by init and read by report on whatever thread calls it; volatile makes the write visible
     * there.
     */
    private volatile boolean mInited;

    public enum EVENT {
        AD_SHOW,
        AD_CLICK,
        VIDEO_LIKE,
        VIDEO_PLAY_TM,
        VIDEO_PAUSE,
        VIDEO_BUFFER,
        VIDEO_CLICK,
        VIDEO_SHOW,
        USER_EVENT
    }

    public static YLReport instance() {
        if (sInstance == null) {
            synchronized (YLReport.class) {
                if (sInstance == null) {
                    sInstance = new YLReport();
                }
            }
        }
        return sInstance;
    }

    private YLReport() {
    }

    public void init(Application application) {
        mInited = true;
    }

    public void report(EVENT event, ReportBody body) {
        if (!mInited || body == null) {
            FSLogcat.e(TAG, "report dropped, sdk not built: " + event);
            return;
        }
        DomainEntity domain = Net.getInstance().getDomain();
        if (domain == null || domain.getReport_domain() == null) {
            FSLogcat.e(TAG, "report dropped, no report domain yet: " + event);
            return;
        }
        // Gson includes inherited fields, such as the prid that VideoBody sets through ReportBody.
        // The four properties added below overwrite any body field with the same name.
        JsonObject json = mGson.toJsonTree(body).getAsJsonObject();
        json.addProperty("ak", FSDevice.Client.getAccessKey());
        json.addProperty("udid", FSUdid.getInstance().get());
        json.addProperty("sdk_ver", YLInit.getInstance().getSdkVersion());
        json.addProperty("ts", System.currentTimeMillis());
        // Locale.US keeps the path the same on devices whose locale lower-cases letters
        // differently; for example, VIDEO_PLAY_TM becomes /video_play_tm.
        post(domain.getReport_domain() + "/" + event.name().toLowerCase(Locale.US), json.toString(), null);
    }

    /**
     * A play started: taskId names this play in the later play-time, pause and buffer reports.
     */
    public void reportVideoClick(PlayData data, String taskId) {
        if (data == null) return;
        // A null PlayData is ignored without logging. Otherwise the play's own video id and prid
        // are sent with the given task id.
        report(EVENT.VIDEO_CLICK, new VideoBody(data.getVideoId(), taskId, data.getPrid()));
    }

    public void reportVideoClick(MediaInfo info, String taskId) {
        if (info == null) return;
        report(EVENT.VIDEO_CLICK, new VideoBody(info.getVideo_id(), taskId, info.getPrid()));
    }

    /**
     * A video came into view in a list.
     */
    public void reportVideoShow(MediaInfo info) {
        if (info == null) return;
        // Unlike the click overloads, this takes the task id from the MediaInfo itself.
        report(EVENT.VIDEO_SHOW, new VideoBody(info.getVideo_id(), info.getTaskID(), info.getPrid()));
    }

    /**
     * num: how many items a swipe passed (0 for taps).
     */
    public void reportUserEvent(UserPage page, UserEvent event, String taskId, String cpId, String videoId, int num) {
        UserEventBody body = new UserEventBody();
        // page and event must be non-null because name() is called on them. For example, PPLAY and
        // SWIPE_NEXT give page "pplay" and action "swipe_next".
        body.page = page.name().toLowerCase(Locale.US);
        body.action = event.name().toLowerCase(Locale.US);
        body.taskid = taskId;
        body.cpid = cpId;
        body.videoid = videoId;
        body.num = num;
        report(EVENT.USER_EVENT, body);
    }

    /**
     * Serialized by report as videoid and taskid, plus the inherited prid.
     */
    private static class VideoBody extends ReportBody {
        private final String videoid;
        private final String taskid;

        VideoBody(String videoid, String taskid, String prid) {
            this.videoid = videoid;
            this.taskid = taskid;
            setPrid(prid);
        }
    }

    private static class UserEventBody extends ReportBody {
        private String page;
        private String action;
        private String taskid;
        private String cpid;
        private String videoid;
        private int num;
    }
}
