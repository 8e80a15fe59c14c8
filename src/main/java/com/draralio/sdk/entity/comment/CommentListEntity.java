/*
 * Response entity holding a user value curr_u and a Data block with a comment list and a separate
 * comment count. isAvailable decides whether the list can be shown.
 */
package com.draralio.sdk.entity.comment;

import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.entity.BaseEntity;

import java.util.List;

public class CommentListEntity extends BaseEntity {
    private String curr_u;
    private Data data;

    public String getCurr_u() {
        return curr_u;
    }

    public void setCurr_u(String curr_u) {
        this.curr_u = curr_u;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    //判断数据可用性
    public boolean isAvailable() {
        // Returns false when data is null or FSString.isListEmpty reports the comments list empty,
        // so a non-zero comment_num alone does not make it available.
        return !(data == null || FSString.isListEmpty(data.getComments()));
    }

    public class Data {
        private List<VideoCommentEntity> comments;
        /**
         * Kept separately from comments.size(). Nothing here keeps the two in step.
         */
        private int comment_num = 0;

        public List<VideoCommentEntity> getComments() {
            return comments;
        }

        public void setComments(List<VideoCommentEntity> comments) {
            this.comments = comments;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }
    }


}
