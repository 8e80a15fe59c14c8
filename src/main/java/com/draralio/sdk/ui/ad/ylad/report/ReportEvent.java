/*
 * Holds the tracking URLs of each event of one ad, along with its request headers and
 * play-progress points, and sets the order they are sent in. AdReport calls back into this
 * object's single OnEventState when an event changes state. Once an event reaches 4, the handler
 * re-requests, with force set, the events that depend on it. The chains run from show to click,
 * video begin, video fail, skip and close; from click to deep-link begin; from video begin to
 * video finish and the progress points; and from deep-link begin to deep-link finish and error.
 */
package com.draralio.sdk.ui.ad.ylad.report;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The tracking events of one ad. A null event has no URLs and counts as done for the events that
 * wait on it. When an event completes, onEventState sends the events held (state 2) behind it.
 */
public class ReportEvent implements Serializable {
    /**
     * This is the ad that every forced resend is made for. Until setEntity is called, each handler
     * in OnEventState returns at once, so no dependent event is re-requested.
     */
    private AdEntity entity;
    private ReportData show;
    private ReportData click;
    private ReportData videoBegin;
    private ReportData videoFail;
    private ReportData videoFinish;
    private ReportData videoResume;
    private ReportData videoPause;
    private ReportData skip;
    private ReportData close;
    private ReportData dpBegin;
    private ReportData dpFinish;
    private ReportData dpError;
    /**
     * These progress points wait on video begin and are re-requested, together with video finish,
     * once video begin reaches 4.
     */
    private BufferData buffer;
    /**
     * The map is kept null until getHeader is first called, so an event object with no headers
     * carries no map.
     */
    private HashMap<String, String> header;
    /**
     * There is one instance per ReportEvent. Because it is an inner class, it reads this object's
     * entity, so every resend in a chain is made for the ad that owns these events.
     */
    private final OnEventState onEventState = new OnEventState();

    public void setEntity(AdEntity entity) {
        this.entity = entity;
    }

    /**
     * Headers sent with every tracking request; created on first access.
     */
    public Map<String, String> getHeader() {
        if (header == null) {
            header = new HashMap<>();
        }
        return header;
    }

    public OnEventState getOnEventState() {
        return onEventState;
    }

    public ReportData getShow() {
        return show;
    }

    public void setShow(ReportData show) {
        this.show = show;
    }

    public ReportData getClick() {
        return click;
    }

    public void setClick(ReportData click) {
        this.click = click;
    }

    public ReportData getVideoBegin() {
        return videoBegin;
    }

    public void setVideoBegin(ReportData videoBegin) {
        this.videoBegin = videoBegin;
    }

    public ReportData getVideoFail() {
        return videoFail;
    }

    public void setVideoFail(ReportData videoFail) {
        this.videoFail = videoFail;
    }

    public ReportData getVideoFinish() {
        return videoFinish;
    }

    public void setVideoFinish(ReportData videoFinish) {
        this.videoFinish = videoFinish;
    }

    public ReportData getVideoResume() {
        return videoResume;
    }

    public void setVideoResume(ReportData videoResume) {
        this.videoResume = videoResume;
    }

    public ReportData getVideoPause() {
        return videoPause;
    }

    public void setVideoPause(ReportData videoPause) {
        this.videoPause = videoPause;
    }

    public ReportData getSkip() {
        return skip;
    }

    public void setSkip(ReportData skip) {
        this.skip = skip;
    }

    public ReportData getClose() {
        return close;
    }

    public void setClose(ReportData close) {
        this.close = close;
    }

    public ReportData getDpBegin() {
        return dpBegin;
    }

    public void setDpBegin(ReportData dpBegin) {
        this.dpBegin = dpBegin;
    }

    public ReportData getDpFinish() {
        return dpFinish;
    }

    public void setDpFinish(ReportData dpFinish) {
        this.dpFinish = dpFinish;
    }

    public ReportData getDpError() {
        return dpError;
    }

    public void setDpError(ReportData dpError) {
        this.dpError = dpError;
    }

    public BufferData getBuffer() {
        return buffer;
    }

    public void setBuffer(BufferData buffer) {
        this.buffer = buffer;
    }

    /**
     * Called by AdReport when an event reaches a state. At 4 (complete) the events that wait on it
     * are sent again forced, which sends only those held at 2.
     */
    public class OnEventState implements Serializable {

        public void onShowState(int state) {
            // Only the complete state re-requests dependants; states 1 to 3 of show change nothing
            // here. Example: when show reaches 4, click is re-requested with force set. When click
            // later reaches 4, onClickState forces deep-link begin, so the chain passes from show
            // through click to deep-link finish and error.
            if (state != 4 || entity == null) return;
            AdReport.getInstance().reportAdClick(entity, true);
            AdReport.getInstance().reportVideoBegin(entity, true);
            AdReport.getInstance().reportVideoFail(entity, true);
            AdReport.getInstance().reportSkip(entity, true);
            AdReport.getInstance().reportClose(entity, true);
        }

        public void onClickState(int state) {
            if (state != 4 || entity == null) return;
            // Deep-link begin waits only on click, so a completed click is the single point where
            // it is re-requested.
            AdReport.getInstance().reportDpBegin(entity, true);
        }

        public void onVideoBeginState(int state) {
            if (state != 4 || entity == null) return;
            // Video finish and every progress point wait on video begin, so both are re-requested
            // here with force set.
            AdReport.getInstance().reportVideoFinish(entity, true);
            AdReport.getInstance().reportVideoBuffer(entity, true);
        }

        public void onDpBeginState(int state) {
            if (state != 4 || entity == null) return;
            // Deep-link finish and error both hang on deep-link begin and are re-requested
            // together, whichever of the two applies.
            AdReport.getInstance().reportDpFinish(entity, true);
            AdReport.getInstance().reportDpError(entity, true);
        }

        // No event waits on these.
        public void onVideoFailState(int state) {
        }

        public void onVideoFinishState(int state) {
        }

        public void onDpFinishState(int state) {
        }

        public void onDpErrorState(int state) {
        }
    }
}
