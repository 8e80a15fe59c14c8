/*
 * Reports full-screen play time as one stretch, measured on this object's own clock. PREPARED or
 * STARTED opens the stretch; PAUSE or RELEASE closes it and sends its length in whole seconds.
 * Buffering stalls are paired by video id in the inherited map, and pauses get no separate report.
 */
package com.draralio.sdk.player.report;

import android.text.TextUtils;

import com.draralio.sdk.player.entity.PlayData;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏暂停就统计
 */

public class FullPlayerReporter
        extends PlayerReporter {

    /**
     * tick handles only these four reasons; any other, such as SEEK or COMPLETE, is dropped.
     */
    private List<TickEndReason> reasonList;
    /**
     * Start of the open stretch in milliseconds, or 0 when no stretch is open.
     */
    private long mStartTickTime = 0;

    public FullPlayerReporter() {
        reasonList = new ArrayList<>();
        reasonList.add(TickEndReason.PAUSE);
        reasonList.add(TickEndReason.STARTED);
        reasonList.add(TickEndReason.PREPARED);
        reasonList.add(TickEndReason.RELEASE);
    }

    @Override
    public void buffer(PlayData playData, boolean isEnd, int buffer, String errorMsg) {

        if (null == playData || TextUtils.isEmpty(playData.getVideoId())) return;
        String videoId = playData.getVideoId();

        if (playData.isIgnoreReport()) return;

        // A stall end needs a stored start for the same video, and a second start before an end
        // replaces the first.
        if (isEnd) {
            BufferReport bufferReport = bufferReportMap.get(videoId);
            if (null == bufferReport) return;
            bufferReport.report(buffer, errorMsg);
            bufferReportMap.remove(videoId);
        } else {
            BufferReport bufferReport = new BufferReport(playData);
            bufferReportMap.put(videoId, bufferReport);
        }
    }

    @Override
    public void tick(PlayData playData, long bt, long et, TickEndReason reason) {

        if (null == reasonList || !reasonList.contains(reason)) {
            return;
        }

        if (null == playData || TextUtils.isEmpty(playData.getVideoId()))
            return;

        if (reason == TickEndReason.PREPARED) { // 播放器准备好了
            if (!playData.isIgnoreReport())
                mStartTickTime = System.currentTimeMillis();
            return;
        }

        if (reason == TickEndReason.STARTED) { // 播放中 onInfo
            // 播放开始start也算
            mStartTickTime = System.currentTimeMillis();
            return;
        }

        TickReport tickReport = new TickReport(playData);

        long end = System.currentTimeMillis();
        long start = mStartTickTime;
        long diff = end - start;

        // 毫秒级到秒级
        if (diff >= 100 && mStartTickTime != 0) {
            tickReport.report(0, diff / 1000, reason.getV());
        }
        // The stretch is reported: a later PAUSE or RELEASE counts only from the next start.
        mStartTickTime = 0;
    }

    @Override
    public void pauseReport(PlayData playData) {
        // 全屏暂停播放不统计
    }

    @Override
    public void destroy(PlayData playData) {
        if (null == playData || TextUtils.isEmpty(playData.getVideoId()))
            return;
        bufferReportMap.clear();
    }
}
