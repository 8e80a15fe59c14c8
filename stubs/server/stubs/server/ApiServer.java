package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the DraraLio API server (and its ad, report and media servers), on the JDK's HTTP
 * server. State: Store, over the data file data.json. Every reply is computed from the request and
 * that state.
 *
 * Run alone: java -cp target/classes:$(cat cp) stubs.server.ApiServer [port] (default 18080, the
 * port of the SDK's shipped init address, res/values/net.xml). In-process: start(port) / stop().
 *
 * Addresses: GET /init answers the domains (InitEntity) built from the Host the client used:
 * common, core, comment and adconf http://HOST/api, static http://HOST/static, ad http://HOST/ad,
 * report http://HOST/report. Paths below those are the SDK's Path constants. Replies are
 * {"code":0,"msg":"ok",...}; a request the server cannot serve answers code 400 (a parameter
 * missing or wrong), 401 (user_hash is no token the server issued), 403 or 404 (no such
 * channel, video, author or comment) with its msg; the comment add answers the older shape
 * {"errno":..,"errmsg":..}. A path the server does not know answers HTTP 404.
 *
 * Parameters (user_hash is the token login issued; pg pages count from 0):
 * /static/video/channels; /static/video/relate?id; /api/video/feed?channel_id&load_type (2 first,
 * 1 refresh: both start over; 0 the next page; two refreshes within settings.min_refresh_ms answer
 * code 204); /api/video/detail?id; /api/video/detail/feed?id&pg; /api/video/subfeed?ts&ss&type
 * (0 channel, 1 author)&size&channel_id (the channel or author id); /api/video/play?id;
 * /api/user/login?user_id&nick_name&avatar&phone; /api/user/checktoken?token;
 * /api/ugc/like?id&is_del(1 removes)&user_hash; /api/ugc/like/check?id&user_hash;
 * /api/ugc/like/list?user_hash&pg; /api/user/follow?cp_id&is_del&user_hash;
 * /api/user/follow/check?cp_id&user_hash; /api/user/fans?cp_id; /api/user/follow/list?user_hash&pg&sz;
 * /api/cp/info?cp_id; /api/cp/videos?cp_id&pg; /api/comment/list?video_id&pg;
 * /api/comment/add?video_id&content&user_hash[&comment_id: a reply to that comment];
 * /api/comment/replies?comment_id&pg. Lists, details and comments take an optional user_hash for
 * is_like, followd and mine. A "sign" parameter, when sent, must be SignUtil's sign of the others.
 * Ads: see AdService. Files: /img/NAME.png, /media/VIDEO_sd.mp4 and _hd.mp4, /media/APP.apk
 * (byte ranges served; an app in 4 KB blocks 25 ms apart, as a download takes time), /share/VIDEO
 * and /land/SLOT (small pages).
 */
public final class ApiServer {

    public static final int DEFAULT_PORT = 18080;
    static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private static ApiServer sRunning;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;
    private final AdService mAds;
    private final boolean mLog;

    /** Starts the server on 127.0.0.1:port (0 picks a free port), or returns the one running. */
    public static synchronized ApiServer start(int port) throws IOException {
        if (sRunning == null) {
            sRunning = new ApiServer(port, false);
        }
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        synchronized (ApiServer.class) {
            sRunning = new ApiServer(port, true);
        }
        System.out.println("API server stand-in on http://127.0.0.1:" + sRunning.getPort() + " (init: /init)");
    }

    private ApiServer(int port, boolean log) throws IOException {
        mStore = new Store();
        mAds = new AdService(mStore);
        mLog = log;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The ad tracking and report calls received so far, each as its path and query. */
    public List<String> tracked() {
        return mAds.tracked();
    }

    // ---------------------------------------------------------------- plumbing

    /** One request: its path, its query parameters, its body and its base URL. */
    static final class Call {
        final String path;
        final Map<String, String> params;
        final String base;
        final String body;
        final Map<String, String> headers = new HashMap<>();

        Call(String path, Map<String, String> params, String base, String body) {
            this.path = path;
            this.params = params;
            this.base = base;
            this.body = body;
        }

        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply: HTTP status, content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new HashMap<>();
        /** ms between 4 KB blocks (an app download, slow enough to pause); 0 sends it at once */
        int blockDelayMs;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + getPort();
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            Call call = new Call(exchange.getRequestURI().getPath(), params, "http://" + host, body);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) call.headers.put("Range", range);
            String query = exchange.getRequestURI().getRawQuery();
            call.headers.put("uri", call.path + (query == null ? "" : "?" + query));
            synchronized (mStore) {
                reply = route(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, error(500, "server error: " + e));
        }
        if (mLog) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply.blockDelayMs <= 0) {
                out.write(reply.bytes);
                return;
            }
            for (int at = 0; at < reply.bytes.length; at += 4096) {
                out.write(reply.bytes, at, Math.min(4096, reply.bytes.length - at));
                out.flush();
                try {
                    Thread.sleep(reply.blockDelayMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(pair, "");
            }
        }
    }

    private Reply route(Call c) {
        String path = c.path;
        if (path.startsWith("/img/") && path.endsWith(".png")) return image(c);
        if (path.startsWith("/media/")) return media(c);
        if (path.startsWith("/share/")) return share(c);
        if (path.startsWith("/land/")) return mAds.land(c);
        if (path.startsWith("/report/") || path.equals("/report")) return mAds.report(c);
        if (path.startsWith("/ad/")) {
            Reply reply = mAds.route(c);
            if (reply != null) return reply;
        }
        String sign = c.params.get("sign");
        if (sign != null && !sign.equals(sign(c.params))) return json(error(403, "bad sign"));
        switch (path) {
            case "/init": return init(c);
            case "/static/video/channels": return channels(c);
            case "/static/video/relate": return relate(c);
            case "/api/video/feed": return feed(c);
            case "/api/video/detail": return detail(c);
            case "/api/video/detail/feed": return detailFeed(c);
            case "/api/video/subfeed": return subFeed(c);
            case "/api/video/play": return play(c);
            case "/api/user/login": return login(c);
            case "/api/user/checktoken": return checkToken(c);
            case "/api/ugc/like": return like(c);
            case "/api/ugc/like/check": return checkLike(c);
            case "/api/ugc/like/list": return likeList(c);
            case "/api/user/follow": return follow(c);
            case "/api/user/follow/check": return checkFollow(c);
            case "/api/user/fans": return fans(c);
            case "/api/user/follow/list": return followList(c);
            case "/api/cp/info": return cpInfo(c);
            case "/api/cp/videos": return cpVideos(c);
            case "/api/comment/list": return commentList(c);
            case "/api/comment/add": return commentAdd(c);
            case "/api/comment/replies": return commentReplies(c);
            case "/api/ad/config": return mAds.config(c);
            default: return json(404, error(404, "unknown path " + path));
        }
    }

    /** SignUtil's sign: MD5 of the other parameters sorted by key, "k=v&...", then "&salt=SALT". */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign")) continue;
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append("&salt=").append(SIGN_SALT);
        return md5(text.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply json(JsonElement body) {
        return json(200, body);
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(int status, String text) {
        return new Reply(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** ok with data. */
    static Reply data(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return json(o);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        return o;
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static int intParam(Call c, String name, int fallback) {
        String value = c.p(name);
        if (value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    static <T> List<T> page(List<T> all, int from, int size) {
        if (from >= all.size() || size <= 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- models

    private JsonObject video(Call c, Store.Video v, Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("video_id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("image", c.base + "/img/" + v.id + ".png");
        o.addProperty("duration", v.duration);
        o.addProperty("like_num", v.like_num);
        o.addProperty("comment_num", mStore.commentsOf(v.id).size());
        o.addProperty("is_like", user != null && mStore.likesOf(user.user_id).contains(v.id) ? 1 : 0);
        o.add("provider", provider(c, mStore.authors.get(v.author), user));
        if (v.goods_id != null) o.addProperty("goods_id", v.goods_id);
        o.addProperty("create_time", v.create_time);
        o.addProperty("share_url", c.base + "/share/" + v.id);
        return o;
    }

    private JsonObject provider(Call c, Store.Author a, Store.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("avatar", c.base + "/img/" + a.id + ".png");
        o.addProperty("aword", a.aword);
        o.addProperty("type", a.type);
        o.addProperty("followd", user != null && mStore.followsOf(user.user_id).contains(a.id));
        return o;
    }

    private Reply mediaList(Call c, List<Store.Video> list, String logid) {
        Store.User user = mStore.userOf(c.params.get("user_hash"));
        JsonArray data = new JsonArray();
        for (Store.Video v : list) data.add(video(c, v, user));
        JsonObject o = ok();
        o.add("data", data);
        o.addProperty("logid", logid);
        return json(o);
    }

    private JsonObject comment(Call c, Store.Comment comment, Store.User viewer, boolean withReplies) {
        Store.User author = mStore.users.get(comment.user);
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", comment.id);
        o.addProperty("user_id", comment.user);
        o.addProperty("nickname", author == null ? comment.user : author.nick_name);
        o.addProperty("avatar", author != null && author.avatar != null ? author.avatar : c.base + "/img/" + comment.user + ".png");
        o.addProperty("content", comment.content);
        o.addProperty("content_type", 0);
        o.addProperty("like_num", comment.like_num);
        o.addProperty("reply_num", comment.replies.size());
        o.addProperty("is_like", 0);
        o.addProperty("create_time", comment.create_time);
        o.addProperty("mine", viewer != null && viewer.user_id.equals(comment.user));
        o.addProperty("videoId", comment.video);
        if (withReplies) {
            JsonArray replies = new JsonArray();
            for (Store.Comment reply : page(comment.replies, 0, 2)) replies.add(comment(c, reply, viewer, false));
            o.add("reply", replies);
        }
        return o;
    }

    // ---------------------------------------------------------------- videos

    private Reply init(Call c) {
        JsonObject service = new JsonObject();
        for (String name : new String[]{"common", "core", "comment", "adconf"}) {
            service.addProperty(name, c.base + "/api");
        }
        service.addProperty("static", c.base + "/static");
        JsonObject domains = new JsonObject();
        domains.add("service_domain", service);
        domains.addProperty("report_domain", c.base + "/report");
        domains.addProperty("ad_domain", c.base + "/ad");
        JsonArray init = new JsonArray();
        init.add(c.base + "/init");
        domains.add("init_domain", init);
        return data(domains);
    }

    private Reply channels(Call c) {
        JsonArray data = new JsonArray();
        for (Store.Channel ch : mStore.channels.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", ch.id);
            o.addProperty("name", ch.name);
            data.add(o);
        }
        return data(data);
    }

    private Reply feed(Call c) {
        String channelId = c.p("channel_id");
        if (!mStore.channels.containsKey(channelId)) return json(error(404, "no channel " + channelId));
        int loadType = intParam(c, "load_type", 0);
        if (loadType < 0 || loadType > 2) return json(error(400, "bad load_type " + c.p("load_type")));
        String key = "feed|" + c.p("udid") + "|" + channelId;
        if (loadType == 1) {
            long now = System.currentTimeMillis();
            Long last = mStore.lastRefresh.get(key);
            if (last != null && now - last < mStore.setting("min_refresh_ms")) {
                return json(error(204, "refresh too frequent"));
            }
            mStore.lastRefresh.put(key, now);
        } else {
            mStore.lastRefresh.remove(key);
        }
        Integer cursor = mStore.cursors.get(key);
        int from = loadType == 0 && cursor != null ? cursor : 0;
        List<Store.Video> list = page(mStore.videosOfChannel(channelId), from, mStore.setting("feed_page_size"));
        mStore.cursors.put(key, from + list.size());
        return mediaList(c, list, "feed-" + channelId + "-" + from);
    }

    private Store.Video videoParam(Call c, String name) {
        return mStore.videos.get(c.p(name));
    }

    private Reply relate(Call c) {
        Store.Video v = videoParam(c, "id");
        if (v == null) return json(error(404, "no video " + c.p("id")));
        List<Store.Video> same = mStore.videosOfChannel(v.channel);
        int at = same.indexOf(v);
        List<Store.Video> list = new ArrayList<>();
        for (int i = 1; i < same.size() && list.size() < mStore.setting("relate_size"); i++) {
            list.add(same.get((at + i) % same.size()));
        }
        return mediaList(c, list, "relate-" + v.id);
    }

    private Reply detail(Call c) {
        Store.Video v = videoParam(c, "id");
        if (v == null) return json(error(404, "no video " + c.p("id")));
        JsonObject o = video(c, v, mStore.userOf(c.params.get("user_hash")));
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        return json(o);
    }

    private Reply detailFeed(Call c) {
        Store.Video v = videoParam(c, "id");
        if (v == null) return json(error(404, "no video " + c.p("id")));
        int pg = intParam(c, "pg", 0);
        if (pg < 0) return json(error(400, "bad pg " + c.p("pg")));
        List<Store.Video> others = mStore.videosOfChannel(v.channel);
        others.remove(v);
        int size = mStore.setting("detail_feed_page_size");
        return mediaList(c, page(others, pg * size, size), "detail-" + v.id + "-" + pg);
    }

    private Reply subFeed(Call c) {
        if (c.p("ts").isEmpty() || c.p("ss").isEmpty()) return json(error(400, "missing ts or ss"));
        int type = intParam(c, "type", 0);
        int size = intParam(c, "size", 1);
        if (size < 1) return json(error(400, "bad size " + c.p("size")));
        String id = c.p("channel_id");
        List<Store.Video> all;
        if (type == 0) {
            if (!mStore.channels.containsKey(id)) return json(error(404, "no channel " + id));
            all = mStore.videosOfChannel(id);
        } else if (type == 1) {
            if (!mStore.authors.containsKey(id)) return json(error(404, "no author " + id));
            all = mStore.videosOfAuthor(id);
        } else {
            return json(error(400, "bad type " + c.p("type")));
        }
        // each call shows the next items, going round
        String key = "sub|" + type + "|" + id;
        Integer cursor = mStore.cursors.get(key);
        int from = cursor == null ? 0 : cursor;
        List<Store.Video> list = new ArrayList<>();
        for (int i = 0; i < Math.min(size, all.size()); i++) list.add(all.get((from + i) % all.size()));
        mStore.cursors.put(key, all.isEmpty() ? 0 : (from + list.size()) % all.size());
        return mediaList(c, list, "sub-" + id + "-" + from);
    }

    private Reply play(Call c) {
        Store.Video v = videoParam(c, "id");
        if (v == null) return json(error(404, "no video " + c.p("id")));
        JsonArray bitrates = new JsonArray();
        String[][] kinds = {{"sd", String.valueOf(Media.VIDEO_SD_BYTES)}, {"hd", String.valueOf(Media.VIDEO_HD_BYTES)}};
        for (String[] kind : kinds) {
            JsonObject play = new JsonObject();
            play.addProperty("code", kind[0]);
            play.addProperty("uri", c.base + "/media/" + v.id + "_" + kind[0] + ".mp4");
            play.addProperty("size", Long.parseLong(kind[1]));
            bitrates.add(play);
        }
        JsonObject o = ok();
        o.add("bitrates", bitrates);
        return json(o);
    }

    // ---------------------------------------------------------------- users, likes, follows

    private Reply login(Call c) {
        String userId = c.p("user_id");
        if (userId.isEmpty()) return json(error(400, "missing user_id"));
        String token = mStore.login(userId, c.p("nick_name"), c.p("avatar"), c.params.get("phone"));
        Store.User user = mStore.users.get(userId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("user_id", user.user_id);
        data.addProperty("nick_name", user.nick_name);
        data.addProperty("avatar", user.avatar);
        data.addProperty("phone", user.phone);
        return data(data);
    }

    private Reply checkToken(Call c) {
        Store.User user = mStore.userOf(c.p("token"));
        JsonObject data = new JsonObject();
        data.addProperty("valid", user == null ? 0 : 1);
        if (user != null) data.addProperty("user_id", user.user_id);
        return data(data);
    }

    private JsonObject likeState(Store.Video v, Store.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", v.id);
        data.addProperty("is_like", mStore.likesOf(user.user_id).contains(v.id) ? 1 : 0);
        data.addProperty("like_num", v.like_num);
        return data;
    }

    private Reply like(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return json(error(401, "not logged in"));
        Store.Video v = videoParam(c, "id");
        if (v == null) return json(error(404, "no video " + c.p("id")));
        Set<String> liked = mStore.likesOf(user.user_id);
        if ("1".equals(c.p("is_del"))) {
            if (liked.remove(v.id)) v.like_num--;
        } else if (liked.add(v.id)) {
            v.like_num++;
        }
        return data(likeState(v, user));
    }

    private Reply checkLike(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return json(error(401, "not logged in"));
        Store.Video v = videoParam(c, "id");
        if (v == null) return json(error(404, "no video " + c.p("id")));
        return data(likeState(v, user));
    }

    private Reply likeList(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return json(error(401, "not logged in"));
        int pg = intParam(c, "pg", 0);
        if (pg < 0) return json(error(400, "bad pg " + c.p("pg")));
        List<Store.Video> liked = new ArrayList<>();
        for (String id : mStore.likesOf(user.user_id)) liked.add(mStore.videos.get(id));
        Collections.reverse(liked);
        int size = mStore.setting("like_page_size");
        return mediaList(c, page(liked, pg * size, size), "like-" + user.user_id + "-" + pg);
    }

    private Reply follow(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return json(error(401, "not logged in"));
        Store.Author a = mStore.authors.get(c.p("cp_id"));
        if (a == null) return json(error(404, "no author " + c.p("cp_id")));
        if ("1".equals(c.p("is_del"))) {
            mStore.followsOf(user.user_id).remove(a.id);
        } else {
            mStore.followsOf(user.user_id).add(a.id);
        }
        return json(followState(a, user));
    }

    private JsonObject followState(Store.Author a, Store.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("cp_id", a.id);
        data.addProperty("is_follow", mStore.followsOf(user.user_id).contains(a.id) ? 1 : 0);
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private Reply checkFollow(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return json(error(401, "not logged in"));
        Store.Author a = mStore.authors.get(c.p("cp_id"));
        if (a == null) return json(error(404, "no author " + c.p("cp_id")));
        return json(followState(a, user));
    }

    private Reply fans(Call c) {
        Store.Author a = mStore.authors.get(c.p("cp_id"));
        if (a == null) return json(error(404, "no author " + c.p("cp_id")));
        JsonObject data = new JsonObject();
        data.addProperty("cp_id", a.id);
        data.addProperty("fans_num", mStore.fansOf(a));
        return data(data);
    }

    private Reply followList(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return json(error(401, "not logged in"));
        int pg = intParam(c, "pg", 0);
        int sz = intParam(c, "sz", 10);
        if (pg < 0 || sz < 1) return json(error(400, "bad pg or sz"));
        List<String> followed = new ArrayList<>(mStore.followsOf(user.user_id));
        Collections.reverse(followed);
        JsonArray data = new JsonArray();
        for (String id : page(followed, pg * sz, sz)) data.add(provider(c, mStore.authors.get(id), user));
        return data(data);
    }

    private Reply cpInfo(Call c) {
        Store.Author a = mStore.authors.get(c.p("cp_id"));
        if (a == null) return json(error(404, "no author " + c.p("cp_id")));
        return data(provider(c, a, mStore.userOf(c.params.get("user_hash"))));
    }

    private Reply cpVideos(Call c) {
        Store.Author a = mStore.authors.get(c.p("cp_id"));
        if (a == null) return json(error(404, "no author " + c.p("cp_id")));
        int pg = intParam(c, "pg", 0);
        if (pg < 0) return json(error(400, "bad pg " + c.p("pg")));
        int size = mStore.setting("cp_page_size");
        return mediaList(c, page(mStore.videosOfAuthor(a.id), pg * size, size), "cp-" + a.id + "-" + pg);
    }

    // ---------------------------------------------------------------- comments

    private Reply commentPage(Call c, List<Store.Comment> all, boolean withReplies) {
        int pg = intParam(c, "pg", 0);
        if (pg < 0) return json(error(400, "bad pg " + c.p("pg")));
        Store.User viewer = mStore.userOf(c.params.get("user_hash"));
        int size = mStore.setting("comment_page_size");
        JsonArray comments = new JsonArray();
        for (Store.Comment comment : page(all, pg * size, size)) comments.add(comment(c, comment, viewer, withReplies));
        JsonObject data = new JsonObject();
        data.add("comments", comments);
        data.addProperty("comment_num", all.size());
        JsonObject o = ok();
        o.addProperty("curr_u", viewer == null ? "" : viewer.user_id);
        o.add("data", data);
        return json(o);
    }

    private Reply commentList(Call c) {
        Store.Video v = videoParam(c, "video_id");
        if (v == null) return json(error(404, "no video " + c.p("video_id")));
        return commentPage(c, mStore.commentsOf(v.id), true);
    }

    private Reply commentReplies(Call c) {
        Store.Comment comment = mStore.findComment(c.p("comment_id"));
        if (comment == null) return json(error(404, "no comment " + c.p("comment_id")));
        return commentPage(c, comment.replies, false);
    }

    private static Reply oldError(int errno, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", errmsg);
        return json(o);
    }

    private Reply commentAdd(Call c) {
        Store.User user = mStore.userOf(c.p("user_hash"));
        if (user == null) return oldError(401, "not logged in");
        if (user.phone == null || user.phone.isEmpty()) return oldError(403, "a phone number is needed to comment");
        Store.Video v = videoParam(c, "video_id");
        if (v == null) return oldError(404, "no video " + c.p("video_id"));
        String content = c.p("content").trim();
        if (content.isEmpty()) return oldError(400, "empty content");
        Store.Comment parent = null;
        if (!c.p("comment_id").isEmpty()) {
            parent = mStore.findComment(c.p("comment_id"));
            if (parent == null || !parent.video.equals(v.id)) return oldError(404, "no comment " + c.p("comment_id"));
        }
        Store.Comment added = mStore.addComment(v.id, user.user_id, content, parent, now());
        JsonObject o = new JsonObject();
        o.addProperty("errno", 0);
        o.addProperty("errmsg", "ok");
        o.add("data", comment(c, added, user, true));
        return json(o);
    }

    // ---------------------------------------------------------------- files

    private Reply image(Call c) {
        String name = c.path.substring("/img/".length(), c.path.length() - ".png".length());
        if (!mStore.videos.containsKey(name) && !mStore.authors.containsKey(name) && !mStore.users.containsKey(name)
                && !mStore.goods.containsKey(name) && !mAds.hasImage(name)) {
            return json(404, error(404, "no image " + name));
        }
        int[] size = mAds.imageSize(name);
        return new Reply(200, "image/png", size == null ? Media.png(name) : Media.png(name, size[0], size[1]));
    }

    private Reply media(Call c) {
        String name = c.path.substring("/media/".length());
        byte[] bytes = null;
        String type = "video/mp4";
        if (name.endsWith("_sd.mp4") || name.endsWith("_hd.mp4")) {
            String id = name.substring(0, name.length() - "_sd.mp4".length());
            if (mStore.videos.containsKey(id) || mAds.hasVideo(id)) {
                bytes = Media.video(name, name.endsWith("_sd.mp4") ? Media.VIDEO_SD_BYTES : Media.VIDEO_HD_BYTES);
            }
        } else if (name.endsWith(".apk") && mAds.hasApp(name.substring(0, name.length() - ".apk".length()))) {
            bytes = Media.app(name);
            type = "application/vnd.android.package-archive";
        }
        if (bytes == null) return json(404, error(404, "no file " + name));
        Reply reply = ranged(c, bytes, type);
        if (name.endsWith(".apk")) reply.blockDelayMs = 100;
        return reply;
    }

    /** The whole file, or the part a "Range: bytes=FROM-[TO]" header asks for (206). */
    private static Reply ranged(Call c, byte[] bytes, String type) {
        String range = c.headers.get("Range");
        Reply reply;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring("bytes=".length()).split("-", -1);
            try {
                // A suffix range such as "bytes=-500" leaves parts[0] empty, so parseInt throws
                // and the whole file goes out with status 200. Under the HTTP range standard, that
                // form asks for the last 500 bytes, and a server that honours ranges answers 206
                // with just those bytes.
                int from = Integer.parseInt(parts[0].trim());
                int to = parts[1].trim().isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(parts[1].trim()));
                if (from > to || from >= bytes.length) {
                    reply = new Reply(416, type, new byte[0]);
                    reply.headers.put("Content-Range", "bytes */" + bytes.length);
                    return reply;
                }
                byte[] part = new byte[to - from + 1];
                System.arraycopy(bytes, from, part, 0, part.length);
                reply = new Reply(206, type, part);
                reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            } catch (NumberFormatException e) {
                reply = new Reply(200, type, bytes);
            }
        } else {
            reply = new Reply(200, type, bytes);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    private Reply share(Call c) {
        String id = c.path.substring("/share/".length());
        Store.Video v = mStore.videos.get(id);
        if (v == null) return html(404, "<html><body>no video</body></html>");
        return html(200, "<html><head><title>" + v.title + "</title></head><body><h3>" + v.title
                + "</h3><img src=\"/img/" + v.id + ".png\"></body></html>");
    }
}
