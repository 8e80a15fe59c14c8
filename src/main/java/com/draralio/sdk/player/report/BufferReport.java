/*
 * Times one buffering stall. The constructor stamps the wall-clock start, and report sends the
 * time passed since then, with the video's ids and the buffer value, as a VIDEO_BUFFER event.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.ReportBody;
import com.draralio.sdk.report.YLReport;

/**
 * buffer上报
 */

public class BufferReport {

    private PlayData mPlayData;
    private long mBPlayTimeMills;
    private long mBStartTimeMills;

    public BufferReport(PlayData playData) {
        mPlayData = playData;
        mBStartTimeMills = System.currentTimeMillis();
        this.mBPlayTimeMills = mBStartTimeMills;
    }

    public void report(int buffer, String errorMsg) {

        // Without play data there is nothing to identify the video, so no event is sent.
        if (null == mPlayData) return;

        long currentTimeMillis = System.currentTimeMillis();
        BufferReportBody body = new BufferReportBody();
        body.setVideoid(mPlayData.getVideoId());
        body.setTaskid(mPlayData.getTaskId());
        // btm is the stall length in milliseconds: built at t=1000 ms and reported at t=3500 ms,
        // it gives 2500.
        body.setBtm(currentTimeMillis - mBPlayTimeMills);
        body.setBuffer(buffer);
        body.setPrid(mPlayData.getPrid());
        FSLogcat.e("buffer"," "+(currentTimeMillis - mBPlayTimeMills));
        YLReport.instance().report(YLReport.EVENT.VIDEO_BUFFER, body);

    }

    /**
     * Payload of the buffer event; setPrid is inherited from ReportBody.
     */
    public class BufferReportBody extends ReportBody {
        private String videoid;
        private String taskid;
        private int buffer;
        private long btm;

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

        public int getBuffer() {
            return buffer;
        }

        public void setBuffer(int buffer) {
            this.buffer = buffer;
        }

        public long getBtm() {
            return btm;
        }

        public void setBtm(long btm) {
            this.btm = btm;
        }
    }
}
