/*
 * Shows the first-level comment list for one video. newInstance packs the video ID and a source
 * code into the arguments. onAttach keeps the Context, and onCreateView inflates the root view.
 * onActivityCreated then looks up the views, reads the arguments and builds a CommentManager. That
 * manager gets the recycler, the loading view and this fragment's parent container ID, and it is
 * asked to load comments. The input bar opens AddCommentFragment only for logged-in, valid users,
 * and reports its dismissal to the manager. The close button removes this fragment and notifies
 * the feed or little-video comment callback, chosen by the source code.
 */
package com.draralio.sdk.ui.comment.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.CommentManager;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.widget.LoadingView;
import com.draralio.sdk.user.YLUser;

/**
 * 底部评论 一级页
 */
public class CommentFragment extends BaseFragment{

    /**
     * Arguments key for the source code; the close handler only reacts to the values 0 and 10.
     */
    public static final  String FROM = "COMMENT_FROM";

    private RecyclerView mRecyclerView;
    private CommentManager mCommentManager;

    private View mClose;
    private View mInputCommentLayout;//评论输入边框
    private LoadingView mLoadingView;//加载View

    private String mVideoId;//当前视频ID

    /**
     * In the close handler, 0 notifies FeedConfig's callback and 10 notifies LittleVideoConfig's
     * callback; any other value notifies neither.
     */
    private int from = 0;//0 大视频 10小视频
    /**
     * Read by initViews during onActivityCreated. A value set through setCommentType before then
     * decides whether the input bar is visible; a later value only reaches the manager.
     */
    private int commentType = 2;//大于1时显示评论输入框
    private View mRootView;
    private Context mContext;

    /**
     * The second argument is stored under FROM, so it ends up in `from` and not in commentType.
     */
    public static CommentFragment newInstance(String videoId, int comment_type) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", videoId);
        bundle.putInt(FROM, comment_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yl_fragment_comment, null);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();

        Bundle bundle = getArguments();
        // Cleared first so that missing arguments leave the ID null, while present arguments
        // without "data" give "".
        mVideoId = null;
        if (bundle != null) {
            mVideoId = bundle.getString("data", "");
            from = bundle.getInt(FROM);
        }

        // getView is the root returned by onCreateView. Its parent's ID is given to the manager as
        // the detail container, so the detail page goes into the same container as this list.
        int parentId = ((View) getView().getParent()).getId();//评论详情页所用的容器ID

        mCommentManager = new CommentManager.Builder()
                        .setContext(mContext)
                        .setFragmentManager(getFragmentManager())
                        .setRecycler(mRecyclerView)
                        .setLoadingView(mLoadingView)
                        .setDetailId(parentId)
                        .build();
        // Pushes the current commentType into the new manager, including a value that
        // setCommentType stored before the manager existed.
        mCommentManager.setCommentType(commentType);
        mCommentManager.request(mVideoId);
        mLoadingView.show(LoadingView.Type.LOADING);
    }

    private void initViews() {
        mLoadingView = mRootView.findViewById(R.id.loading_view);
        mClose = mRootView.findViewById(R.id.ic_close_comment);
        mInputCommentLayout = mRootView.findViewById(R.id.layout_add_comment);

        // With the default 2 the bar is shown; with 1 or less it is gone.
        if (commentType > 1) {//可评论
            mInputCommentLayout.setVisibility(View.VISIBLE);
        } else {
            mInputCommentLayout.setVisibility(View.GONE);
        }

        mRecyclerView = mRootView.findViewById(R.id.rv_video);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initListeners() {
        mInputCommentLayout.setOnClickListener(new View.OnClickListener() {//点击弹出添加评论弹窗
            @Override
            public void onClick(View view) {
                // Checked in order: not logged in, then not valid. Each failure shows its own
                // toast and stops before the dialog opens.
                if (!YLUser.getInstance().isLogin()) {
                    ToastUtil.show(mContext, R.string.yl_like_comment_must_login);
                    return;
                }

                if (!YLUser.getInstance().isValid()) {
                    ToastUtil.show(mContext, R.string.yl_like_comment_phone);
                    return;
                }
                AddCommentFragment fragment = AddCommentFragment.newInstance(mVideoId);
                // The manager is the dismiss listener, so it hears when the add-comment dialog
                // closes.
                fragment.setOnDismissListener(mCommentManager);
                fragment.show(getFragmentManager(), AddCommentFragment.class.getSimpleName());
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the simple class name as tag, the same tag that
                // CommentManagerHelper.canBack uses.
                FragmentUtil.remove(getFragmentManager(), CommentFragment.class.getSimpleName());
                if (from == 0) {
                    if (FeedConfig.getInstance().getCommentCallback() != null) {
                        FeedConfig.getInstance().getCommentCallback().onCommentHide(mVideoId);
                    }
                } else if (from == 10) {
                    if (LittleVideoConfig.getInstance().getCommentCallback() != null) {
                        LittleVideoConfig.getInstance().getCommentCallback().onCommentHide(mVideoId);
                    }
                }
            }
        });
    }

    /**
     * After onActivityCreated this only updates the manager; the input bar's visibility stays as
     * initViews set it.
     */
    public void setCommentType(int commentType) {
        this.commentType = commentType;
        if (mCommentManager != null) {
            mCommentManager.setCommentType(this.commentType);
        }
    }

}
