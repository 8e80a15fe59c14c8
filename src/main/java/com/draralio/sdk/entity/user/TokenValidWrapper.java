package com.draralio.sdk.entity.user;

import com.draralio.sdk.entity.BaseEntity;

/**
 * The token-check reply: whether the token is one the server issued and still holds.
 */
public class TokenValidWrapper extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * valid is 1 for a live token, 0 otherwise.
     */
    public static class Data {

        /**
         * Anything but 1 is not live; 0 is also what Gson leaves when valid is absent.
         */
        private int valid;
        /**
         * Null when the reply omits it.
         */
        private String user_id;

        public int getValid() {
            return valid;
        }

        public void setValid(int valid) {
            this.valid = valid;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
