/*
 * Holds one video's id, fixed at construction, together with fields the controller updates through
 * plain setters. The only logic is the play lookup: setPlayList resets the index to the first
 * entry, and getSelectedPlay and getCurrentDefinition read through it. PlayGestureView reads the
 * position and duration to build seek targets.
 */
package com.draralio.sdk.player.entity;

import com.draralio.sdk.entity.Play;

import java.io.Serializable;
import java.util.List;

/**
 * One playback: the video, its play URLs and the state the player controller keeps on it
 * (position, duration, size, last info code). Serializable so a view can send it as a message.
 */
public class PlayData implements Serializable {
    /**
     * Fixed at construction and the one field without a setter, so a PlayData always names the
     * same video.
     */
    private final String videoId;
    private String taskId;
    private String title;
    private String prid;
    /**
     * Definitions of the video; getSelectedPlay indexes it with selected.
     */
    private List<Play> playList;
    // index into playList of the definition being played
    private int selected;
    /**
     * Milliseconds, like the duration: PlayGestureView adds a fraction of the duration to it to
     * build a MSG_SEEK target.
     */
    private long currentPos;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    // last MediaPlayer info code (3: first frame rendered)
    private int what;
    private boolean mute;
    private boolean allowMobilePlay;
    private boolean ignoreReport;
    private boolean hasPreload;

    public PlayData(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public List<Play> getPlayList() {
        return playList;
    }

    public void setPlayList(List<Play> playList) {
        this.playList = playList;
        // An index into the old list could point past the end of the new one, so selection
        // restarts at the first play.
        this.selected = 0;
    }

    /**
     * The play being played, null without a play list.
     */
    public Play getSelectedPlay() {
        // Null and empty lists both give null, so callers need no size check; for example, with
        // three plays and selected 0 the first play is returned.
        if (playList == null || playList.isEmpty()) return null;
        return playList.get(selected);
    }

    public String getCurrentDefinition() {
        Play play = getSelectedPlay();
        // Code of the selected play, or null when there is none.
        return play == null ? null : play.getCode();
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * 0 until set, which PlayGestureView treats as unknown and ignores drags.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isAllowMobilePlay() {
        return allowMobilePlay;
    }

    public void setAllowMobilePlay(boolean allowMobilePlay) {
        this.allowMobilePlay = allowMobilePlay;
    }

    public boolean isIgnoreReport() {
        return ignoreReport;
    }

    public void setIgnoreReport(boolean ignoreReport) {
        this.ignoreReport = ignoreReport;
    }

    public boolean isHasPreload() {
        return hasPreload;
    }

    public void setHasPreload(boolean hasPreload) {
        this.hasPreload = hasPreload;
    }
}
