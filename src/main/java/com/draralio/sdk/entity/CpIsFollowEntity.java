package com.draralio.sdk.entity;

/**
 * The check-follow reply: whether the user follows the author.
 */
public class CpIsFollowEntity extends BaseEntity {

    /**
     * This is null when not set, so check it before reading is_follow.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * is_follow is 1 when followed, 0 when not.
     */
    public static class Data {

        private String cp_id;
        /**
         * The value starts at 0, so a reply without the field reads as not followed.
         */
        private int is_follow;

        public String getCp_id() {
            return cp_id;
        }

        public void setCp_id(String cp_id) {
            this.cp_id = cp_id;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }
    }
}
