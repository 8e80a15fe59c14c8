/*
 * Collects the fields of one stall into a map. The constructor records the start time and
 * positions, and report adds the elapsed time plus either failure details or a success type.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡顿统计的逻辑
 */
public class StuckReport {
    private Map mBaseParams;
    private long mBStartTimeMills;
    private long mSpos;
    private long mBpos;

    public StuckReport(PlayData playData, Map baseParams, boolean usePlayPos, long spos, long bpos) {
        mBaseParams = baseParams;
        mSpos = spos;
        mBpos = bpos;
        // Without usePlayPos the start position falls back to bpos, so spos and bpos match.
        if (!usePlayPos) mSpos = bpos;
        mBStartTimeMills = System.currentTimeMillis();
    }

    public void report(boolean failed, int buffer, String errMsg) {

        long bEndTimeMills = System.currentTimeMillis();
        Map map = new HashMap();
        // Base params are copied, so the caller's map stays unchanged.
        map.putAll(mBaseParams);
        map.put("buffer", buffer);//缓冲区剩余时间
        map.put("spos", mSpos / 1000);
        map.put("btm", bEndTimeMills - mBStartTimeMills);
        if (failed) {
            map.put("rtm", bEndTimeMills - mBStartTimeMills);
            map.put("failed", errMsg);
            map.put("bpos", mBpos / 1000);
        } else {
            map.put("stype", "1");
        }

    }
}
