/*
 * Sends user-related network calls (login, token check, likes, follows, fan counts and comments).
 * Each method builds a parameter map and passes it, with a URL from Urls.getCommonUrl for a Path
 * constant, to the inherited request method, which delivers the typed result to the given
 * NSubscriber. instance() lazily creates the one shared object. The three comment calls go through
 * commentRequest, which adds the current user hash and a sign over the finished map, so callers
 * must put every other key in before it runs.
 */
package com.draralio.sdk.net.request;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpFannsEntity;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.FollowCpListEntity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.entity.comment.CommentListEntity;
import com.draralio.sdk.entity.comment.SignUtil;
import com.draralio.sdk.entity.user.TokenValidWrapper;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.user.YLUser;

import java.util.HashMap;
import java.util.Map;

public class YLUserRequest extends Request {
    /**
     * volatile so that a thread reading a non-null value in instance() also sees a fully
     * constructed object under double-checked locking.
     */
    private static volatile YLUserRequest request;

    /**
     * The first null check skips the lock once the object exists. The second check, inside the
     * lock, stops two threads that both saw null from each building one.
     */
    public static YLUserRequest instance() {
        if (request == null) {
            synchronized (YLUserRequest.class) {
                if(request == null) {
                    request = new YLUserRequest();
                }
            }
        }
        return request;
    }

    /**
     * Private, so instance() is the only way to get an object.
     */
    private YLUserRequest(){}

    /**
     * 登录
     * @param map
     * @param subscriber
     */
    public void login(Map map, NSubscriber<UserWrapper> subscriber){
        // The caller's map is sent as given, so the caller supplies every login parameter.
        request(Urls.getCommonUrl(Path.COMMU_USER_LOGIN), map, subscriber);
    }

    public void checktoken(String token, NSubscriber<TokenValidWrapper> subscriber){
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The token is the only parameter.
        request(Urls.getCommonUrl(Path.COMMU_USER_CHECK_TOKEN), map, subscriber);
    }

    /**
     * '点赞'
     */
    public void likeUgcVideo(Map maps , NSubscriber<BaseEntity> subscriber) {
        request(Urls.getCommonUrl(Path.LIKE_UGC_VIDEO), maps, subscriber);
    }
    /**
     * 点赞接口：根据喜欢和取消喜欢来判断的 判断是否已经喜欢
     */
    public void checkUgcLike(Map maps, NSubscriber<UgcIsLike> subscriber){
        request(Urls.getCommonUrl(Path.CHECK_UGC_LIKE), maps, subscriber);
    }

    /**
     * 获取喜欢列表
     */
    public void getLikeVideo(int page ,String userHash , NSubscriber<MediaList> subscriber){

        Map<String , String> map = new HashMap<>();
        map.put("user_hash", userHash);
        // The page is sent as a decimal string, so page 2 becomes "2".
        map.put("pg",page+"");
        // Same path as getUgcLike, which takes a caller-built map and expects a MediaInfo result
        // instead of a MediaList.
        request(Urls.getCommonUrl(Path.GET_UGC_LIKE), map, subscriber);
    }


    /**
     * 多个赞列表
     */
    public void getUgcLike(Map maps, NSubscriber<MediaInfo> subscriber){
        request(Urls.getCommonUrl(Path.GET_UGC_LIKE), maps, subscriber);
    }

    /**
     * 是否关注
     * @param maps
     * @param subscriber
     */
    public void checkFollow(Map maps, NSubscriber<CpIsFollowEntity> subscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_CHECK_FOLLOW),maps,subscriber);
    }

    /**
     * cp关注
     * @param maps
     * @param subscriber
     */
    public void followCp(Map maps, NSubscriber<BaseEntity> subscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_FOLLOW),maps,subscriber);
    }

    /**
     * 获取粉丝数量
     */
    public void getFanns(Map maps, NSubscriber<CpFannsEntity> subscriber){
        request(Urls.getCommonUrl(Path.COMMU_USER_FANNS),maps,subscriber);
    }

    public void getFollowCps(String token, int page, int sz, NSubscriber<FollowCpListEntity> subscriber){
        HashMap<String, String> map = new HashMap<>();
        // The token argument is sent under the key user_hash, and sz and pg go as decimal strings.
        map.put("user_hash", token);
        map.put("sz", ""+sz);
        map.put("pg", ""+page);
        request(Urls.getCommonUrl(Path.FOLLOW_CP_LIST), map, subscriber);
    }

    /**
     * A video's comments, page pg from 0.
     */
    public void getComments(String videoId, int pg, NSubscriber<CommentListEntity> subscriber) {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        map.put("pg", String.valueOf(pg));
        commentRequest(Path.COMMENT_LIST, map, subscriber);
    }

    /**
     * The replies of one comment, page pg from 0.
     */
    public void getReplies(String commentId, int pg, NSubscriber<CommentListEntity> subscriber) {
        Map<String, String> map = new HashMap<>();
        map.put("comment_id", commentId);
        map.put("pg", String.valueOf(pg));
        commentRequest(Path.COMMENT_REPLY_LIST, map, subscriber);
    }

    /**
     * Adds a comment to the video, or a reply when commentId is not empty.
     */
    public void addComment(String videoId, String commentId, String content, NSubscriber<AddCommentEntity> subscriber) {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        map.put("content", content);
        // A null or empty commentId leaves comment_id out of the map, so the call adds a top-level
        // comment instead of a reply.
        if (commentId != null && !commentId.isEmpty()) {
            map.put("comment_id", commentId);
        }
        commentRequest(Path.COMMENT_ADD, map, subscriber);
    }

    /**
     * Comment calls carry the user hash and SignUtil's sign of their parameters.
     */
    private void commentRequest(String path, Map<String, String> map, NSubscriber<?> subscriber) {
        // A null user hash is sent as an empty string, so user_hash is always present and included
        // in the sign.
        String hash = YLUser.getInstance().getUserHash();
        map.put("user_hash", hash == null ? "" : hash);
        // The sign is computed from the map as it stands at this point, after user_hash. Any key
        // added after this line is not covered by it.
        map.put("sign", SignUtil.getSign(map));
        request(Urls.getCommonUrl(path), map, subscriber);
    }
}
