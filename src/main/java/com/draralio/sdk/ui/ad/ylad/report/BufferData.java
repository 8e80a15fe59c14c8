package com.draralio.sdk.ui.ad.ylad.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The play-progress points of an ad video: each point is reported once the video passes its time
 * (in seconds), with its own report state.
 */
public class BufferData implements Serializable {
    /**
     * Starts as an empty list, never null, so callers can add points without a null check.
     */
    private List<Buffer> buffers = new ArrayList<>();

    public List<Buffer> getBuffers() {
        return buffers;
    }

    public static class Buffer implements Serializable {
        /**
         * Each point keeps its own state, apart from the others. Its urls stay null until set.
         */
        private int state;
        private int time;
        private List<String> urls;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }
    }
}
