/*
 * Plays video into a TextureView inside a RelativeLayout. The play methods validate input, tag a
 * PlayData with a random task id, report the click, fetch the bitrate list through HttpProxy and
 * then call beginPlay. beginPlay resets the PlayerController, creates a fresh player and a new
 * texture, and once that texture's surface is available the controller is prepared and the player
 * gets a Surface. The view controller style chosen by mPlayerStyle is wired to the
 * PlayerController together with a reporter. Player events return through InnerCallback, which
 * moves the root view in and out of the activity's content view for full screen, rescales the
 * texture and replays. release() sets isDestroyed, so URL callbacks and surface callbacks that
 * arrive later are dropped until the next play call clears it.
 */
package com.draralio.sdk.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.player.controller.IBusiness;
import com.draralio.sdk.player.controller.IPlayerController;
import com.draralio.sdk.player.controller.PlayerController;
import com.draralio.sdk.player.core.HttpProxy;
import com.draralio.sdk.player.core.IMediaPlayer;
import com.draralio.sdk.player.core.PlayerFactory;
import com.draralio.sdk.player.core.Result;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.player.message.IMessageController;
import com.draralio.sdk.player.report.FullPlayerReporter;
import com.draralio.sdk.player.report.NormalPlayerReporter;
import com.draralio.sdk.player.report.PlayerReporter;
import com.draralio.sdk.player.views.AdViewController;
import com.draralio.sdk.player.views.FullViewController;
import com.draralio.sdk.player.views.IViewController;
import com.draralio.sdk.player.views.NormalShareController;
import com.draralio.sdk.player.views.NormalViewController;
import com.draralio.sdk.player.views.SmallViewController;
import com.draralio.sdk.report.YLReport;

import java.util.UUID;

public class PlayerView extends RelativeLayout implements TextureView.SurfaceTextureListener{
    public final static String TAG = PlayerView.class.getSimpleName();
    /**
     * Kept so that a share controller built later by getControllerStyle receives the current
     * value.
     */
    private boolean shareShow = false;
    /**
     * Set by release() and cleared by each play entry point. beginPlay and
     * onSurfaceTextureAvailable check it to drop work that arrives after release.
     */
    private boolean isDestroyed;
    /**
     * The last controller built by getControllerStyle. After initViewControllers it is the same
     * object as mViewController.
     */
    IViewController controller = null;
    OnMobileListener onMobileListener;

    public void setRelateListener(IBusiness.RelateListener relateListener) {
        // Stored so that view controllers built later by initViewControllers also receive it.
        // release() clears it.
        mRelateListener = relateListener;
        if (mViewController != null) {
            mViewController.setRelateListener(relateListener);
        }
    }

    public interface OnMobileListener{
        void isMobileShow(boolean isShow);
    }
    /**
     * 拉伸填充.
     */
    public final static int SURFACE_MODEL_FIT = 0;

    /**
     * 多余部分裁切
     */
    public final static int SURFACE_MODEL_CROP = 1;

    // 0: normal style
    private int mPlayerStyle = 0;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: initViewControllers uses mPlayerController from initController and
     * mControllerView from initViews. No player exists yet; beginPlay creates one for each play.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initController();
        initViews();
        initViewControllers();
    }

    private void initPlayer() {
        // Any previous player is released before it is replaced, so only one is alive at a time.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = PlayerFactory.createPlayer(2);
        mPlayerController.setPlayer(mPlayer);
        // The controller both drives the player and is its callback, so player events reach the
        // controller.
        mPlayer.setPlayerCallback(mPlayerController);
    }

    private void initController() {
        // InnerCallback is attached only when the controller is first created. Later calls, such
        // as the replay event, reset the existing controller and keep the callbacks it already
        // has.
        InnerCallback callback = new InnerCallback();
        if (mPlayerController == null) {
            mPlayerController = new PlayerController(getContext());
            mPlayerController.addUserCallback(callback);
        } else {
            mPlayerController.reset();
        }
    }

    /**
     * 是否在最后一帧
     *
     * @return 是否完结
     */
    public boolean isComplete() {
        return mPlayerController.isComplete();
    }

    private void initViews() {
        // Makes repeated calls, such as the one made on replay, a no-op once the layout has been
        // inflated.
        if(mRootView != null){
            return;
        }
        // Inflated without attaching and then added explicitly after removeAllViews, so the root
        // view is this layout's only child.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.yl_layout_player, this, false);
        mPlayerContainer = mRootView.findViewById(R.id.yl_player_container);
        mControllerView = mRootView.findViewById(R.id.yl_view_controller);
        this.removeAllViews();
        this.addView(mRootView);
    }

    private void resetSurfaceView() {
        // Clearing the saved texture first makes onSurfaceTextureDestroyed return true for the old
        // texture, so it is released. It also sends the next onSurfaceTextureAvailable down the
        // prepare path.
        mSavedSurfaceTexture = null;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mPlayerContainer.removeAllViews();
    }

    private IMediaPlayer mPlayer;
    private IPlayerController mPlayerController;
    private IViewController mViewController;
    private ViewGroup mControllerView;
    private LTextureView mTexture;
    private SurfaceTexture mSavedSurfaceTexture;
    private Surface mSurface;
    private View mRootView;
    private IBusiness.RelateListener mRelateListener;
    private ViewGroup mPlayerContainer;
    private final Context mContext;
    private PlayData mLastPlayData;

    /**
     * Each call builds a new texture view. Preparing and setting the surface happen only later, in
     * onSurfaceTextureAvailable, once the view has a SurfaceTexture.
     */
    private void initTexture() {
        resetSurfaceView();
        mTexture = new LTextureView(mContext);
        mTexture.setKeepScreenOn(true);
        mTexture.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        mPlayerContainer.addView(mTexture, lp);
    }

    /**
     * The view controller is initialised on mControllerView and handed to the PlayerController
     * with a reporter before init(). The message controller is read only after init() has run.
     */
    private void initViewControllers() {
        mViewController = getControllerStyle();
        mViewController.init(mControllerView);

        PlayerReporter playerReport = getPlayerReporter();

        mPlayerController.setViewController(mViewController);
        mPlayerController.setPlayerReporter(playerReport);
        mPlayerController.init();

        IMessageController messageController = mPlayerController.getMessageController();
        mViewController.setMessageController(messageController);

        initViewControllerListener();
    }
    private void initViewControllerListener() {
        if (mRelateListener != null) {
            mViewController.setRelateListener(mRelateListener);
        }
    }

    public void setShareShow(boolean shareShow) {
            this.shareShow = shareShow;
            // controller is null until the first style is built, and instanceof is false for null,
            // so calling this early only stores the value.
            if (controller instanceof NormalShareController) {
                ((NormalShareController) controller).shareShow(shareShow);
            }
    }

    /**
     * Only styles 0, 1, 3, 4, 5 and 6 are handled. Any other value leaves the field holding
     * whatever controller it held before. The mobile listener and the share flag are applied again
     * so that they survive a style change.
     */
    private IViewController getControllerStyle() {
        switch (mPlayerStyle) {
            case 3: // small slide
                controller = new SmallViewController();
                break;
            case 1: // full
                controller = new FullViewController();
                break;
            case 4: // small with title
                SmallViewController titled = new SmallViewController();
                titled.setShowTitle(true);
                controller = titled;
                break;
            case 0: // normal
                controller = new NormalViewController();
                break;
            case 6: // share
                controller = new NormalShareController();
                break;
            case 5: // ad
                controller = new AdViewController();
                break;
        }
        if (onMobileListener != null) controller.setOnMobileListener(onMobileListener);
        setShareShow(shareShow);
        return controller;


    }

    public void setNeedPlay(boolean needPlay) {
        // Has an effect only when the controller is the concrete PlayerController.
        if (mPlayerController instanceof PlayerController)
            ((PlayerController) mPlayerController).needPlay = needPlay;
    }

    public IPlayerController getPlayerController() {
        return mPlayerController;
    }

    public void setOnMobileListener(OnMobileListener onMobileListener) {
        this.onMobileListener = onMobileListener;
        // Also forwards to the current controller. The stored listener is applied to controllers
        // built later.
        controller.setOnMobileListener(onMobileListener);
    }

    private PlayerReporter getPlayerReporter() {
        PlayerReporter playerReport ;
        // Style 1 gets the full-screen reporter, and every other style gets the normal one.
        if (mPlayerStyle == 1) {
            playerReport = new FullPlayerReporter();
        } else {
            playerReport = new NormalPlayerReporter();
        }
        return playerReport;
    }

    /**
     * 设置播放器样式.
     *
     * @param style 播放器样式
     */
    public void setControllerStyle(int style) {
        this.mPlayerStyle = style;
        // Builds new view controllers and runs the PlayerController's setup and init again with
        // them.
        initViewControllers();
    }

    /**
     * 播放.
     *
     * @param data 播放数据
     */
    public void play(final PlayData data) {
        // Null data or an empty video id is only logged. No state changes and nothing is played.
        if (data == null || TextUtils.isEmpty(data.getVideoId())) {
            FSLogcat.e(TAG, "play info illegal");
            return;
        }

        // Each call gets a new task id, which is attached to the data and sent with the click
        // report.
        String taskId = UUID.randomUUID().toString();
        data.setTaskId(taskId);
        // Cleared before the asynchronous URL fetch, so beginPlay goes ahead unless release() runs
        // in between.
        isDestroyed = false;

        YLReport.instance().reportVideoClick(data, taskId);
        HttpProxy.getInstance().requestUrl(data.getVideoId(), new Result() {
            @Override
            public void call(PlayUrlList list) {
                // A null list still plays, using whatever play list the data already had.
                if (list != null) {
                    data.setPlayList(list.getBitrates());
                }
                beginPlay(data);
            }
        });
    }

    /**
     * 直接播放.
     *
     * @param data 播放数据
     */
    public void playDirect(PlayData data) {
        // Requires a play list already on the data. It skips the URL fetch, the click report and
        // the task id.
        if (data == null || data.getPlayList() == null) {
            FSLogcat.e(TAG, "play info illegal");
            return;
        }
        isDestroyed = false;
        beginPlay(data);
    }

    /**
     * 播放.
     *
     * @param info 与播放相关的信息
     */
    public void play(final MediaInfo info) {
        if (info == null || TextUtils.isEmpty(info.getVideo_id())) {
            FSLogcat.e(TAG, "play info illegal");
            return;
        }
        isDestroyed = false;
        // A fresh PlayData is built from the MediaInfo fields, so state from an earlier play is
        // not carried over.
        final PlayData data = new PlayData(info.getVideo_id());
        String taskId = UUID.randomUUID().toString();
        data.setTaskId(taskId);
        data.setTitle(info.getTitle());
        data.setPrid(info.getPrid());

        YLReport.instance().reportVideoClick(info, taskId);
        HttpProxy.getInstance().requestUrl(info.getVideo_id(), new Result() {
            @Override
            public void call(PlayUrlList list) {
                if (list != null) {
                    data.setPlayList(list.getBitrates());
                }
                beginPlay(data);
            }
        });
    }

    /**
     * Returns the new task id, or an empty string for invalid input. With replay set and a
     * previous play present, it replays mLastPlayData without fetching URLs; the data built here
     * is then not played, but the new task id is still returned and reported unless ignoreReport
     * is set.
     */
    public String playShortVideo(final MediaInfo info, boolean replay , boolean ignoreReport) {
        if (info == null || TextUtils.isEmpty(info.getVideo_id())) {
            FSLogcat.e(TAG, "play info illegal");
            return "";
        }
        isDestroyed = false;
        final PlayData data = new PlayData(info.getVideo_id());
        String taskId = UUID.randomUUID().toString();
        data.setTaskId(taskId);
        data.setTitle(info.getTitle());
        data.setPrid(info.getPrid());

        if (!ignoreReport) YLReport.instance().reportVideoClick(info, taskId);

        if (replay && mLastPlayData != null) {
            // The reused data is marked so that the replay is flagged to skip reporting.
            mLastPlayData.setIgnoreReport(true);
            mPlayerController.reset();
            beginPlay(mLastPlayData);
        } else {
            HttpProxy.getInstance().requestUrl(info.getVideo_id(), new Result() {
                @Override
                public void call(PlayUrlList list) {
                    if (list != null) {
                        data.setPlayList(list.getBitrates());
                    }
                    beginPlay(data);
                }
            });
        }
        return taskId;
    }


    private void beginPlay(final PlayData data) {
        // A fetch that finishes after release() lands here. It releases again and returns without
        // playing.
        if (isDestroyed) {
            FSLogcat.e(TAG, "isDestroyed ignore");
            release();
            return;
        }

        // Kept for replay, for the event 402 path and for the size lookups in the full-screen
        // handlers.
        mLastPlayData = data;
        mPlayerController.release();
        // Wrapped because the play list may be null or empty, and get(0) would throw. Only the log
        // line is skipped in that case.
        try {
            FSLogcat.e(TAG, "real play " + data.getVideoId() + " " + data.getPlayList().get(0).getUri());
        }catch (Throwable t) {}

        mPlayerController.setSource(data);
        // The player must exist before initTexture, because the texture's surface callback calls
        // prepare and hands a Surface to mPlayer.
        initPlayer();
        // release() detached the root view; a play after it shows it again.
        if (mRootView.getParent() == null) addView(mRootView);
        initTexture();

    }


    public void resume() {
        if (mPlayerController != null) {
            mPlayerController.resume();
        }
    }

    public void pause() {
        if (mPlayerController != null) {
            mPlayerController.pause();
        }
    }

    /**
     * 释放播放器资源.
     */
    public boolean release() {
        // in full screen the player must not be released
        if (mPlayerController != null && mPlayerController.getLayoutState() == IViewController.LAYOUT_FULL) {
            return false;
        }
        isDestroyed = true;
        if (mPlayerController != null) {
            mPlayerController.release();
        }

        resetSurfaceView();

        if (mPlayer != null) {
            mPlayer.release();
        }

        // Related-video events (403) are no longer forwarded, and view controllers built later do
        // not receive a listener until setRelateListener is called again.
        mRelateListener = null;
        // Detaches the root view from this layout as well; beginPlay adds it back.
        removeAllViews();
        return true;
    }

    /**
     * 是否在播放
     *
     * @return 是否在播放
     */
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 获取当前控制的播放器
     *
     * @return 播放器
     */
    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    public boolean canBack() {
        if (mPlayerController != null) {
            // Returns the negation of onBackBtnPress, and true when there is no controller.
            return !mPlayerController.onBackBtnPress();
        }

        return true;
    }

    /**
     * 添加用户回调.
     *
     * @param callback 回调
     */
    public void addUserCallback(UserCallback callback) {
        if (mPlayerController != null) {
            mPlayerController.addUserCallback(callback);
        }
    }

    /**
     * 设置流量提示策略.
     *
     * @param strategy 策略
     */
    public void setShowMobileStrategy(ShowMobileStrategy strategy) {
        if (mPlayerController != null) {
            mPlayerController.setShowMobileStrategy(strategy);
        }
    }

    /**
     * Unwraps ContextWrapper base contexts until an Activity is found. Returns null if the chain
     * ends without one.
     */
    private Activity scanForActivity(Context context) {
        if (context == null) return null;

        if (context instanceof Activity) {
            return (Activity) context;

        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper)context).getBaseContext());
        }

        return null;
    }

    public ViewGroup getContentView() {
        return scanForActivity(mContext).findViewById(android.R.id.content);
    }

    /**
     * Hides system UI, turns the background black, forces sensor landscape and moves mRootView out
     * of this layout into the activity's content view, filling it. Removing it from both parents
     * first keeps it from being added while it still has a parent.
     */
    public void onFullScreen() {
        mPlayerContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        mRootView.setBackgroundColor(Color.BLACK);
        showStatusBar(false);
        scanForActivity(mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        removeView(mRootView);

        ViewGroup contentView = getContentView();
        contentView.removeView(mRootView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(mRootView, layoutParams);

        // Posted so that the rescale runs after the new layout pass. Until then onSizeChange would
        // see zero sizes and return early. Full screen uses the fit mode.
        this.post(new Runnable() {
            @Override
            public void run() {
                onSizeChange(mLastPlayData.getVideoWidth(), mLastPlayData.getVideoHeight(), SURFACE_MODEL_FIT);
            }
        });
    }

    /**
     * The reverse of onFullScreen: portrait orientation, the root view is moved back into this
     * layout, and the crop mode is applied after layout.
     */
    public void exitFullScreen() {
        mPlayerContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        showStatusBar(true);
        scanForActivity(mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ViewGroup contentView = getContentView();
        contentView.removeView(mRootView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        removeView(mRootView);
        addView(mRootView, layoutParams);

        this.post(new Runnable() {
            @Override
            public void run() {
                onSizeChange(mLastPlayData.getVideoWidth(), mLastPlayData.getVideoHeight(), SURFACE_MODEL_CROP);
            }
        });
    }

    /**
     * FLAG_FULLSCREEN is toggled by editing the window attributes. FLAG_LAYOUT_NO_LIMITS is
     * toggled with addFlags and clearFlags.
     */
    private void showStatusBar(boolean isShow) {
        if(isShow){
            WindowManager.LayoutParams attrs = scanForActivity(mContext).getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            scanForActivity(mContext).getWindow().setAttributes(attrs);
            scanForActivity(mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }else{
            WindowManager.LayoutParams attrs = scanForActivity(mContext).getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            scanForActivity(mContext).getWindow().setAttributes(attrs);
            scanForActivity(mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Ignored after release(), so a texture that becomes available late does not prepare a
        // released player.
        if (isDestroyed) {
            return;
        }

        // On first availability the controller is prepared and the texture is wrapped in a new
        // Surface for the player, releasing any previous Surface. When the view is re-attached
        // instead, for example after moving into the content view, the saved texture is put back
        // so playback continues on it.
        if (mSavedSurfaceTexture == null) {
            mPlayerController.prepare();
            mSavedSurfaceTexture = surface;

            if (mSavedSurfaceTexture != null) {
                if (mSurface != null) {
                    mSurface.release();
                }

                mSurface = new Surface(mSavedSurfaceTexture);
                mPlayer.setSurface(mSurface);
            }
        } else {
            mTexture.setSurfaceTexture(mSavedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false while a texture is saved keeps the system from releasing it when the
        // view is detached, so the else branch above can reinstall it. Once resetSurfaceView has
        // cleared it, true lets it be released.
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void onSizeChange(int width, int height, int flag) {
        // Any zero dimension returns early, which avoids division by zero and views that have not
        // been laid out. Equal ratios change no scale either.
        if (width == 0 || height == 0 || mTexture.getWidth() == 0 || mTexture.getHeight() == 0 || mRootView.getHeight() == 0 || mRootView.getWidth() == 0) {
            return;
        }
        // Scaling is done around the texture's centre, so the picture stays centred.
        mTexture.setPivotX(mTexture.getWidth() / 2f);
        mTexture.setPivotY(mTexture.getHeight() / 2f);

        float videoRatio = height * 1.0f / width;
        float displayRatio = mRootView.getHeight() * 1.0f / mRootView.getWidth();

        // In crop mode, a video much taller than the display (display ratio below half the video
        // ratio) is scaled in X to the texture height; otherwise Y is scaled to the root width.
        // For a video wider than the display, ratios above 1.45 scale X to the root height, and
        // lower ratios scale Y.
        if ((flag & SURFACE_MODEL_CROP) != 0) {
            if (videoRatio > displayRatio) {
                if (displayRatio < videoRatio / 2) {
                    float sx = (mTexture.getHeight() * 1.0f * width / height) / mTexture.getWidth();
                    if (sx > Float.MAX_VALUE) return;
                    mTexture.setScaleY(1);
                    mTexture.setScaleX(sx);
                } else {
                    float sy = (mRootView.getWidth() * 1.0f * height / width) / mTexture.getHeight();
                    if (sy > Float.MAX_VALUE) return;
                    mTexture.setScaleY(sy);
                }
            } else if (videoRatio < displayRatio) {
                if (videoRatio > 1.45) {
                    float sx = (mRootView.getHeight() * 1.0f * width / height) / mTexture.getWidth();
                    if (sx > Float.MAX_VALUE) return;
                    mTexture.setScaleX(sx);
                } else {
                    float sy = (mTexture.getWidth() * 1.0f * height / width) / mTexture.getHeight();
                    mTexture.setScaleX(1);
                    if (sy > Float.MAX_VALUE) return;
                    mTexture.setScaleY(sy);
                }
            }
        } else {

            // Fit mode example: a 1920x1080 video gives a ratio of 0.5625, and a 1080x2340 root
            // gives 2.1667. Since that is smaller, sy = 1080 * 1080 / 1920 / 2340 ≈ 0.26 with a
            // texture the root's size, so the picture keeps the full width and is 607.5 px tall.
            if (videoRatio > displayRatio) {
                float sx = (mTexture.getHeight() * 1.0f * width / height) / mTexture.getWidth();
                if (sx > Float.MAX_VALUE) return;
                mTexture.setScaleY(1);
                mTexture.setScaleX(sx);
            } else if (videoRatio < displayRatio) {
                float sy = (mTexture.getWidth() * 1.0f * height / width) / mTexture.getHeight();
                if (sy > Float.MAX_VALUE) return;
                mTexture.setScaleY(sy);
                mTexture.setScaleX(1);
            }
        }
    }

    /**
     * Maps controller events to view actions and always returns false. Event 402 rebuilds the
     * controller and view controllers and then plays mLastPlayData again with a new URL fetch and
     * task id. Event 403 has no effect without a relate listener, then falls into default.
     */
    private class InnerCallback implements UserCallback {

        @Override
        public boolean event(int eventType, PlayData data, int status) {
            switch (eventType) {
                // Completion and back-from-full-screen both restore the normal layout.
                case 6: // complete
                case 101: // back from full screen

                    exitFullScreen();
                    break;
                case 100: // enlarge

                    onFullScreen();
                    break;
                case 10: // video size changed

                    onSizeChange(data.getVideoWidth(), data.getVideoHeight(), SURFACE_MODEL_CROP);

                    break;

                case 402: // replay clicked
                    // initController resets the existing controller here, and initViews returns at
                    // once because the root view already exists.
                    initController();
                    initViews();
                    initViewControllers();
                    play(mLastPlayData);
                    break;
                case 403: // related video clicked
                    if (mRelateListener != null) {
                        mRelateListener.play(data);
                    }
                default:
                    break;

            }
            return false;
        }
    }
}
