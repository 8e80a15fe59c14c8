/*
 * Mirrors YLUser.login's four arguments: nick name, avatar, phone, user id.
 */
package com.lt.plugin.draralio.params;

/**
 * DraraLio.login's params.
 */
public class LoginParams {
    public String nickName;
    public String avatar;
    public String phone;
    public String userId;
}
