package com.draralio.sdk.user;

import android.text.TextUtils;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.Item;
import com.draralio.sdk.common.util.Preference;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's user as the SDK knows it: login sends the user to the server, and the token the
 * server issues is kept in Preference as the user hash (with the user's phone) until logout.
 */
public class YLUser {

    private static final String TAG = "YLSDK.YLUser";

    /**
     * volatile makes the double-checked locking hand other threads a fully built instance.
     */
    private static volatile YLUser sInstance;

    public static YLUser getInstance() {
        if (sInstance == null) {
            synchronized (YLUser.class) {
                if (sInstance == null) {
                    sInstance = new YLUser();
                }
            }
        }
        return sInstance;
    }

    private YLUser() {
    }

    /**
     * Answers later: the user counts as logged in once the server's token has come.
     */
    public void login(String nickName, String avatar, String phone, String userId) {
        // The map is sent as is; null values are not filtered out.
        Map<String, String> map = new HashMap<>();
        map.put("nick_name", nickName);
        map.put("avatar", avatar);
        map.put("phone", phone);
        map.put("user_id", userId);
        YLUserRequest.instance().login(map, new NSubscriber<UserWrapper>() {
            @Override
            public void onNext(UserWrapper wrapper) {
                UserWrapper.User user = wrapper.getData();
                // With no token nothing is stored, and an earlier login, if any, stays in place.
                if (user == null || TextUtils.isEmpty(user.getToken())) {
                    FSLogcat.e(TAG, "login answered no token");
                    return;
                }
                Preference.instance().putString(Item.PREF_USER_HASH, user.getToken());
                // A missing phone is stored as "", which isValid treats as no phone.
                Preference.instance().putString(Item.PREF_USER_PHONE, user.getPhone() == null ? "" : user.getPhone());
            }

            @Override
            public void onError(Throwable e) {
                // A failure changes nothing stored and is not retried.
                FSLogcat.e(TAG, "login failed: " + e.getMessage());
            }
        });
    }

    public void logout() {
        // Logout only clears local state and tells the server nothing.
        Preference.instance().remove(Item.PREF_USER_HASH);
        Preference.instance().remove(Item.PREF_USER_PHONE);
    }

    /**
     * The token the server issued at login; "" when logged out.
     */
    public String getToken() {
        // Same value as getUserHash.
        return getUserHash();
    }

    public String getUserHash() {
        return Preference.instance().getString(Item.PREF_USER_HASH);
    }

    public boolean isLogin() {
        // Login state depends on the hash alone, not on the phone.
        return !TextUtils.isEmpty(getUserHash());
    }

    /**
     * A logged-in user with a phone; only such a user may comment.
     */
    public boolean isValid() {
        return isLogin() && !TextUtils.isEmpty(Preference.instance().getString(Item.PREF_USER_PHONE));
    }
}
