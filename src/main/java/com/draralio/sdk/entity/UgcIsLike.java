package com.draralio.sdk.entity;

/**
 * The check-like reply: whether the user likes the video, and its like count.
 */
public class UgcIsLike extends BaseEntity {

    /**
     * Null when the reply has no data; NSubscriber checks only the code, so callers test this.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * is_like is 1 when liked, 0 when not.
     */
    public static class Data {

        private String id;
        /**
         * Snake-case names are the keys Gson reads; renaming a field leaves it unfilled.
         */
        private int is_like;
        private int like_num;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIs_like() {
            return is_like;
        }

        public void setIs_like(int is_like) {
            this.is_like = is_like;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }
    }
}
