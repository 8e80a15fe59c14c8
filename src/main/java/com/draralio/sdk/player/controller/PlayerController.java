/*
 * Turns media-player callbacks and view messages into one playback state machine. setSource moves
 * to loading; prepare then either stops at the mobile tip or opens the URL, and onPrepared starts
 * play while needPlay holds. Pause, resume, seek, completion, error and release move the state on
 * from there, and every move goes through setState to the view and through notifyUser to each
 * callback. Played stretches open in mSegmentStart and are reported when pause, seek, completion
 * or release closes them. While playing, a main-thread tick refreshes the position each second.
 */
package com.draralio.sdk.player.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MainHandler;
import com.draralio.sdk.entity.Play;
import com.draralio.sdk.player.ShowMobileStrategy;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.core.IMediaPlayer;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.report.PlayerReporter;
import com.draralio.sdk.player.views.IViewController;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one player: takes the media player's events, keeps the playback state (the view
 * controller's numbers: 0 loading, 1 prepared, 2 playing, 3 paused, 6 complete, 8 error, 9 mobile
 * tip), shows it through the view controller, reports through the reporter and hands each event
 * to the user callbacks (codes in UserCallback). It is also the views' message controller.
 */
public class PlayerController implements IPlayerController, IMessageController {
    private static final String TAG = "PlayerController";
    /**
     * STATE_IDLE means no playback: init skips pushing it to the view, and reset and release
     * return to it.
     */
    private static final int STATE_IDLE = -1;
    /**
     * Interval of the position tick while playing, in milliseconds.
     */
    private static final long TICK_MILLS = 1000;

    /**
     * Default: stop for the tip when the active network is a mobile one.
     */
    private static final ShowMobileStrategy ON_MOBILE_NETWORK = new ShowMobileStrategy() {
        @Override
        public boolean needShow(Context context, PlayData data) {
            // A null service or no active network gives false, so playback goes on without the
            // tip; only a connected TYPE_MOBILE network asks for it.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    };

    /**
     * Whether a prepared video starts by itself; pause() clears it, resume() sets it.
     */
    public boolean needPlay = true;

    private final Context mContext;
    /**
     * Callbacks are kept in the order they were added; addUserCallback drops nulls and duplicates,
     * and nothing here removes one.
     */
    private final List<UserCallback> mUserCallbacks = new ArrayList<>();
    /**
     * The tick is posted and removed on this same handler, which removeCallbacks needs in order to
     * find it.
     */
    private final Handler mHandler = MainHandler.getInstance();
    private ShowMobileStrategy mShowMobileStrategy = ON_MOBILE_NETWORK;
    private IMediaPlayer mPlayer;
    private IViewController mViewController;
    private PlayerReporter mReporter;
    private PlayData mSource;
    private int mState = STATE_IDLE;
    private int mLayoutState = IViewController.LAYOUT_SMALL;
    /**
     * mStarted tells a first start from a later one, so event 12 goes out only on starts after the
     * first since reset or release.
     */
    private boolean mStarted;
    /**
     * These are kept so that an error during buffering can report the buffering as ended, with the
     * last percent.
     */
    private boolean mBuffering;
    private int mBufferPercent;
    // start (ms) of the stretch played since the last start, resume or seek; -1 when none is open
    private long mSegmentStart = -1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The tick stops rescheduling itself once the state leaves playing, so the loop ends
            // even if a removeCallbacks is missed.
            if (mState != 2 || mPlayer == null || mSource == null) return;
            mSource.setCurrentPos(mPlayer.getCurrentPosition());
            notifyUser(11, mSource);
            // Posting itself again gives callbacks event 11 about once a second, with the fresh
            // position.
            mHandler.postDelayed(this, TICK_MILLS);
        }
    };

    public PlayerController(Context context) {
        mContext = context;
    }

    @Override
    public void setShowMobileStrategy(ShowMobileStrategy strategy) {
        mShowMobileStrategy = strategy;
    }

    @Override
    public void addUserCallback(UserCallback observer) {
        if (observer != null && !mUserCallbacks.contains(observer)) {
            mUserCallbacks.add(observer);
        }
    }

    @Override
    public boolean isComplete() {
        return mState == 6;
    }

    @Override
    public int getLayoutState() {
        return mLayoutState;
    }

    @Override
    public void setPlayerReporter(PlayerReporter reporter) {
        mReporter = reporter;
    }

    @Override
    public IMessageController getMessageController() {
        return this;
    }

    @Override
    public void setViewController(IViewController controller) {
        mViewController = controller;
    }

    /**
     * Brings a (new) view controller up to the current layout, data and state.
     */
    @Override
    public void init() {
        if (mViewController == null) return;
        // Layout goes first, then data, then state, so the view draws the state on the right
        // layout. An idle controller sends no state.
        mViewController.setLayoutState(mLayoutState);
        if (mSource != null) {
            mViewController.setData(mSource);
        }
        if (mState != STATE_IDLE) {
            mViewController.setPlayerState(mState);
        }
    }

    @Override
    public void setPlayer(IMediaPlayer player) {
        mPlayer = player;
    }

    @Override
    public void setSource(PlayData source) {
        mSource = source;
        if (mViewController != null) {
            mViewController.setData(source);
        }
        // The view shows loading (0) at once, before prepare opens anything.
        setState(0);
    }

    /**
     * Runs once the picture's surface exists: shows the mobile-data tip or opens the video.
     */
    @Override
    public void prepare() {
        if (mSource == null || mPlayer == null) return;
        // A source already allowed on mobile, or a null strategy, skips the tip. Otherwise the
        // state stays at 9 until MSG_CONTINUE_MOBILE opens the video.
        if (!mSource.isAllowMobilePlay() && mShowMobileStrategy != null
                && mShowMobileStrategy.needShow(mContext, mSource)) {
            setState(9);
            notifyUser(9, mSource);
            return;
        }
        openVideo();
    }

    private void openVideo() {
        Play play = mSource.getSelectedPlay();
        String uri = play == null ? null : play.getUri();
        // A missing Play or an empty URI goes straight to onError, so the view shows the error
        // instead of waiting in loading.
        if (TextUtils.isEmpty(uri)) {
            FSLogcat.e(TAG, "no play url for " + mSource.getVideoId());
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        setState(0);
        try {
            // The player opens the address HttpProxy returns for the URI. Mute is set before
            // prepareAsync, and onPrepared follows later.
            mPlayer.setDataSource(HttpProxy.getInstance().get(uri));
            mPlayer.setMute(mSource.isMute());
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            FSLogcat.e(TAG, "open " + uri + " failed: " + e.getMessage());
            // Checked and runtime failures both end in state 8, with MEDIA_ERROR_IO as the extra.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onPrepared() {
        if (mSource == null || mPlayer == null) return;
        // The duration is stored here, and onComplete later sets the position to it.
        mSource.setDuration(mPlayer.getDuration());
        setState(1);
        // Reports a zero-length tick at the current position in seconds; for example, position 0
        // gives tick(0, 0, PREPARED).
        tick(PlayerReporter.TickEndReason.PREPARED);
        notifyUser(1, mSource);
        // a callback may have paused (needPlay off) or released it meanwhile
        if (needPlay && mState == 1) {
            start();
        }
    }

    private void start() {
        mPlayer.start();
        // resumed is read before mStarted is set, so it is false only for the first start.
        boolean resumed = mStarted;
        mStarted = true;
        // Opens a new played stretch at the current position.
        mSegmentStart = mPlayer.getCurrentPosition();
        setState(2);
        tick(PlayerReporter.TickEndReason.STARTED);
        // On a resume, event 12 goes before event 2, so callbacks see "resumed" and then
        // "playing".
        if (resumed) {
            notifyUser(12, mSource);
        }
        notifyUser(2, mSource);
        // Removing first keeps exactly one tick pending, even after repeated starts.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MILLS);
    }

    @Override
    public void pause() {
        needPlay = false;
        if (mState == 2) {
            mPlayer.pause();
            // The position is saved before the stretch closes. For example, a start at 5000 ms and
            // a pause at 12400 ms report 5 to 12 seconds.
            mSource.setCurrentPos(mPlayer.getCurrentPosition());
            mHandler.removeCallbacks(mTick);
            setState(3);
            if (mReporter != null) mReporter.pauseReport(mSource);
            closeSegment(PlayerReporter.TickEndReason.PAUSE);
            notifyUser(3, mSource);
        } else if (mState == 1) {
            // prepared but not started: resume() starts it
            setState(3);
            notifyUser(3, mSource);
        }
    }

    @Override
    public void resume() {
        needPlay = true;
        // Only the prepared and paused states start here. In loading, setting needPlay is enough
        // for onPrepared to start play, and in complete or error nothing happens.
        if (mState == 1 || mState == 3) {
            start();
        }
    }

    @Override
    public void onComplete() {
        if (mSource == null) return;
        mHandler.removeCallbacks(mTick);
        // Setting the position to the full duration makes the last stretch end at the video's end,
        // even if the last tick came earlier.
        mSource.setCurrentPos(mSource.getDuration());
        closeSegment(PlayerReporter.TickEndReason.COMPLETE);
        // Full screen is left before state 6, and no event 101 is sent for this switch.
        if (mLayoutState == IViewController.LAYOUT_FULL) {
            setLayout(IViewController.LAYOUT_SMALL);
        }
        setState(6);
        notifyUser(6, mSource);
    }

    @Override
    public void onError(int what, int extra) {
        FSLogcat.e(TAG, "play error " + what + "," + extra);
        mHandler.removeCallbacks(mTick);
        // A buffering that is still open is reported as finished, with the error codes as text.
        if (mBuffering) {
            mBuffering = false;
            if (mReporter != null) mReporter.buffer(mSource, true, mBufferPercent, what + "," + extra);
        }
        // On error the open stretch is dropped without being reported.
        mSegmentStart = -1;
        setState(8);
        notifyUser(8, mSource);
    }

    @Override
    public void onInfo(int what, int extra) {
        if (mSource == null) return;
        mSource.setWhat(what);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBuffering = true;
            // Buffering reaches the view as states 4 and 5 only; mState is unchanged, so the play
            // and pause logic is unaffected.
            if (mViewController != null) mViewController.setPlayerState(4);
            if (mReporter != null) mReporter.buffer(mSource, false, mBufferPercent, null);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mBuffering = false;
            if (mViewController != null) mViewController.setPlayerState(5);
            if (mReporter != null) mReporter.buffer(mSource, true, mBufferPercent, null);
        }
        // Every info code, buffering or not, goes to callbacks as event 11, with the code in the
        // source's what.
        notifyUser(11, mSource);
    }

    @Override
    public void onBufferProgress(int percent) {
        mBufferPercent = percent;
    }

    @Override
    public void onSeekComplete() {
        if (mSource != null && mPlayer != null) {
            // Seek completion only refreshes the position; seekTo has already handled the stretch.
            mSource.setCurrentPos(mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (mSource == null) return;
        mSource.setVideoWidth(width);
        mSource.setVideoHeight(height);
        notifyUser(10, mSource);
    }

    /**
     * In full screen, back returns to the small player and is consumed.
     */
    @Override
    public boolean onBackBtnPress() {
        if (mLayoutState == IViewController.LAYOUT_FULL) {
            setLayout(IViewController.LAYOUT_SMALL);
            notifyUser(101, mSource);
            return true;
        }
        return false;
    }

    @Override
    public int getCurrentState() {
        return mState;
    }

    /**
     * Before the same view and callbacks play again.
     */
    @Override
    public void reset() {
        mHandler.removeCallbacks(mTick);
        mState = STATE_IDLE;
        mStarted = false;
        mBuffering = false;
        mSegmentStart = -1;
        if (mViewController != null) mViewController.reset();
    }

    /**
     * Ends the playback (the media player itself is released by its owner).
     */
    @Override
    public void release() {
        mHandler.removeCallbacks(mTick);
        // The live position is read only while playing; in other states the saved one stands.
        if (mSource != null && mPlayer != null && mState == 2) {
            mSource.setCurrentPos(mPlayer.getCurrentPosition());
        }
        closeSegment(PlayerReporter.TickEndReason.RELEASE);
        // destroy is sent after the last stretch has been reported.
        if (mReporter != null && mSource != null) mReporter.destroy(mSource);
        mState = STATE_IDLE;
        mStarted = false;
        mBuffering = false;
        // With the player dropped, prepare does nothing until setPlayer supplies a new one. The
        // source and callbacks are kept.
        mPlayer = null;
    }

    @Override
    public void sendMessage(int msg) {
        sendMessage(msg, null);
    }

    @Override
    public void sendMessage(int msg, Serializable data) {
        switch (msg) {
            case MSG_CLICK:
                if (mViewController == null) break;
                if (mViewController.isShowingController()) {
                    mViewController.hideController();
                } else {
                    mViewController.showController();
                }
                break;
            case MSG_PLAY_PAUSE:
                // In any state other than playing this tries resume, which starts only from
                // prepared or paused.
                if (mState == 2) {
                    pause();
                } else {
                    resume();
                }
                break;
            case MSG_FULL_SCREEN:
                if (mLayoutState == IViewController.LAYOUT_FULL) {
                    setLayout(IViewController.LAYOUT_SMALL);
                    notifyUser(101, mSource);
                } else {
                    setLayout(IViewController.LAYOUT_FULL);
                    notifyUser(100, mSource);
                }
                break;
            case MSG_BACK:
                if (!onBackBtnPress()) {
                    notifyUser(401, mSource);
                }
                break;
            case MSG_REPLAY:
                notifyUser(402, mSource);
                break;
            case MSG_RELATE:
                // For event 403 the data is the related video sent with the message, not the
                // current source.
                notifyUser(403, (PlayData) data);
                break;
            case MSG_SHARE:
                notifyUser(404, mSource);
                break;
            case MSG_SEEK:
                // The seek target arrives as a Long, in the same milliseconds as the player's
                // position.
                seekTo((Long) data);
                break;
            case MSG_CONTINUE_MOBILE:
                if (mSource != null && mPlayer != null && mState == 9) {
                    // Once marked allowed, the source skips the tip on any later prepare.
                    mSource.setAllowMobilePlay(true);
                    openVideo();
                }
                break;
            default:
                break;
        }
    }

    private void seekTo(long pos) {
        // Seeks only while playing or paused, and reports the stretch up to the old position
        // first.
        if (mState != 2 && mState != 3) return;
        mSource.setCurrentPos(mPlayer.getCurrentPosition());
        closeSegment(PlayerReporter.TickEndReason.SEEK);
        mPlayer.seekTo(pos);
        mSource.setCurrentPos(pos);
        // A seek while paused leaves no stretch open; the next start opens one at the new
        // position.
        if (mState == 2) mSegmentStart = pos;
    }

    private void setState(int state) {
        mState = state;
        if (mViewController != null) mViewController.setPlayerState(state);
    }

    private void setLayout(int layoutState) {
        mLayoutState = layoutState;
        if (mViewController != null) mViewController.setLayoutState(layoutState);
    }

    /**
     * Reports the stretch played since the last start (positions in seconds) and closes it.
     */
    private void closeSegment(PlayerReporter.TickEndReason reason) {
        if (mSegmentStart < 0 || mSource == null) return;
        if (mReporter != null) {
            // Positions go out in whole seconds by integer division, so 1500 ms to 9999 ms reports
            // 1 to 9.
            mReporter.tick(mSource, mSegmentStart / 1000, mSource.getCurrentPos() / 1000, reason);
        }
        // Clearing this makes a second close, such as a release after a pause, report nothing.
        mSegmentStart = -1;
    }

    private void tick(PlayerReporter.TickEndReason reason) {
        if (mReporter != null && mSource != null) {
            long pos = mSource.getCurrentPos() / 1000;
            mReporter.tick(mSource, pos, pos, reason);
        }
    }

    private void notifyUser(int event, PlayData data) {
        // Every callback gets the current source's position, even for event 403, whose data is
        // another video.
        int pos = mSource == null ? 0 : (int) mSource.getCurrentPos();
        // a copy: a callback may add callbacks or replay
        for (UserCallback callback : new ArrayList<>(mUserCallbacks)) {
            callback.event(event, data, pos);
        }
    }
}
