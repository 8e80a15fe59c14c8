/*
 * Collects the fields of a definition switch. The constructor stores the start position in seconds
 * and the current definition as the source, and report adds the elapsed time and the destination
 * definition.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;

import java.util.HashMap;
import java.util.Map;

/**
 * 当有了多清晰度之后对应的做切换清晰度的上报
 */
public class SwitchDefinitionReport {

    private final Map mBaseParam;
    private long mStartSwitchPos;
    private String mLastDefinition;
    private long mBStartSwitchDefinition;

    public SwitchDefinitionReport(PlayData playData, Map baseParam, long startSwitchPos) {
        mStartSwitchPos = startSwitchPos / 1000;
        mLastDefinition = playData.getCurrentDefinition();
        mBStartSwitchDefinition = System.currentTimeMillis();
        mBaseParam = baseParam;
    }

    public void report(int buffer, String destDefinition) {

        Map map = new HashMap();
        map.putAll(mBaseParam);
        map.put("btm", System.currentTimeMillis() - mBStartSwitchDefinition);
        map.put("buffer", buffer);
        map.put("spos", mStartSwitchPos);
        map.put("sdefinition", mLastDefinition);
        map.put("ddefinition", destDefinition);
        // The copied definition key is dropped, so only sdefinition and ddefinition describe
        // quality; mBaseParam itself keeps the key.
        if (map.containsKey("definition")) map.remove("definition");
    }
}
