/*
 * Sends one VIDEO_PLAY_TM event for a stretch of play, with the video's ids, its begin and end
 * values and a numeric end reason.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.ReportBody;
import com.draralio.sdk.report.YLReport;

/**
 * tick上报
 * 播放上报
 */

public class TickReport {

    private final PlayData mPlayData;

    public TickReport(PlayData playData) {
        mPlayData = playData;
    }

    public void report(long bt, long et, int rt) {
        // A stretch with both ends at 0 carries nothing. FullPlayerReporter passes bt 0, so a
        // stretch under one second (et 0) stops here.
        if (bt == 0 && et == 0) return;
        // Reversed ranges, such as bt 30 with et 10, are not sent.
        if (bt > et) return;
        if (null == mPlayData) return;

        TickReportBody body = new TickReportBody();
        body.setTaskid(mPlayData.getTaskId());
        body.setVideoid(mPlayData.getVideoId());
        body.setBt(bt);
        body.setEt(et);
        // rt is the TickEndReason code; RELEASE, for example, is 1.
        body.setRt(rt);
        body.setPrid(mPlayData.getPrid());
        YLReport.instance().report(YLReport.EVENT.VIDEO_PLAY_TM, body);

    }

    /**
     * Payload of the play-time event; setPrid is inherited from ReportBody.
     */
    public class TickReportBody extends ReportBody {
        private String videoid;
        private String taskid;
        private long bt;
        private long et;
        private int rt;

        public String getVideoid() {
            return videoid;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public String getTaskid() {
            return taskid;
        }

        public void setTaskid(String taskid) {
            this.taskid = taskid;
        }

        public long getBt() {
            return bt;
        }

        public void setBt(long bt) {
            this.bt = bt;
        }

        public long getEt() {
            return et;
        }

        public void setEt(long et) {
            this.et = et;
        }

        public int getRt() {
            return rt;
        }

        public void setRt(int rt) {
            this.rt = rt;
        }
    }
}
