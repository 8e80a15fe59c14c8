package com.draralio.sdk.common.download;

/**
 * A download the manager keeps: its state, and pause / continue.
 */
public interface ITask {
    Download getDownload();

    void pause();

    /**
     * Continues a paused or failed download from what it already has.
     */
    void goOn();
}
