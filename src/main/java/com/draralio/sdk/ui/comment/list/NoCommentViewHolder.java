/*
 * Renders the "no comments" placeholder row. It inflates a fixed layout and reuses
 * CommentViewHolder.InnerViewHolder as its holder type.
 */
package com.draralio.sdk.ui.comment.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.comment.NoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;

/**
 * 描述信息: 没有评论
 */

public class NoCommentViewHolder extends ItemViewHolder<NoCommentEntity, CommentViewHolder.InnerViewHolder> {


    @Override
    public CommentViewHolder.InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.yl_item_no_comment, parent, false);
        return new CommentViewHolder.InnerViewHolder(view);
    }

    /**
     * Left empty: the row is a static layout and takes no data from the entity.
     */
    @Override
    public void onBindViewHolder(CommentViewHolder.InnerViewHolder holder, int position, NoCommentEntity entity) {

    }
}
