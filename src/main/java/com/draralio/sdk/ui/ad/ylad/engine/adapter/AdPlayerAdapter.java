/*
 * Adds one lazily created AdPlayerEngine to a render adapter and turns that engine's playback
 * callbacks into ad report calls. Subclasses call createAdPlayer while rendering. The engine then
 * calls back into this object as its OnPlayerListener. Each callback copies positions from
 * PlayData into the entity's report params and then calls the matching AdReport method. Host
 * lifecycle calls onPause, onResume and onDestroy are forwarded to the engine, and onDestroy
 * releases it so a later createAdPlayer builds a fresh one.
 */
package com.draralio.sdk.ui.ad.ylad.engine.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.engine.RenderAdAdapter;
import com.draralio.sdk.ui.ad.ylad.engine.player.AdPlayerEngine;
import com.draralio.sdk.ui.ad.ylad.engine.player.OnPlayerListener;

public abstract class AdPlayerAdapter<V extends ViewGroup> extends RenderAdAdapter<V> implements OnPlayerListener {
    /**
     * Null until createAdPlayer runs and null again after onDestroy, so getAdPlayer can return
     * null and callers must check it.
     */
    private AdPlayerEngine adPlayerEngine;

    /**
     * Builds the engine on the first call only. Later calls return the existing engine and ignore
     * the view and image passed in. Registering this object as the listener is what routes the
     * engine's callbacks into the report methods below.
     */
    protected AdPlayerEngine createAdPlayer(ViewGroup view, View image) {
        if (adPlayerEngine == null) {
            adPlayerEngine = new AdPlayerEngine(view, image);
            adPlayerEngine.setOnPlayerListener(this);
        }
        return adPlayerEngine;
    }

    protected AdPlayerEngine getAdPlayer() {
        return adPlayerEngine;
    }

    public AdPlayerAdapter(V adHost, YLAdListener listener) {
        super(adHost, listener);
    }

    /**
     * Reports a finish with all three position fields set to the duration, e.g. 15000 ms gives
     * videoTime, endTimeMill and currentMill of 15000. Nothing is reported without PlayData or a
     * play config in the extra data, and adEntity itself must be non-null.
     */
    @Override
    public void onComplete(AdEntity adEntity, PlayData data) {
        if (data != null && adEntity.getExtraData() != null && adEntity.getExtraData().getPlay() != null) {
            adEntity.getAdReportParams().videoTime = data.getDuration();
            adEntity.getAdReportParams().endTimeMill = data.getDuration();
            adEntity.getAdReportParams().currentMill = data.getDuration();
            adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoFinish(adEntity, false);
        }
    }

    /**
     * Stores position and duration on the entity whenever data exists, but sends a buffer report
     * only when the extra data carries both a play config and a buffer config.
     */
    @Override
    public void onTimePosition(AdEntity adEntity, PlayData data) {
        if (data != null) {
            adEntity.setCurrentTime(data.getCurrentPos());
            adEntity.setVideoDuration(data.getDuration());
        }
        if (data != null && adEntity.getExtraData() != null && adEntity.getExtraData().getPlay() != null && adEntity.getExtraData().getBuffer() != null) {
            adEntity.getAdReportParams().videoTime = data.getDuration();
            adEntity.getAdReportParams().endTimeMill = data.getDuration();
            adEntity.getAdReportParams().currentMill = data.getCurrentPos();
            adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoBuffer(adEntity, false);
        }
    }

    /**
     * Begin report uses playType 1 and a range from 0 to the full duration.
     */
    @Override
    public void onPrepared(AdEntity adEntity, PlayData playData) {
        if (playData != null && adEntity.getExtraData() != null && adEntity.getExtraData().getPlay() != null) {
            adEntity.getAdReportParams().videoTime = playData.getDuration();
            adEntity.getAdReportParams().beginTimeMill = 0;
            adEntity.getAdReportParams().endTimeMill = playData.getDuration();
            adEntity.getAdReportParams().currentMill = 0;
            adEntity.getAdReportParams().playType = 1;
            adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoBegin(adEntity, false);
        }
    }

    /**
     * Resume report uses playType 3 and starts the range at the current position, so resuming at
     * 4000 of 15000 ms reports a range of 4000 to 15000.
     */
    @Override
    public void onResume(AdEntity adEntity, PlayData data) {
        if (data != null && adEntity.getExtraData() != null && adEntity.getExtraData().getPlay() != null) {
            adEntity.getAdReportParams().videoTime = data.getDuration();
            adEntity.getAdReportParams().beginTimeMill = data.getCurrentPos();
            adEntity.getAdReportParams().endTimeMill = data.getDuration();
            adEntity.getAdReportParams().currentMill = data.getCurrentPos();
            adEntity.getAdReportParams().playType = 3;
            adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoResume(adEntity);
        }
    }

    /**
     * Pause report uses playType 2 and ends the range at the current position rather than at the
     * duration.
     */
    @Override
    public void onPause(AdEntity adEntity, PlayData playData) {
        if (playData != null && adEntity.getExtraData() != null && adEntity.getExtraData().getPlay() != null) {
            adEntity.getAdReportParams().videoTime = playData.getDuration();
            adEntity.getAdReportParams().endTimeMill = playData.getCurrentPos();
            adEntity.getAdReportParams().currentMill = playData.getCurrentPos();
            adEntity.getAdReportParams().playType = 2;
            adEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
            AdReport.getInstance().reportVideoPause(adEntity);
        }
    }

    /**
     * The failure report sets no position fields, so it carries whatever the params last held.
     */
    @Override
    public void onError(AdEntity adEntity, PlayData data) {
        if (data != null && adEntity.getExtraData() != null && adEntity.getExtraData().getPlay() != null) {
            AdReport.getInstance().reportVideoFail(adEntity, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the engine makes the next createAdPlayer build a new one instead
        // of reusing a released engine.
        if (adPlayerEngine != null) {
            adPlayerEngine.release();
            adPlayerEngine = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only an engine that is playing, while onResume below calls resume without that
        // check.
        if (adPlayerEngine != null && adPlayerEngine.isMediaPlaying()) {
            adPlayerEngine.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adPlayerEngine != null) {
            adPlayerEngine.resume();
        }
    }
}
