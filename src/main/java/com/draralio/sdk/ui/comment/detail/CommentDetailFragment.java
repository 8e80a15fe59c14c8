/*
 * Shows one comment with its replies below it. The comment comes from the arguments and always
 * stays the first row. Replies are fetched on creation and on retry, and each fetch rebuilds the
 * list behind the shared adapter. The close button removes this page by its tag, the class's
 * simple name.
 */
package com.draralio.sdk.ui.comment.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.comment.CommentEntity;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.FragmentUtil;
import com.draralio.sdk.ui.comment.list.CommentViewHolder;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情 二级页: the comment, then its replies from the server.
 */
public class CommentDetailFragment extends BaseFragment {

    /**
     * Index 0 is always the top comment, and replies follow in the order the response lists them.
     */
    private final List<Object> mList = new ArrayList<>();
    private final MultiAdapter mAdapter = new MultiAdapter();
    private LoadingView mLoadingView;
    private VideoCommentEntity mComment;

    public static CommentDetailFragment newInstance(VideoCommentEntity comment) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", comment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_comment_detail, container, false);
        mComment = (VideoCommentEntity) getArguments().getSerializable("data");
        mLoadingView = view.findViewById(R.id.loading_view);
        RecyclerView recyclerView = view.findViewById(R.id.rv_reply);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the comment holder is registered. It binds both the VideoCommentEntity head and the
        // CommentEntity replies, and shows a reply count only on the head.
        mAdapter.register(new CommentViewHolder());
        mList.add(mComment);
        mAdapter.set(mList);
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.ic_close_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove also runs pending transactions, so the page is gone once the click
                // returns. If no fragment has the tag, nothing happens.
                FragmentUtil.remove(getFragmentManager(), CommentDetailFragment.class.getSimpleName());
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                requestReplies();
            }
        });
        requestReplies();
        return view;
    }

    private void requestReplies() {
        // The loading state is shown on every call, both on the first load and on each retry.
        mLoadingView.show(LoadingView.Type.LOADING);
        YLUserRequest.instance().getReplies(mComment.getComment_id(), 0, new NSubscriber<CommentListEntity>() {
            @Override
            public void onNext(CommentListEntity entity) {
                // The head comment is put back first, so an unavailable response leaves it as the
                // only row. Only page 0 of the replies is fetched.
                mList.clear();
                mList.add(mComment);
                if (entity.isAvailable()) {
                    for (CommentEntity reply : entity.getData().getComments()) {
                        mList.add(reply);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mLoadingView.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // Rows from an earlier load stay in place under the no-network view.
                mLoadingView.show(LoadingView.Type.NONET);
            }
        });
    }
}
