/*
 * Binds one comment or reply row: avatar, nickname, text and time come from the entity, and a
 * reply count is shown only for top-level comments that have replies. The inner holder finds its
 * views once per inflated row, and each bind refills them when the row is reused.
 */
package com.draralio.sdk.ui.comment.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.comment.CommentEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

/**
 * 描述信息: 一条评论或回复
 */
public class CommentViewHolder extends ItemViewHolder<CommentEntity, CommentViewHolder.InnerViewHolder> {

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new InnerViewHolder(inflater.inflate(R.layout.yl_item_comment, parent, false));
    }

    /**
     * A top-level comment also shows its reply count; a reply does not.
     */
    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, CommentEntity entity) {
        ImageLoader.loadCpRound(holder.avatar, entity.getAvatar());
        holder.name.setText(entity.getNickname());
        holder.content.setText(entity.getContent());
        holder.time.setText(entity.getCreate_time());
        // The else branch is needed because rows are recycled, so a reused row that showed a count
        // must hide it. Example: reply_num 3 on a VideoCommentEntity shows the reply-count string
        // formatted with 3. A count of 0, or any plain CommentEntity reply, hides the view.
        if (entity instanceof VideoCommentEntity && entity.getReply_num() > 0) {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText(holder.itemView.getContext().getString(R.string.yl_comment_reply_num, entity.getReply_num()));
        } else {
            holder.reply.setVisibility(View.GONE);
        }
    }

    public static class InnerViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
        TextView reply;

        /**
         * All five views are looked up once here, so binding a recycled row needs no further
         * lookups.
         */
        public InnerViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_comment_avatar);
            name = itemView.findViewById(R.id.tv_comment_name);
            content = itemView.findViewById(R.id.tv_comment_content);
            time = itemView.findViewById(R.id.tv_comment_time);
            reply = itemView.findViewById(R.id.tv_comment_reply);
        }
    }
}
