/*
 * Shows the input dialog for one video, whose id travels in the arguments under "data". A send
 * posts the trimmed text. On success it picks the host callback from the open comment panel's FROM
 * argument, reports the send and dismisses; onDismiss then forwards to the listener set by the
 * owner. A failed send shows a toast and leaves the dialog open with its text.
 */
package com.draralio.sdk.ui.comment.add;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.CommentCallback;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;

/**
 * 添加评论弹窗: sends the comment, tells the host's comment callback, then closes, which tells
 * the dismiss listener to reload.
 */
public class AddCommentFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;
    private String mVideoId;
    private EditText mInput;

    public static AddCommentFragment newInstance(String videoId) {
        AddCommentFragment fragment = new AddCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_add_comment, container, false);
        // The id is read back from the arguments, the same key newInstance wrote it under.
        mVideoId = getArguments().getString("data");
        mInput = view.findViewById(R.id.et_comment);
        view.findViewById(R.id.btn_send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        String content = mInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and keeps the dialog open.
        if (TextUtils.isEmpty(content)) return;
        YLUserRequest.instance().addComment(mVideoId, null, content, new NSubscriber<AddCommentEntity>() {
            @Override
            public void onNext(AddCommentEntity entity) {
                // The panel's FROM picks the host callback, as its close does: 10 little videos.
                Fragment panel = getFragmentManager() == null ? null
                        : getFragmentManager().findFragmentByTag(CommentFragment.class.getSimpleName());
                // If there is no panel, or the panel has no arguments, from is 0 and the feed
                // callback is used. For example, FROM 10 picks the little-video callback, while 1
                // or 0 picks the feed one.
                int from = panel != null && panel.getArguments() != null ? panel.getArguments().getInt(CommentFragment.FROM) : 0;
                CommentCallback callback = from == 10 ? LittleVideoConfig.getInstance().getCommentCallback()
                        : FeedConfig.getInstance().getCommentCallback();
                if (callback != null) {
                    callback.onCommentSend(mVideoId);
                }
                // The host callback runs before the close, so the host learns of the send even if
                // the dismiss listener then reloads the list.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable e) {
                // A failure that arrives after the dialog has left its host shows no toast.
                if (getContext() != null) {
                    ToastUtil.show(getContext(), R.string.yl_comment_send_fail);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener fires on every dismissal, including a cancel with nothing sent, and is
        // skipped when no owner has set one.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
