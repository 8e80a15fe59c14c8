/*
 * Loads a channel's feed and, when a container is given, fills it with a card for the first item;
 * an optional CustomListener is told of each outcome. Each public show() clears the container,
 * bumps a request counter and subscribes to a feed request. The callback drops answers whose
 * counter no longer matches, or that arrive after destroy(). A good answer tags every item and
 * fires onSuccess; it then inflates the card, sizes its content area 16:9, reports the show and
 * wires a click that opens the video screen.
 */
package com.draralio.sdk.ui.custom;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.uibase.util.ImageLoader;

/**
 * Feed流自定义布局
 */
public class FeedExpress implements View.OnClickListener{

    private String TAG = FeedExpress.class.getSimpleName();

    private ViewGroup mRootView;

    private CustomListener mCustomListener;
    private MediaInfo mMediaInfo;
    // Counts show() calls, so the answer of an earlier request is known as stale.
    private int mRequestCount;

    public FeedExpress() {
    }

    /**
     * Asks for one item (size 1) with cpOrVideo set to 0.
     */
    public void show(ViewGroup rootView, String channelID, CustomListener customListener){
        show(rootView,channelID,0,1,customListener);
    }

    /**
     * Clears the shown item first, so a tap during loading does nothing; the root and listener of
     * this call replace any earlier ones. Either one may be null, but not both.
     */
    public void show(ViewGroup rootView, String channelID,int cpOrVideo, int size, CustomListener customListener) {
        mMediaInfo = null;
        this.mRootView = rootView;
        this.mCustomListener = customListener;
        if (mRootView == null && mCustomListener == null) {
            FSLogcat.e(TAG, "feedExpress must pass rootView or customLister !!!");
            return;
        }
        if(mRootView != null){
            mRootView.removeAllViews();
        }
        long cur = System.currentTimeMillis();
        String ss = FFCheck.ss(cur);
        // Pre-increment gives this call its own number, which both callbacks capture. If request 1
        // answers after request 2 has started, mRequestCount is already 2, so that answer is
        // ignored.
        final int request = ++mRequestCount;
        YLFeedRequest.instance().subFeed(cur, ss,cpOrVideo, size, channelID ,new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable throwable) {
                if (request != mRequestCount) return;
                dealError(throwable);
            }

            @Override
            public void onNext(MediaList mediaList) {
                super.onNext(mediaList);
                // A later show() has its own request; this answer is stale.
                if (request != mRequestCount) return;
                // destroy() nulls both fields, so an answer that arrives after it is dropped here.
                if (mRootView == null && mCustomListener == null) {
                    FSLogcat.e(TAG, "feedExpress destoryed");
                    return;
                }
                // A null list, null data or an empty list all count as no data; only noData()
                // fires and no card is built.
                if (mediaList == null || mediaList.getData() == null || mediaList.getData().size()==0) {
                    FSLogcat.e(TAG, "feedExpress request no data");
                    noData();
                    return;
                }
                show(mediaList);
            }
        });
    }

    private void show(MediaList mediaList) {
        if (mediaList == null || mediaList.getData().isEmpty()){
            return;
        }
        // Every item is stamped with a fixed prid and the list's log id before the listener sees
        // the list.
        for (MediaInfo mediaInfo : mediaList.getData()) {
            mediaInfo.setPrid("16");
            mediaInfo.setLog_id(mediaList.getLogid());
        }
        dealSuccess(mediaList);
        // Set after onSuccess, so mMediaInfo is still null while onSuccess runs; only the first
        // item is rendered.
        mMediaInfo = mediaList.getData().get(0);
        // With no root view the call serves only the listener: no inflation, show report or click
        // handling.
        if (mRootView == null) {
            return;
        }
        mRootView.removeAllViews();
        // Inflate attaches the layout to mRootView, so the lookups in initViews search inside it.
        LayoutInflater.from(mRootView.getContext()).inflate(R.layout.yl_item_feed_express, mRootView);
        initViews();
        initListeners();
    }

    private void initViews() {
        // Before layout getWidth() is 0, so the measured width is used instead.
        int rootWidth = mRootView.getWidth();
        if (rootWidth==0){
            rootWidth = mRootView.getMeasuredWidth();
        }
        int contentWidth = rootWidth - (mRootView.getPaddingLeft() + mRootView.getPaddingRight());
        // The height is 9/16 of the inner width. A 1080 root with 20 padding on each side gives
        // 1040 wide and 1040*9/16 = 585 high.
        int height = contentWidth * 9 / 16;
        View contentView = mRootView.findViewById(R.id.layout_content);
        TextView cpName = mRootView.findViewById(R.id.tv_cp_name);
        TextView videoTitle = mRootView.findViewById(R.id.tv_media_title);
        ImageView videoImage = mRootView.findViewById(R.id.iv_media_cover);
        TextView videoTime = mRootView.findViewById(R.id.tv_media_video_time);
        TextView videoCount = mRootView.findViewById(R.id.tv_media_play_count);
        ImageView cpHead = mRootView.findViewById(R.id.iv_cp_head);

        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = contentWidth;
        params.height = height;
        contentView.setLayoutParams(params);

        videoTitle.setText(mMediaInfo.getTitle());
        ImageLoader.loadWithDefault(videoImage, mMediaInfo.getImage(), R.drawable.yl_ui_bg_video_place_holder);
        videoTime.setText(FSString.formatDuration(mMediaInfo.getDuration()));
        videoCount.setVisibility(View.GONE);

        // The provider row is shown only when the provider exists and has both a non-empty id and
        // a non-empty name; only then is the avatar loaded.
        if (mMediaInfo.getProvider() == null ||
                TextUtils.isEmpty(mMediaInfo.getProvider().getId()) ||
                TextUtils.isEmpty(mMediaInfo.getProvider().getName())) {
            cpName.setVisibility(View.GONE);
            cpHead.setVisibility(View.GONE);
        } else {
            cpName.setVisibility(View.VISIBLE);
            cpHead.setVisibility(View.VISIBLE);
            cpName.setText(mMediaInfo.getProvider().getName());
            ImageLoader.load(cpHead, mMediaInfo.getProvider().getAvatar());
        }
        // The show is reported and onShow fires once per rendered card, after its views are
        // filled.
        YLReport.instance().reportVideoShow(mMediaInfo);
        dealShow();
    }

    private void initListeners(){
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until an item has been rendered, and does nothing after destroy().
        if (mMediaInfo==null)return;
        VideoActivity.start(v.getContext(),mMediaInfo);
        dealClick();
    }

    /**
     * Only drops references, so a request still in flight later finds no root and no listener. The
     * views already added stay in the container.
     */
    public void destroy() {
        mMediaInfo = null;
        mRootView = null;
        mCustomListener = null;
    }

    /**
     * Every listener callback passes this object's hashCode() as the id of the caller.
     */
    private void dealSuccess(MediaList mediaList) {
        if (mCustomListener == null) return;
        mCustomListener.onSuccess(hashCode(), mediaList);
    }

    private void noData() {
        if (mCustomListener == null) return;
        mCustomListener.noData(hashCode());
    }

    private void dealError(Throwable throwable) {
        if (mCustomListener == null) return;
        mCustomListener.onError(hashCode(), throwable);
    }

    private void dealShow() {
        if (mCustomListener == null) return;
        mCustomListener.onShow(mRootView, mMediaInfo);
    }

    private void dealClick() {
        if (mCustomListener == null) return;
        mCustomListener.onClick(mRootView, mMediaInfo);
    }

}
