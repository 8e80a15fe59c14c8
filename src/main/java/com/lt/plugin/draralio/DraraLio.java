/*
 * Exposes the SDK to script calls through the plugin bridge. Each action parses its JSON input
 * into a params object, calls the SDK, and answers with code 0, or code 1 and a message. init
 * builds the SDK from accessKey and accessToken, applies any UI preferences, and then sets the
 * flag that rejectIfNotInitialized checks. setListener stores the handler that sendEvent writes to
 * and registers feed and little-video ad callbacks that forward state changes as events.
 * removeListener clears the handler and both callbacks, and LittleTiktokVideoActivity also sends
 * its player events through this module's sendEvent.
 */
package com.lt.plugin.draralio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lt.plugin.LinkOpener;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginModule;
import com.lt.plugin.draralio.params.LittleKuaishouParams;
import com.lt.plugin.draralio.params.LoginParams;
import com.lt.plugin.draralio.params.PlayParams;
import com.lt.plugin.draralio.params.ShortVideoParams;
import com.lt.plugin.draralio.params.UiPreference;
import com.lt.plugin.draralio.params.DraraLioConfig;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.YLUIInit;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.configs.AdVideoCallback;
import com.draralio.sdk.ui.configs.CommentConfig;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.user.YLUser;

import org.json.JSONObject;

/**
 * Bridge module for the DraraLio SDK. Every action except init, setListener and removeListener is
 * refused until init has succeeded.
 */
public class DraraLio implements PluginModule {
    /**
     * Only init sets this, and only after it succeeds, and nothing in this class sets it back to
     * false. A failed init therefore leaves every guarded action refused.
     */
    private boolean initialized = false;
    /**
     * This is the handler from the latest setListener call, or null after removeListener.
     * sendEvent drops events while it is null.
     */
    private PluginBaseHandler callback;

    /**
     * Returns true once it has already answered with code 1, so the caller only has to return. It
     * returns false when init has succeeded.
     */
    private boolean rejectIfNotInitialized(PluginBaseHandler callback) {
        if (initialized)
            return false;
        PluginBridge.sendResult(1, "has not been initialized", callback);
        return true;
    }

    /**
     * The jsonrpc argument names the event stream ("ShortVideo" or "LittleVideo"), and the other
     * three values become the action, message and video_id fields. With no listener set, the event
     * is dropped without any error.
     */
    void sendEvent(String jsonrpc, String action, String message, String videoId) {
        if (callback != null) {
            JSONObject resJson = LinkOpener.jsonBuilder(3)
                    .put("action", action)
                    .put("message", message)
                    .put("video_id", videoId)
                    .build();
            PluginBridge.sendEvent(jsonrpc, resJson, callback);
        }
    }

    public void init(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        DraraLioConfig params = LinkOpener.fromJson(joData.toString(), DraraLioConfig.class);
        // Unparsable input is answered with code 1. Every params parse below behaves the same.
        if (params == null) {
            PluginBridge.sendResult(1, "invalid params", callback);
            return;
        }
        // TextUtils.isEmpty treats null the same as "", so a missing key and an empty key are both
        // rejected before the SDK is touched.
        if (TextUtils.isEmpty(params.accessKey) || TextUtils.isEmpty(params.accessToken)) {
            PluginBridge.sendResult(1, "missing accessKey or accessToken", callback);
            return;
        }
        // When uiPreference is null the SDK is still built, and it keeps its own default UI
        // settings.
        YLUIInit.getInstance()
                .setApplication(activity.getApplication())
                .setAccessKey(params.accessKey)
                .setAccessToken(params.accessToken)
                .build();
        if (params.uiPreference != null) {
            UiPreference preference = params.uiPreference;
            // Both comment settings map the same way: 0 hides comments, 1 shows the list, and any
            // other value, such as 2 or -1, shows everything.
            CommentConfig.CommentType littleCommentType;
            if (preference.littleComment == 0) {
                littleCommentType = CommentConfig.CommentType.DISMISS_COMMENT;
            } else if (preference.littleComment == 1) {
                littleCommentType = CommentConfig.CommentType.SHOW_COMMENT_LIST;
            } else {
                littleCommentType = CommentConfig.CommentType.SHOW_COMMENT_ALL;
            }
            CommentConfig.CommentType shortCommentType;
            if (preference.shortComment == 0) {
                shortCommentType = CommentConfig.CommentType.DISMISS_COMMENT;
            } else if (preference.shortComment == 1) {
                shortCommentType = CommentConfig.CommentType.SHOW_COMMENT_LIST;
            } else {
                shortCommentType = CommentConfig.CommentType.SHOW_COMMENT_ALL;
            }
            // The settings are applied to the singleton as a chain, and the value the chain
            // returns is not used.
            YLUIConfig.getInstance()
                    .littleLikeShow(preference.littleLikeShow)//小视频点赞
                    .littleShareShow(preference.littleShareShow)//小视频分享
                    .littleComment(littleCommentType)
                    .videoLikeShow(preference.shortLikeShow)//短视频点赞
                    .videoShareShow(preference.shortShareShow)//短视频分享
                    .videoComment(shortCommentType)
                    .followAvailable(preference.followAvailable)//关注用户
                    .followChannelAvailable(preference.followChannelAvailable)//关注频道
                    .feedAvatarClickable(preference.feedAvatarClickable);//头像可点击
        }
        // This is set only on the success path, so either early return above leaves the module
        // uninitialized.
        initialized = true;
        PluginBridge.sendResult(0, "", callback);
    }

    public void setListener(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        // This replaces any earlier handler, so only the latest setListener caller receives
        // events.
        this.callback = callback;
        FeedConfig.getInstance().setUserCallback(new UserCallback() {
            @Override
            public boolean event(int eventCode, PlayData playData, int position) {
                // Only codes 8, 6, 3, 1 and 2 produce an event. Other codes are ignored, and a
                // null playData sends video_id "".
                switch (eventCode) {
                    case 8://错误
                        sendEvent("ShortVideo", "STATE_ERROR", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 6://完成
                        sendEvent("ShortVideo", "STATE_COMPLETE", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 3://暂停播放
                        sendEvent("ShortVideo", "STATE_PAUSED", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 1://准备播放
                        sendEvent("ShortVideo", "STATE_PREPARED", "", playData != null ? playData.getVideoId() : "");
                        break;
                    case 2://开始播放
                        sendEvent("ShortVideo", "STATE_PLAYING", "", playData != null ? playData.getVideoId() : "");
                        break;
                }
                // The callback returns false for every code, whether or not an event was sent.
                return false;
            }
        }).setOnItemClickListener(new FeedConfig.OnClickListener() {
            /**
             * 自定义列表中视频点击
             *
             * @param mediaInfo 点击的视频详情
             */
            @Override
            public boolean onClick(Context context, MediaInfo mediaInfo) {
                // The click listener returns false for every click and forwards no event.
                return false;
            }
        });

        // Ad callbacks send an empty message and video_id. The errorCode passed to onVideoError is
        // not forwarded.
        LittleVideoConfig.getInstance().setAdVideoCallback(new AdVideoCallback() {
            @Override
            public void onVideoLoad(AdEntity adEntity) {
                sendEvent("LittleVideo", "VideoLoad", "", "");
            }

            @Override
            public void onVideoError(int errorCode, AdEntity adEntity) {
                sendEvent("LittleVideo", "VideoError", "", "");
            }

            @Override
            public void onVideoAdStartPlay(AdEntity adEntity) {
                sendEvent("LittleVideo", "VideoAdStartPlay", "", "");
            }

            @Override
            public void onVideoAdPaused(AdEntity adEntity) {
                sendEvent("LittleVideo", "VideoAdPaused", "", "");
            }

            @Override
            public void onVideoAdContinuePlay(AdEntity adEntity) {
                sendEvent("LittleVideo", "VideoAdContinuePlay", "", "");
            }

            @Override
            public void onVideoAdComplete(AdEntity adEntity) {
                sendEvent("LittleVideo", "VideoAdComplete", "", "");
            }
        });
        // Success is answered with the keep flag set to true, since every later event is sent to
        // this same handler.
        PluginBridge.sendResultKeepingCallback(0, "", callback, true);
    }

    public void removeListener(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        // The field is cleared first, so events fired while the SDK callbacks are being removed
        // are dropped in sendEvent. Events from an open LittleTiktokVideoActivity are dropped the
        // same way.
        this.callback = null;
        FeedConfig.getInstance().setUserCallback(null);
        LittleVideoConfig.getInstance().setAdVideoCallback(null);
        PluginBridge.sendResult(0, "", callback);
    }

    public void shortVideo(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        ShortVideoParams params = LinkOpener.fromJson(joData.toString(), ShortVideoParams.class);
        if (params == null) {
            PluginBridge.sendResult(1, "invalid params", callback);
            return;
        }
        // The player style goes on the shared FeedConfig before the screen starts. Calling
        // shortVideo again with a new style changes it for later screens.
        FeedConfig.getInstance().setPlayerStyle(params.playerStyle);
        Intent intent = new Intent(activity, ShortVideoActivity.class);
        intent.putExtra("k_title", params.title);
        activity.startActivity(intent);
        PluginBridge.sendResult(0, "", callback);
    }

    public void littleTiktokVideo(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        // This action takes no parameters, and joData is ignored.
        activity.startActivity(new Intent(activity, LittleTiktokVideoActivity.class));
        PluginBridge.sendResult(0, "", callback);
    }

    public void littleKuaishouVideo(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        LittleKuaishouParams params = LinkOpener.fromJson(joData.toString(), LittleKuaishouParams.class);
        if (params == null) {
            PluginBridge.sendResult(1, "invalid params", callback);
            return;
        }
        Intent intent = new Intent(activity, LittleKuaishouVideoActivity.class);
        intent.putExtra("k_title", params.title);
        activity.startActivity(intent);
        PluginBridge.sendResult(0, "", callback);
    }

    public void play(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        PlayParams params = LinkOpener.fromJson(joData.toString(), PlayParams.class);
        if (params == null) {
            PluginBridge.sendResult(1, "invalid params", callback);
            return;
        }
        // videoId is passed on as parsed, with no empty or null check here.
        VideoActivity.start(activity, params.videoId);
        PluginBridge.sendResult(0, "", callback);
    }

    public void login(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        LoginParams params = LinkOpener.fromJson(joData.toString(), LoginParams.class);
        if (params == null) {
            PluginBridge.sendResult(1, "invalid params", callback);
            return;
        }
        // All four fields are passed as parsed, and any of them may be null if absent from the
        // JSON.
        YLUser.getInstance().login(params.nickName, params.avatar, params.phone, params.userId);
        PluginBridge.sendResult(0, "", callback);
    }

    public void logout(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        YLUser.getInstance().logout();
        PluginBridge.sendResult(0, "", callback);
    }

    public void getToken(JSONObject joData, PermissionActivity activity, PluginBaseHandler callback) {
        if (rejectIfNotInitialized(callback)) return;
        // The answer goes through sendData with a token object, not a code and message. The token
        // is sent as the SDK returns it.
        String token = YLUser.getInstance().getToken();
        JSONObject resJson = LinkOpener.jsonBuilder(1)
                .put("token", token)
                .build();
        PluginBridge.sendData(resJson, callback);
    }
}
