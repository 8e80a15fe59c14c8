/*
 * Response entity, based on BaseEntityOld, whose data field holds one VideoCommentEntity.
 */
package com.draralio.sdk.entity.comment;

import com.draralio.sdk.entity.BaseEntityOld;

public class AddCommentEntity extends BaseEntityOld{
    private VideoCommentEntity data;

    public VideoCommentEntity getData() {
        return data;
    }

    public void setData(VideoCommentEntity data) {
        this.data = data;
    }
}
