package com.draralio.sdk.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draralio.sdk.common.ui.mvp.BaseActivity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.video.feedsytle.VideoFeedFragment;
import com.draralio.sdk.ui.video.normal.VideoFragment;

/**
 * The video page: VideoFragment, or VideoFeedFragment when the feed's player style is
 * STYLE_FEED, with the video in the argument "data". The player's events go to the callback that
 * FeedConfig holds.
 */
public class VideoActivity extends BaseActivity {

    /** The player style (FeedConfig) that shows the video page as a feed. */
    public static final int STYLE_FEED = 4;

    private BaseVideoFragment mFragment;

    /**
     * The page gets a MediaInfo with only video_id set.
     */
    public static void start(Context context, String videoId) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setVideo_id(videoId);
        start(context, mediaInfo);
    }

    public static void start(Context context, MediaInfo mediaInfo) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("data", mediaInfo);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored fragment is kept, and the player style is not read again.
            mFragment = (BaseVideoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        } else {
            mFragment = FeedConfig.getInstance().getPlayerStyle() == STYLE_FEED
                    ? VideoFeedFragment.newInstance() : VideoFragment.newInstance();
            Bundle bundle = new Bundle();
            // The extra is passed on as it is.
            bundle.putSerializable("data", getIntent().getSerializableExtra("data"));
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
        }
        // Set on both paths, also for a restored fragment, because the callback does not travel in
        // the arguments.
        if (mFragment != null) {
            mFragment.setUserCallBack(FeedConfig.getInstance().getCallback());
        }
    }

    /** Pauses the video, e.g. while an ad's own video plays. */
    public void pauseVideo() {
        // Only VideoFragment pauses. In the feed style this does nothing, and resumeVideo is the
        // same.
        if (mFragment instanceof VideoFragment) {
            ((VideoFragment) mFragment).pausePlayer();
        }
    }

    public void resumeVideo() {
        if (mFragment instanceof VideoFragment) {
            ((VideoFragment) mFragment).resumePlayer();
        }
    }

    /**
     * The fragment first closes what it shows over the video (comments, full screen).
     */
    @Override
    public void onBackPressed() {
        // A false canBack means the fragment used the press. With no fragment, back goes through.
        if (mFragment == null || mFragment.canBack()) {
            super.onBackPressed();
        }
    }
}
