/*
 * Holds the login reply. The base reply fields come from BaseEntity, and the user sits in data as
 * a nested User bean whose getters and setters store values unchanged. data is null until it is
 * set, so callers check getData() before reading the token.
 */
package com.draralio.sdk.entity.user;

import com.draralio.sdk.entity.BaseEntity;

/**
 * The login reply: the user as the server knows it, with the token it issued.
 */
public class UserWrapper extends BaseEntity {

    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }

    /**
     * Static, so a User can be created without an enclosing UserWrapper.
     */
    public static class User {

        /**
         * The token is kept as a plain String, with no format or expiry check here.
         */
        private String token;
        private String user_id;
        private String nick_name;
        private String avatar;
        private String phone;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
