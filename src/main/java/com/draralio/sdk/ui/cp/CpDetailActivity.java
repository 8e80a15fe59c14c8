/*
 * Shows one author's page and keeps its follow state in step with the server. onCreate reads the
 * Provider and type that start put in the Intent, fills the header from that Provider at once,
 * then sends four requests: profile, fan count, follow check and the first page of videos. Replies
 * write into the shared mProvider and redraw through showProvider or updateFollow, checking
 * isFinishing before touching views. Videos pile up in mList, which both the MultiAdapter and the
 * LoadMoreAdapter footer read, while mPage, mHasMore and mLoading gate loadVideos so only one page
 * request is out at a time.
 */
package com.draralio.sdk.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.ui.mvp.BaseActivity;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpFannsEntity;
import com.draralio.sdk.entity.CpInfo;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.event.FollowEvent;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.uibase.util.ImageLoader;
import com.draralio.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The author (cp) page: avatar, name, description, fans, the follow button (logged in, with follow
 * enabled), and the author's videos page by page. Type 0 shows little videos as a grid whose item
 * opens the pager (LittleVideoActivity); type 1 a list whose item opens the video page.
 */
public class CpDetailActivity extends BaseActivity {

    public static final String FROM_PAGE = "CpDetailActivity";
    private static final String TAG = "CpDetailActivity";

    /**
     * Starts as the copy from the Intent; later replies overwrite its name, avatar, description
     * and follow flag in place, so it is what the header and the button are drawn from.
     */
    private Provider mProvider;
    /**
     * 0 means the grid of little videos and any other value the list; read in initList and
     * onItemClick.
     */
    private int mType;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mDesc;
    private TextView mFans;
    private TextView mFollow;
    private MultiAdapter mAdapter;
    private LoadMoreView mLoadMoreView;
    private LoadMoreAdapter mLoadMoreAdapter;
    /**
     * Owned here and given by reference to mAdapter; only loadVideos adds to it, and the pager
     * receives a copy.
     */
    private final List<MediaInfo> mList = new ArrayList<>();
    /** The next page of videos to ask for. */
    private int mPage = 0;
    /**
     * Turns false once a page comes back null or empty; LoadMoreAdapter reads it through
     * hasMoreData.
     */
    private boolean mHasMore = true;
    /**
     * True while a getCpVideos request is out, so a scroll-triggered load and a footer click
     * cannot ask for the same page twice.
     */
    private boolean mLoading;

    /**
     * Does nothing for a null context or provider, or a provider with an empty id, because every
     * request on this page is keyed by that id.
     */
    public static void start(Context context, Provider provider, int type) {
        if (context == null || provider == null || TextUtils.isEmpty(provider.getId())) return;
        Intent intent = new Intent(context, CpDetailActivity.class);
        intent.putExtra("provider", provider);
        intent.putExtra("type", type);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no current task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_activity_cp_detail);
        mProvider = (Provider) getIntent().getSerializableExtra("provider");
        mType = getIntent().getIntExtra("type", 0);
        // A launch without the provider extra ends the page before any view is looked up or any
        // request is sent.
        if (mProvider == null) {
            finish();
            return;
        }
        mAvatar = findViewById(R.id.iv_cp_avatar);
        mName = findViewById(R.id.tv_cp_name);
        mDesc = findViewById(R.id.tv_cp_desc);
        mFans = findViewById(R.id.tv_cp_fans);
        mFollow = findViewById(R.id.tv_cp_follow);
        mFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followCp();
            }
        });
        initList((RecyclerView) findViewById(R.id.rv_cp_video));

        // The header shows the Intent's copy right away; updateFollow runs before checkFollow
        // answers, so the button first reflects the flag the provider arrived with and is
        // corrected when the reply comes.
        showProvider();
        updateFollow();
        loadInfo();
        getFanns();
        checkFollow();
        loadVideos();
    }

    private void initList(RecyclerView recycler) {
        mAdapter = new MultiAdapter();
        mAdapter.set(mList);
        if (mType == 0) {
            mAdapter.register(new CpVideoViewHolder());
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // the footer takes the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // mList.size() is the position just past the data, where the footer sits: with
                    // 6 videos, positions 0 to 5 take one column each and position 6 spans both.
                    return position == mList.size() ? 2 : 1;
                }
            });
            recycler.setLayoutManager(layoutManager);
        } else {
            // Every row in list mode is a PgcViewHolder, because getType returns the single view
            // type 1 for all positions.
            mAdapter.setOnCreateHolderListener(new OnCreateHolderListener() {
                @Override
                public int getType(int position) {
                    return 1;
                }

                @Override
                public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                    return PgcViewHolder.createViewHolder(parent);
                }

                @Override
                public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data) {
                    ((PgcViewHolder) holder).bindData((MediaInfo) data);
                    return true;
                }
            });
            recycler.setLayoutManager(new LinearLayoutManager(this));
        }
        mAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // Positions outside mList are ignored.
                if (position < 0 || position >= mList.size()) return;
                if (mType == 0) {
                    // Static fields carry the page counter, the author id and the tapped position
                    // into LittleVideoActivity before it starts; the list passed is a new
                    // ArrayList, so later loads here do not change the list the pager holds.
                    LittleVideoActivity.nowPage = mPage;
                    LittleVideoActivity.cpId = mProvider.getId();
                    LittleVideoActivity.nowPosition = position;
                    LittleVideoActivity.start(CpDetailActivity.this, new ArrayList<>(mList));
                } else {
                    FeedConfig.jump(CpDetailActivity.this, mList.get(position));
                }
            }
        });
        mLoadMoreView = new LoadMoreView(this);
        mLoadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                // The footer click retries the same page, because mPage only moves on after a
                // successful reply.
                mLoadMoreView.show(LoadMoreView.Type.LOADING);
                loadVideos();
            }
        });
        // The wrapper is what the RecyclerView sees, so every notification from this page goes
        // through mLoadMoreAdapter rather than mAdapter.
        mLoadMoreAdapter = new LoadMoreAdapter(mAdapter, mLoadMoreView);
        mLoadMoreAdapter.setPreLoadNum(2);
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadVideos();
            }

            @Override
            public boolean hasMoreData() {
                return mHasMore;
            }

            @Override
            public boolean noData() {
                return mList.isEmpty();
            }

            @Override
            public void load(int status) {
                if (status == 1) {
                    mLoadMoreView.show(LoadMoreView.Type.LOADING);
                } else if (status == 2) {
                    mLoadMoreView.show(LoadMoreView.Type.NODATA);
                } else {
                    mLoadMoreView.dismiss();
                }
            }
        });
        recycler.setAdapter(mLoadMoreAdapter);
    }

    /**
     * Called at start and again when loadInfo replies, so both the Intent's copy and the server's
     * copy pass through here.
     */
    private void showProvider() {
        mName.setText(mProvider.getName());
        mDesc.setText(mProvider.getAword());
        ImageLoader.loadCpRound(mAvatar, mProvider.getAvatar());
    }

    /**
     * The follow button shows for a logged-in user when follow is enabled.
     */
    private void updateFollow() {
        if (!FeedConfig.getInstance().getFollowShow() || !YLUser.getInstance().isLogin()) {
            mFollow.setVisibility(View.GONE);
            return;
        }
        mFollow.setVisibility(View.VISIBLE);
        // The click handler reads the same isFollowd flag to pick follow or unfollow, so text,
        // colour and action stay in step.
        if (mProvider.isFollowd()) {
            mFollow.setText(R.string.yl_cp_followed);
            mFollow.setTextColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            mFollow.setText(R.string.yl_ui_follow);
            mFollow.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }
    }

    /**
     * The author's name, avatar and description from the server.
     */
    private void loadInfo() {
        YLFeedRequest.instance().getCpInfo(mProvider.getId(), new NSubscriber<CpInfo>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "cp info: " + e.getMessage());
            }

            @Override
            public void onNext(CpInfo cpInfo) {
                Provider provider = cpInfo.getData();
                // Only name, avatar and description are copied, so mProvider keeps its id and
                // follow flag; a reply without data is dropped.
                if (isFinishing() || provider == null) return;
                mProvider.setName(provider.getName());
                mProvider.setAvatar(provider.getAvatar());
                mProvider.setAword(provider.getAword());
                showProvider();
            }
        });
    }

    /**
     * Called at start and again after each successful follow or unfollow, so the count reflects
     * the change; errors only log and leave the previous text.
     */
    private void getFanns() {
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", mProvider.getId());
        YLUserRequest.instance().getFanns(params, new NSubscriber<CpFannsEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "fans: " + e.getMessage());
            }

            @Override
            public void onNext(CpFannsEntity entity) {
                if (isFinishing() || entity.getData() == null) return;
                mFans.setText(getString(R.string.yl_cp_fans, entity.getData().getFans_num()));
            }
        });
    }

    private void checkFollow() {
        // Skipped when logged out, because the request needs the user hash.
        if (!YLUser.getInstance().isLogin()) return;
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", mProvider.getId());
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().checkFollow(params, new NSubscriber<CpIsFollowEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "check follow: " + e.getMessage());
            }

            @Override
            public void onNext(CpIsFollowEntity entity) {
                if (isFinishing() || entity.getData() == null) return;
                // An is_follow of 1 means followed; any other value counts as not followed.
                mProvider.setFollowd(entity.getData().getIs_follow() == 1);
                updateFollow();
            }
        });
    }

    /**
     * Follows the author, or unfollows one already followed; then the fans again, and a
     * FollowEvent for the other screens.
     */
    private void followCp() {
        if (!YLUser.getInstance().isLogin()) return;
        // The direction comes from the current flag: is_del "0" asks to follow, "1" to unfollow,
        // and the flag itself flips only when the server answers.
        final boolean follow = !mProvider.isFollowd();
        Map<String, String> params = new HashMap<>();
        params.put("cp_id", mProvider.getId());
        params.put("user_hash", YLUser.getInstance().getUserHash());
        params.put("is_del", follow ? "0" : "1");
        YLUserRequest.instance().followCp(params, new NSubscriber<BaseEntity>() {
            @Override
            public void onError(Throwable e) {
                FSLogcat.e(TAG, "follow: " + e.getMessage());
            }

            @Override
            public void onNext(BaseEntity entity) {
                // The flag and the FollowEvent are set even when the page is finishing, so other
                // screens still learn of the change (FollowFragment reloads on it); only the view
                // updates below are skipped.
                mProvider.setFollowd(follow);
                FollowEvent event = new FollowEvent();
                event.setProvider(mProvider);
                YLEventEngine.getDefault().post(event);
                if (isFinishing()) return;
                updateFollow();
                getFanns();
            }
        });
    }

    /**
     * The next page of the author's videos; an empty page ends the list.
     */
    private void loadVideos() {
        // Returns at once while a page is out; the caller's load simply has no effect.
        if (mLoading) return;
        mLoading = true;
        YLFeedRequest.instance().getCpVideos(mProvider.getId(), mPage, new NSubscriber<MediaList>() {
            @Override
            public void onError(Throwable e) {
                mLoading = false;
                FSLogcat.e(TAG, "cp videos: " + e.getMessage());
                // The NONET footer is the one whose click retries the page.
                if (!isFinishing()) mLoadMoreView.show(LoadMoreView.Type.NONET);
            }

            @Override
            public void onNext(MediaList mediaList) {
                mLoading = false;
                if (isFinishing()) return;
                List<MediaInfo> page = mediaList.getData();
                // A null or empty page ends paging and leaves mPage as it was. For example, mPage
                // 2 with 10 videos returned adds them to mList and sets mPage to 3; an empty reply
                // at page 3 sets mHasMore to false and mPage stays 3.
                mHasMore = page != null && !page.isEmpty();
                if (mHasMore) {
                    mPage++;
                    mList.addAll(page);
                }
                // Notifies through the wrapper whether or not anything was added, so the footer
                // row is bound again as well.
                mLoadMoreAdapter.notifyDataSetChanged();
            }
        });
    }
}
