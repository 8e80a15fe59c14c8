/*
 * Rebuilds the follow channel on each load call: a fresh list becomes mVideos and the video
 * adapter's data, the followed authors are fetched, then each author's first page is fetched in
 * turn and appended. mVideos also works as a generation mark: each callback keeps the list it was
 * started for and drops its reply once mVideos has moved on, either to a newer load or to null
 * after onDestroyView. Registration with YLEventEngine happens in onCreateView and ends in
 * onDestroyView, so FollowEvents reload the channel only while its views exist.
 */
package com.draralio.sdk.ui.follow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.FollowCpListEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.feed.FeedModel;
import com.draralio.sdk.ui.feed.MediaViewHolder;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow channel: the logged-in user's followed authors in a row (their first page), and below
 * them each author's first page of videos; one line when logged out or following nobody. A follow
 * or unfollow elsewhere (FollowEvent) loads it again.
 */
public class FollowFragment extends BaseFragment {

    private static final String TAG = "FollowFragment";
    /**
     * Only the first 20 followed authors are asked for, and only their videos are shown.
     */
    private static final int CP_PAGE_SIZE = 20;

    /**
     * Given by reference to mCpAdapter; showCps replaces its contents in place.
     */
    private final List<Provider> mCps = new ArrayList<>();
    /** The videos of the latest load; a reply for another list is stale. */
    private List<MediaInfo> mVideos;
    private MultiAdapter mCpAdapter;
    private MultiAdapter mVideoAdapter;
    private TextView mNone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_follow, container, false);
        mNone = view.findViewById(R.id.tv_follow_none);
        mCpAdapter = new MultiAdapter();
        mCpAdapter.register(new CpFollowViewHolder());
        mCpAdapter.set(mCps);
        RecyclerView cps = view.findViewById(R.id.rv_follow_cp);
        cps.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        cps.setAdapter(mCpAdapter);
        mVideoAdapter = new MultiAdapter();
        mVideoAdapter.setOnCreateHolderListener(new OnCreateHolderListener() {
            @Override
            public int getType(int position) {
                // short-video authors (type 1) landscape, the others portrait
                Provider cp = mVideos.get(position).getProvider();
                // mVideos is the same list the adapter received in load, so positions match.
                return cp != null && cp.getType() == 1 ? 1 : 2;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                // View type 1 gets the H holder and 2 the V holder; both are used as
                // MediaRecycleViewHolder so binding and the like listener are shared.
                MediaRecycleViewHolder holder = (MediaRecycleViewHolder) (viewType == 1
                        ? MediaRecycleHViewHolder.createViewHolder(parent) : MediaRecycleVViewHolder.createViewHolder(parent));
                holder.setLikeListener(new MediaViewHolder.LikeListener() {
                    @Override
                    public void likeVideo(MediaInfo mediaInfo) {
                        new FeedModel(null).likeVideo(mediaInfo);
                    }
                });
                return holder;
            }

            @Override
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data) {
                ((MediaRecycleViewHolder) holder).onBindViewHolder(position, data);
                return true;
            }
        });
        RecyclerView videos = view.findViewById(R.id.rv_follow_video);
        videos.setLayoutManager(new LinearLayoutManager(getContext()));
        videos.setAdapter(mVideoAdapter);
        YLEventEngine.getDefault().register(this);
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YLEventEngine.getDefault().unregister(this);
        // Setting mVideos to null makes any reply still in flight fail its identity check, so none
        // of them touches the destroyed views.
        mVideos = null;
    }

    @YLSubscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChange(FollowEvent event) {
        load();
    }

    private void load() {
        final List<MediaInfo> videos = new ArrayList<>();
        // A new list rather than a cleared one: the callbacks compare by identity, so replies
        // started for the old list are ignored.
        mVideos = videos;
        mVideoAdapter.set(videos);
        mVideoAdapter.notifyDataSetChanged();
        // Logged out, the empty line shows at once and no request is sent, since the requests need
        // the user hash.
        if (!YLUser.getInstance().isLogin()) {
            showCps(null);
            return;
        }
        YLUserRequest.instance().getFollowCps(YLUser.getInstance().getUserHash(), 0, CP_PAGE_SIZE, new NSubscriber<FollowCpListEntity>() {
            @Override
            public void onNext(FollowCpListEntity entity) {
                if (videos != mVideos) return;
                showCps(entity.getData());
                // The chain walks a copy of mCps, so a later showCps cannot change the authors it
                // is going through.
                loadVideos(videos, new ArrayList<>(mCps), 0);
            }

            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "follow list: " + e.getMessage());
                // A failed author list shows the empty line, the same as following nobody.
                if (videos == mVideos) showCps(null);
            }
        });
    }

    /** The followed authors, or the one line when there are none. */
    private void showCps(List<Provider> cps) {
        mCps.clear();
        if (cps != null) mCps.addAll(cps);
        mCpAdapter.notifyDataSetChanged();
        mNone.setVisibility(mCps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The authors' first pages one after another, so that the videos keep the authors' order. */
    private void loadVideos(final List<MediaInfo> videos, final List<Provider> cps, final int index) {
        // Ends the chain after the last author; with no authors it ends at once.
        if (index >= cps.size()) return;
        YLFeedRequest.instance().getCpVideos(cps.get(index).getId(), 0, new NSubscriber<MediaList>() {
            @Override
            public void onNext(MediaList list) {
                if (videos != mVideos) return;
                if (list.getData() != null) videos.addAll(list.getData());
                mVideoAdapter.notifyDataSetChanged();
                // The next request starts only after this one answers, which keeps the authors'
                // order: with authors A, B and C, B is asked for only after A's videos are in.
                loadVideos(videos, cps, index + 1);
            }

            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "videos of " + cps.get(index).getId() + ": " + e.getMessage());
                // A failing author is skipped, not retried, so the remaining authors still load.
                if (videos == mVideos) loadVideos(videos, cps, index + 1);
            }
        });
    }
}
