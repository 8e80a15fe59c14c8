package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器统计上报
 */

public abstract class PlayerReporter {

    /**
     * Holds at most one pending buffer measurement per video id. An entry is added when buffering
     * starts and removed when it ends.
     */
    protected Map<String, BufferReport> bufferReportMap = new HashMap<>();

    /**
     * Returns an empty map when playData is null.
     */
    protected Map getBaseParams(PlayData playData) {
        Map baseParams = new HashMap();

        if (null == playData) return baseParams;

        baseParams.put("videoid", playData.getVideoId());
        baseParams.put("definition", playData.getCurrentDefinition());
        baseParams.put("taskid", playData.getTaskId());
        return baseParams;
    }

    /**
     * 播放器回收的时刻统计一下
     *
     * @param playData
     */

    public void destroy(PlayData playData) {
        // Drops every pending buffer measurement without reporting it.
        bufferReportMap.clear();
    }

    /**
     * buffer 打点
     *
     * @param playData
     * @param isEnd    是否是缓冲结束
     * @param buffer   缓冲秒数
     * @param errorMsg 缓冲上报 错误信息
     */
    public abstract void buffer(PlayData playData, boolean isEnd, int buffer, String errorMsg);

    /**
     * 播放统计
     *
     * @param playData
     * @param bt       开始时间
     * @param et       结束时间
     * @param reason   原因
     */
    public abstract void tick(PlayData playData, long bt, long et, TickEndReason reason);

    /**
     * 暂停播放
     *
     * @param playData
     */
    public abstract void pauseReport(PlayData playData);

    /**
     * 退出原因
     */
    public enum TickEndReason {
        /**
         * v is the code sent as rt. Declaration order does not match the codes, so use getV() and
         * not ordinal(). PREPARED and STARTED only mark the timer start.
         */
        SUCCESS(0), PAUSE(4), COMPLETE(2), SEEK(3), PREPARED(100), STARTED(101), RELEASE(1);
        private final int v;

        TickEndReason(int v) {
            this.v = v;
        }

        public int getV() {
            return v;
        }
    }


    public interface RESULT {
        int FAIL = -1;
        int SUCCESS = 0; // 播放完成
        int CANCEL = 1; // 取消播放
        int BACK = 2; // 回退
        int RELATE = 3; // 续播
        int SHARE = 4; // 分享
        int CP = 5; // 跳cp
        int LOGIN = 6; // 登陆
    }
}
