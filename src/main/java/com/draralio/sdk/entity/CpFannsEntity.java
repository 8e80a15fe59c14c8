/*
 * Wraps the fans reply's data object, which pairs an author id with its number of fans, beside the
 * inherited code and msg.
 */
package com.draralio.sdk.entity;

/**
 * The fans reply: how many users follow the author.
 */
public class CpFannsEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private String cp_id;
        /**
         * An int field, so a Data whose count was never set reports 0 fans.
         */
        private int fans_num;

        public String getCp_id() {
            return cp_id;
        }

        public void setCp_id(String cp_id) {
            this.cp_id = cp_id;
        }

        public int getFans_num() {
            return fans_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }
    }
}
