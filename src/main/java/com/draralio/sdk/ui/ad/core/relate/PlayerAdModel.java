/*
 * Plays the video of an ad entity's first material inside a caller-supplied container, and swaps a
 * still view and an overlay view as playback starts and stops. play() releases any earlier player,
 * shows the container, builds a fresh PlayerView, registers the shared callback and starts the
 * proxied video URL. release() tears the player down and hides it again. The callback built in the
 * constructor maps player events to the optional OnPlayerListener and to AdReport calls, after
 * writing timing fields into the current entity's report params. A click on the overlay view
 * reports an ad click and hands the entity to Adjump.
 */
package com.draralio.sdk.ui.ad.core.relate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.player.PlayerView;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.report.AdReport;

import java.util.ArrayList;
import java.util.List;

public class PlayerAdModel implements View.OnClickListener {
    private final String TAG = PlayerAdModel.class.getSimpleName();
    private final ViewGroup mPlayerContainer;
    private final Context mContext;
    /**
     * Optional view that is shown when no video is on screen: showPlayer hides it, and completion,
     * error and hidePlayer show it again.
     */
    private final View mViewStill;
    /**
     * Optional overlay that is visible and clickable only while a player is shown; it is also
     * passed to Adjump on click.
     */
    private final View mViewStub;
    private PlayerView mPlayerView;
    /**
     * Set by play() after the earlier player is released; read by the callback, release() and
     * onClick.
     */
    private AdEntity mAdEntity;
    /**
     * One callback instance, registered on every PlayerView that play() creates.
     */
    private UserCallback mUserCallback;

    public PlayerAdModel(ViewGroup playerContainer, View viewStub, View viewStill) {
        // The container is required because the context, addView and all visibility changes depend
        // on it.
        if (playerContainer == null) {
            throw new RuntimeException("player must have a container");
        }
        this.mPlayerContainer = playerContainer;
        this.mViewStill = viewStill;
        this.mViewStub = viewStub;
        mContext = mPlayerContainer.getContext();

        mUserCallback = new UserCallback() {
            @Override
            public boolean event(int event, PlayData data, int msg) {
                // Every event is dropped when the current entity has no extra data or the player
                // sends no data, so no listener call or report happens then.
                if (mAdEntity.getExtraData() == null || data == null) {
                    return false;
                }

                switch (event) {
                    case 1: // prepared
                        if (null != playerListener) {
                            playerListener.onPrepared(data.getDuration());
                        }
                        // Prepared opens a report window over the whole clip: a 15000 ms clip
                        // gives begin 0, end 15000, current 0 and playType 1.
                        mAdEntity.getAdReportParams().videoTime = data.getDuration();
                        mAdEntity.getAdReportParams().beginTimeMill = 0;
                        mAdEntity.getAdReportParams().endTimeMill = data.getDuration();
                        mAdEntity.getAdReportParams().currentMill = 0;
                        mAdEntity.getAdReportParams().playType = 1;
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoBegin(mAdEntity, false);
                        break;
                    case 6: // complete
                        if (mViewStill !=null) {
                            mViewStill.setVisibility(View.VISIBLE);
                        }
                        if (null != playerListener) {
                            playerListener.onComplete();
                        }

                        // add report
                        mAdEntity.getAdReportParams().videoTime = data.getDuration();
                        // On completion, end and current both equal the duration, which marks the
                        // clip as fully played.
                        mAdEntity.getAdReportParams().endTimeMill = data.getDuration();
                        mAdEntity.getAdReportParams().currentMill = data.getDuration();
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoFinish(mAdEntity, false);
                        break;
                    case 3: // pause
                        if (null != playerListener) {
                            playerListener.onPause();
                        }

                        // add report
                        mAdEntity.getAdReportParams().videoTime = data.getDuration();
                        // Pause closes the window at the position reached: a pause at 4200 of
                        // 15000 gives end 4200, current 4200 and playType 2, and beginTimeMill
                        // keeps its earlier value.
                        mAdEntity.getAdReportParams().endTimeMill = data.getCurrentPos();
                        mAdEntity.getAdReportParams().currentMill = data.getCurrentPos();
                        mAdEntity.getAdReportParams().playType = 2;
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoPause(mAdEntity);
                        break;
                    case 12: // resume
                        if (null != playerListener) {
                            playerListener.onResume();
                        }

                        // add report
                        mAdEntity.getAdReportParams().videoTime = data.getDuration();
                        // Resume opens a new window from the current position to the end, e.g.
                        // 4200 to 15000, with playType 3.
                        mAdEntity.getAdReportParams().beginTimeMill = data.getCurrentPos();
                        mAdEntity.getAdReportParams().endTimeMill = data.getDuration();
                        mAdEntity.getAdReportParams().currentMill = data.getCurrentPos();
                        mAdEntity.getAdReportParams().playType = 3;
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoResume(mAdEntity);
                        break;
                    case 8: // error shown
                        if (mViewStill !=null) {
                            mViewStill.setVisibility(View.VISIBLE);
                        }
                        // add report
                        AdReport.getInstance().reportVideoFail(mAdEntity, false);
                        break;
                    case 11: // time position
                        if (null != playerListener) {
                           playerListener.onTimePosition(data.getCurrentPos(), data.getDuration());
                        }

                        // add report
                        mAdEntity.getAdReportParams().videoTime = data.getDuration();
                        // Time-position ticks are reported as buffer events with end at the
                        // duration and current at the position; playType is left as it was.
                        mAdEntity.getAdReportParams().endTimeMill = data.getDuration();
                        mAdEntity.getAdReportParams().currentMill = data.getCurrentPos();
                        mAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
                        AdReport.getInstance().reportVideoBuffer(mAdEntity, false);
                        break;
                }
                return false;
            }
        };
    }

    public long getCurrentPosition(){
        // Gives 0 when there is no player or it is not playing, so a paused player also reads 0.
        if (mPlayerView!=null && mPlayerView.getPlayer()!=null&&mPlayerView.getPlayer().isPlaying()) {
            return mPlayerView.getPlayer().getCurrentPosition();
        }
        return 0;
    }

    /**
     * Ignored unless the first material has a non-empty video URL. Each call releases the earlier
     * PlayerView, as release() does, before it adds a new one to the container.
     */
    public void play(AdEntity entity, boolean mute, ViewGroup.LayoutParams params) {
        if (entity == null
                || entity.getMaterials() == null || entity.getMaterials().isEmpty()
                || TextUtils.isEmpty(entity.getMaterials().get(0).getVideo())) {
            FSLogcat.e(TAG, "1ad illegal, play ignore");
            return;
        }

        // Release runs before mAdEntity is replaced, so its buffer check works on the previous
        // entity.
        release();
        this.mAdEntity = entity;
        // Hides the still view and shows the overlay and container before the new PlayerView is
        // added.
        showPlayer();
        mPlayerView = new PlayerView(mContext);
        mPlayerView.addUserCallback(mUserCallback);
        mPlayerView.setControllerStyle(5);
        if (params!=null) {
            mPlayerContainer.addView(mPlayerView,params);
        } else {
            mPlayerContainer.addView(mPlayerView);
        }

        // The play data is keyed by the ad position and holds a one-item play list.
        PlayData data = new PlayData(entity.getAdPos());
        data.setMute(mute);

        List<Play> list = new ArrayList<>();
        Play play = new Play();
        play.setShowWater(false);
        // The player gets the URI returned by HttpProxy for the material's video URL, not the raw
        // URL.
        play.setUri(HttpProxy.getInstance().get(entity.getMaterials().get(0).getVideo()));
        list.add(play);
        data.setPlayList(list);
        data.setAllowMobilePlay(true);
        mPlayerView.playDirect(data);
    }
    public void play(AdEntity entity, boolean mute) {
        play(entity, mute, null);
    }

    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
    }

    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
    }

    public boolean isComplete() {
       return  mPlayerView.isComplete();
    }

    public void release() {
        // Nothing is hidden or checked when there is no player or when PlayerView.release()
        // returns false.
        if (mPlayerView == null || !mPlayerView.release()) {
            return;
        }

        hidePlayer();

        // check report
        if (mAdEntity.getExtraData() == null) {
            return;
        }
        List<ExtraData.Buffer> buffers = mAdEntity.getExtraData().getBuffer();
        if (buffers == null || buffers.size() == 0) {
            return;
        }
        // Extra data is marked reported as soon as any one buffer is reported; the loop stops at
        // the first such buffer.
        for (ExtraData.Buffer buffer : buffers) {
            if (buffer.isReported()) {
                mAdEntity.getExtraData().setReported(true);
                break;
            }
        }

    }

    private void showPlayer() {
        if (mViewStill!=null) {
            mViewStill.setVisibility(View.GONE);
        }
        if (mViewStub !=null) {
            mViewStub.setOnClickListener(this);
            mViewStub.setVisibility(View.VISIBLE);
        }
        mPlayerContainer.setVisibility(View.VISIBLE);
    }

    private void hidePlayer() {
        if (mViewStill!=null) {
            mViewStill.setVisibility(View.VISIBLE);
        }
        // Removes the PlayerView along with any other child of the container.
        mPlayerContainer.removeAllViews();
        mPlayerContainer.setVisibility(View.GONE);
        if (mViewStub != null) {
            mViewStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // click
        AdReportBody body = new AdReportBody();
        // The click report uses the entity's slot id, position and request id, a fixed buffer
        // value of 1 and ALLI_DIRECT as its source.
        body.setAd_id(mAdEntity.getAdSlotId());
        body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
        body.setAd_type(mAdEntity.getAdPos());
        body.setPos(mAdEntity.getPosition());
        body.setBuffer(1);
        body.setReq_id(mAdEntity.getReqId());
        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
        // The jump runs after the click has been reported.
        Adjump.jumpOld(v.getContext(),v,mAdEntity,mViewStub);
    }

    public boolean isPlaying(AdEntity entity) {
        // Matches the entity by reference, not by equals, and only checks that the PlayerView has
        // children, not that media is running; isMediaPlaying covers that.
        if (mAdEntity != null && mAdEntity == entity
                && mPlayerView != null && mPlayerView.getChildCount() > 0) {
            return true;
        }
        return false;
    }

    public boolean isMediaPlaying(){
        if (mPlayerView == null){
            return false;
        }
     return  mPlayerView.isPlaying();
    }

    /**
     * May be null; each callback branch checks it before use.
     */
    OnPlayerListener playerListener;

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.playerListener = listener;
    }

    public interface OnPlayerListener {
        void onTimePosition(long currentPos, long duration);

        void onComplete();

        void onPause();

        void onResume();

        void onPrepared(long duration);
    }

}
