/*
 * Sends one VIDEO_PAUSE event for a video, with its ids and the position where it was paused.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.ReportBody;
import com.draralio.sdk.report.YLReport;

/**
 * 切换暂停播放
 */

public class PauseReport {

    private PlayData mPlayData;

    /**
     * The play data is read only when report runs, so the position is the one at that moment, not
     * at construction.
     */
    public PauseReport(PlayData playData) {
        mPlayData = playData;
    }

    public void report() {

        if (null == mPlayData) return;

        PauseReportBody body = new PauseReportBody();
        body.setVideoid(mPlayData.getVideoId());
        body.setTaskid(mPlayData.getTaskId());
        // /1000 is integer division, so 65400 becomes 65.
        body.setPos(mPlayData.getCurrentPos()/1000);
        body.setPrid(mPlayData.getPrid());
        YLReport.instance().report(YLReport.EVENT.VIDEO_PAUSE, body);

    }

    /**
     * Payload of the pause event; setPrid is inherited from ReportBody.
     */
    public class PauseReportBody extends ReportBody {
        private String videoid;
        private String taskid;
        private long pos;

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

        public long getPos() {
            return pos;
        }

        public void setPos(long pos) {
            this.pos = pos;
        }
    }
}
