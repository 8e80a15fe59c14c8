package com.draralio.sdk.net;

/**
 * The API server's paths. Urls puts each behind its domain: the static domain for the channel list
 * and related videos, the ad domain for ad answers, the common domain for the rest.
 */
public class Path {

    // static domain
    public static final String VIDEO_CHANNEL_LIST = "/video/channels";
    /**
     * Paths start with a slash because Urls joins them to the domain with no separator.
     */
    public static final String VIDEO_RELATE = "/video/relate";

    // common domain: videos
    public static final String VIDEO_FEED = "/video/feed";
    public static final String VIDEO_DETAIL = "/video/detail";
    /**
     * Paged by getDetailFeed's pg, which falls back to "0".
     */
    public static final String VIDEO_DETAIL_FEED = "/video/detail/feed";
    /**
     * Sent with the ts and ss signature and a size by subFeed.
     */
    public static final String VIDEO_SUB_FEED = "/video/subfeed";
    /** play URLs of a video, one per bitrate */
    public static final String VIDEO_PLAY_URL = "/video/play";

    // common domain: user, likes, follows
    public static final String COMMU_USER_LOGIN = "/user/login";
    public static final String COMMU_USER_CHECK_TOKEN = "/user/checktoken";
    public static final String LIKE_UGC_VIDEO = "/ugc/like";
    public static final String CHECK_UGC_LIKE = "/ugc/like/check";
    public static final String GET_UGC_LIKE = "/ugc/like/list";
    public static final String COMMU_USER_FOLLOW = "/user/follow";
    public static final String COMMU_USER_CHECK_FOLLOW = "/user/follow/check";
    public static final String COMMU_USER_FANNS = "/user/fans";
    public static final String FOLLOW_CP_LIST = "/user/follow/list";

    // common domain: author (cp) page
    public static final String CP_INFO = "/cp/info";
    /**
     * Paged from 0 by getCpVideos' pg.
     */
    public static final String CP_VIDEO_LIST = "/cp/videos";

    // common domain: comments
    public static final String COMMENT_LIST = "/comment/list";
    public static final String COMMENT_ADD = "/comment/add";
    public static final String COMMENT_REPLY_LIST = "/comment/replies";

    // common domain: the ad config
    public static final String VIDEO_AD_CONFIG = "/ad/config";
}
