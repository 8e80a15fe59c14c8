/*
 * Renders the first material of an ad entity either as a video through the inherited player engine
 * or as a static image, then overlays a countdown badge that shows a total time and a skip time.
 * startTimeTask drives the countdown on the main dispatcher through the shared time, skip and job
 * fields. When time reaches zero the countdown reports completion, tells the listener the time is
 * over and destroys the engine. Clicking the badge after skip runs out ends the ad early. onPause
 * stops the countdown but keeps the remaining seconds, and onResume restarts from them.
 */
package com.draralio.sdk.ui.ad.ylad.engine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.uibase.util.ImageLoader;

public class PostPlayerAdapter extends AdPlayerAdapter<AdRelativeLayout> {
    private TextView totalText;
    private TextView skipText;
    /**
     * Seconds left before the badge accepts a click. It keeps falling below zero, and only values
     * above zero block the click.
     */
    private int skip;
    /**
     * Seconds left in the countdown. onDestroy sets it to zero, which also stops onResume from
     * restarting the countdown.
     */
    private int time;
    /**
     * Handle of the running countdown. It is null when none runs, e.g. after onPause or onDestroy.
     */
    private Job job;

    public PostPlayerAdapter(AdRelativeLayout view, YLAdListener listener) {
        super(view, listener);
    }

    @Override
    public void onRender(AdRelativeLayout view, AdEntity adEntity) {
        // Without materials nothing is shown and no countdown starts.
        if (adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()) {
            FSLogcat.e("PlayerRenderAdapter", "has no ad info");
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.removeAllViewsInLayout();

        // Only the first material is used. Both branches size media to full width and a 16:9
        // height, e.g. a 1080 px wide screen gives 1080*9/16 = 607 px after integer truncation.
        AdEntity.Material material = adEntity.getMaterials().get(0);
        if (material.getVideo() != null) {
            ImageView imageView = null;
            // The cover image is optional for video. When present, the same ImageView is handed to
            // the engine and then added to the container after the player.
            if (!TextUtils.isEmpty(material.getImg())) {
                imageView = new ImageView(view.getContext());
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    FSScreen.getScreenWidth(view.getContext()) * 9 / 16);
            createAdPlayer(view, imageView).play(adEntity, false, layoutParams);

            if(imageView != null){
                view.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        FSScreen.getScreenWidth(view.getContext()) * 9 / 16));
                ImageLoader.load(imageView, material.getImg());
            }
            // getExtraData().getConf() must be non-null here and in the image branch.
            addTimeView(view,adEntity.getExtraData().getConf().getVideo_total(),adEntity.getExtraData().getConf().getFront_skip());
        } else {
            // An image-only material without an image URL is dropped before any countdown starts.
            if (TextUtils.isEmpty(material.getImg())) {
                FSLogcat.e("PlayerRenderAdapter", "has no ad img");
                return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    FSScreen.getScreenWidth(view.getContext()) * 9 / 16);
            ImageView imageView = new ImageView(view.getContext());
            view.addView(imageView, layoutParams);
            ImageLoader.load(imageView, material.getImg());
            addTimeView(view,adEntity.getExtraData().getConf().getVideo_total(),adEntity.getExtraData().getConf().getFront_skip());
        }
    }

    @Override
    public void onPrepared(AdEntity adEntity, PlayData playData) {
        super.onPrepared(adEntity, playData);
        // Requires non-null playData. When no total time is configured, time becomes the video
        // length in whole seconds, e.g. 30500 ms gives 30. A non-positive duration falls back to
        // 15000 ms, giving 15. If this runs after addTimeView, the running countdown continues
        // from the new value instead of the default 15.
        if (adEntity.getExtraData().getConf().getVideo_total() < 1) {
            time = (int) ((playData.getDuration() > 0 ? playData.getDuration() : 15000) / 1000);
        }
    }

    /**
     * The badge is inflated without attaching and then added top-right with 10 dp margins. It is
     * added after the media, so it draws above it.
     */
    private void addTimeView(RelativeLayout container, int time, int skip) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = FSScreen.dip2px(container.getContext(), 10);
        layoutParams.setMargins(0, margin, margin, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View timeView = LayoutInflater.from(container.getContext()).inflate(R.layout.yl_layout_time_out, container, false);
        container.addView(timeView, layoutParams);

        totalText = timeView.findViewById(R.id.ad_total_time);
        skipText = timeView.findViewById(R.id.ad_skip_time);
        // Non-positive config values fall back to 15 s total and 5 s skip.
        startTimeTask(time < 1 ? 15 : time, skip < 1 ? 5 : skip);

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until skip falls to zero or below, e.g. with skip 5 the click
                // first works after the fifth tick.
                if (PostPlayerAdapter.this.skip > 0) {
                    return;
                }
                // onSkip is sent only while a countdown job exists, but the engine is destroyed
                // either way.
                if(job != null){
                    listener.onSkip(AdConstants.ALLI_DIRECT, true, entity);
                }
                engine.onDestroy();
            }
        });
    }

    private void startTimeTask(int time, int skip) {
        this.time = time;
        this.skip = skip;
        totalText.setText(this.time + "s");
        // The number is blank once skip is no longer positive, which leaves only the label text.
        String skipTime = skip > 0 ? skip + "" : "";
        skipText.setText(String.format("%s  关闭广告", skipTime));
        // Cancelling the earlier job keeps two runnables from decrementing the shared fields at
        // once. onResume relies on this when it restarts the countdown.
        if (null != job) job.cancel();
        // Counts down the total and skip seconds on each tick
        job = YLCoroutineScope.instance.executeTime(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                PostPlayerAdapter.this.time = PostPlayerAdapter.this.time - 1;
                PostPlayerAdapter.this.skip = PostPlayerAdapter.this.skip - 1;
                totalText.setText(PostPlayerAdapter.this.time + "s");
                String skipTime = PostPlayerAdapter.this.skip > 0 ? PostPlayerAdapter.this.skip + "" : "";
                skipText.setText(String.format("%s  关闭广告", skipTime));
                // Completion goes through onComplete only when the engine exists and holds play
                // data, so image-only ads go straight to onTimeOver.
                if(PostPlayerAdapter.this.time <= 0){
                    if (null != job) {
                        if(getAdPlayer() != null && getAdPlayer().data != null) {
                            onComplete(entity,getAdPlayer().data);
                        }
                        listener.onTimeOver(AdConstants.ALLI_DIRECT, true, entity);
                        engine.onDestroy();
                    }
                }
            }
        }, 990);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != job) {
            job.cancel();
            job = null;
        }
        time = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a countdown with time left is cancelled. time and skip keep their values, so a
        // pause at 7 s total and 2 s skip restarts from 7 and 2.
        if (null != job && time > 0) {
            job.cancel();
            job = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (time > 0) {
            startTimeTask(time, skip);
        }
    }
}
