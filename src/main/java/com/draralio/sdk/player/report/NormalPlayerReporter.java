/*
 * Reports each call as it comes. tick forwards the caller's begin and end times unchanged, buffer
 * pairs a stall start with its end by video id through the inherited map, and pauseReport sends a
 * pause event at once.
 */
package com.draralio.sdk.player.report;

import android.text.TextUtils;

import com.draralio.sdk.player.entity.PlayData;

import java.util.ArrayList;
import java.util.List;

public class NormalPlayerReporter
        extends PlayerReporter {
    /**
     * tick drops these reasons before any other check.
     */
    private List<TickEndReason> filters;

    public NormalPlayerReporter() {
        filters = new ArrayList<>();
        // 固定的不上报
        filters.add(TickEndReason.STARTED);
        filters.add(TickEndReason.PREPARED);
    }

    @Override
    public void buffer(PlayData playData, boolean isEnd, int buffer, String errorMsg) {

        if (null == playData || TextUtils.isEmpty(playData.getVideoId())) return;
        String videoId = playData.getVideoId();
        BufferReport bufferReport = bufferReportMap.get(videoId);
        if (isEnd) { // 结束 直接上报
            // An end with no stored start for this video sends nothing. The entry is removed after
            // a report, so each start is reported once.
            if (null == bufferReport) return;
            bufferReport.report(buffer, errorMsg);
            bufferReportMap.remove(videoId);
        } else { // 缓冲开始，存map
            BufferReport newBufferReport = new BufferReport(playData);
            bufferReportMap.put(videoId, newBufferReport);
        }
    }

    /**
     * 播放统计
     *
     * @param playData
     * @param bt       开始时间
     * @param et       结束时间
     * @param reason   原因
     */
    @Override
    public void tick(PlayData playData, long bt, long et, TickEndReason reason) {

        if (null != filters && filters.contains(reason)) {
            return;
        }

        if (null == playData || TextUtils.isEmpty(playData.getVideoId()))
            return;

        TickReport tickReport = new TickReport(playData);
        // reason.getV() is the numeric reason code; PAUSE, for example, is sent as 4.
        tickReport.report(bt, et, reason.getV());
    }

    @Override
    public void pauseReport(PlayData playData) {
        PauseReport pauseReport = new PauseReport(playData);
        pauseReport.report();
    }

}
