/*
 * Drives one comment list. The builder hands in the recycler, loading view, fragment manager and a
 * container id, and the constructor wires the adapter, row taps and retry. request fetches page 0
 * for a video and replaces the whole list, which the adapter shares, so a clear, refill and notify
 * updates the rows. A tap on a comment row adds the replies page into the container. onDismiss,
 * the listener for the add-comment dialog, fetches again for the last video id.
 */
package com.draralio.sdk.ui.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.entity.comment.NoCommentEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.comment.detail.CommentDetailFragment;
import com.draralio.sdk.ui.comment.list.CommentViewHolder;
import com.draralio.sdk.ui.comment.list.NoCommentViewHolder;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a video's comments into the list (one NoCommentEntity row when there are none), opens a
 * comment's replies over the list, and reloads when the add-comment dialog closes.
 */
public class CommentManager implements DialogInterface.OnDismissListener {

    private final FragmentManager mFragmentManager;
    private final LoadingView mLoadingView;
    private final int mDetailId;
    private final MultiAdapter mAdapter = new MultiAdapter();
    /**
     * The same list object is handed to the adapter, so rows change only by editing this list and
     * then notifying the adapter.
     */
    private final List<Object> mList = new ArrayList<>();
    /**
     * The last requested video, reused by retry and by the dismiss reload. It stays null until
     * request is first called.
     */
    private String mVideoId;

    private CommentManager(Builder builder) {
        mFragmentManager = builder.fragmentManager;
        mLoadingView = builder.loadingView;
        mDetailId = builder.detailId;
        mAdapter.register(new CommentViewHolder());
        mAdapter.register(new NoCommentViewHolder());
        mAdapter.set(mList);
        mAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // The bounds and type checks skip the placeholder row shown when there are no
                // comments, as well as positions outside the list.
                if (position >= 0 && position < mList.size() && mList.get(position) instanceof VideoCommentEntity) {
                    openDetail((VideoCommentEntity) mList.get(position));
                }
            }
        });
        // The recycler and loading view must both be set on the builder before build, since the
        // constructor uses them at once.
        builder.recycler.setAdapter(mAdapter);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // request never shows the loading state itself, so retry shows it here before
                // asking again.
                mLoadingView.show(LoadingView.Type.LOADING);
                request(mVideoId);
            }
        });
    }

    /**
     * The list's add bar follows the type (CommentFragment); the replies page has none, so nothing
     * here depends on it.
     */
    public void setCommentType(int commentType) {
    }

    public void request(final String videoId) {
        mVideoId = videoId;
        YLUserRequest.instance().getComments(videoId, 0, new NSubscriber<CommentListEntity>() {
            @Override
            public void onNext(CommentListEntity entity) {
                // The list is cleared on every response, so a reload replaces the rows instead of
                // appending them. Each comment is tagged with the id of the video it was loaded
                // for.
                mList.clear();
                if (entity.isAvailable()) {
                    for (VideoCommentEntity comment : entity.getData().getComments()) {
                        comment.setVideoId(videoId);
                        mList.add(comment);
                    }
                } else {
                    mList.add(new NoCommentEntity());
                }
                mAdapter.notifyDataSetChanged();
                mLoadingView.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // The rows already shown stay in the list under the no-network view.
                mLoadingView.show(LoadingView.Type.NONET);
            }
        });
    }

    /**
     * The replies page is added over the list in the same container.
     */
    private void openDetail(VideoCommentEntity comment) {
        // The page is added rather than replaced, so the list stays underneath. Its tag is the
        // class's simple name, which the replies page's close button uses to remove it.
        if (mFragmentManager == null) return;
        mFragmentManager.beginTransaction()
                .add(mDetailId, CommentDetailFragment.newInstance(comment),
                        CommentDetailFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * The add-comment dialog closed: reload, so a comment just sent shows.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal of the dialog it listens to, whether or not a comment was
        // sent, and reuses the last video id.
        request(mVideoId);
    }

    public static class Builder {
        private FragmentManager fragmentManager;
        private RecyclerView recycler;
        private LoadingView loadingView;
        private int detailId;

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setRecycler(RecyclerView recycler) {
            this.recycler = recycler;
            return this;
        }

        public Builder setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder setDetailId(int detailId) {
            this.detailId = detailId;
            return this;
        }

        public CommentManager build() {
            return new CommentManager(this);
        }
    }
}
