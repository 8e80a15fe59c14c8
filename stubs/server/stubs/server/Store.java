package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the DraraLio API server's storage: the data file data.json (channels, authors,
 * videos, users, comments, goods, ads) read at start, and what the calls change kept in memory
 * (users and their tokens, likes, follows, comments added, feed positions). Callers hold its lock.
 */
final class Store {

    /** data.json, relative to the project root (the working directory of the build and the tests) */
    static final String DATA_FILE = "stubs/server/stubs/server/data.json";

    static final class Channel {
        String id;
        String name;
    }

    static final class Author {
        String id;
        String name;
        String aword;
        int type;
        int fans;
    }

    static final class Video {
        String id;
        String channel;
        String author;
        String title;
        long duration;
        int like_num;
        String create_time;
        String goods_id;
    }

    static final class User {
        String user_id;
        String nick_name;
        String avatar;
        String phone;
    }

    static final class Comment {
        String id;
        String video;
        String user;
        String content;
        int like_num;
        String create_time;
        List<Comment> replies;
    }

    static final class Goods {
        String id;
        String title;
        String price;
        String sales;
        int duration;
    }

    private static final class Data {
        Map<String, Integer> settings;
        List<Channel> channels;
        List<Author> authors;
        List<Video> videos;
        List<User> users;
        List<Comment> comments;
        List<Goods> goods;
        JsonObject ads;
    }

    final Map<String, Integer> settings;
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Author> authors = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Goods> goods = new LinkedHashMap<>();
    /** top-level comments of each video, newest first */
    final Map<String, List<Comment>> comments = new HashMap<>();
    final JsonObject ads;

    /** token -> user id */
    final Map<String, String> tokens = new HashMap<>();
    /** user id -> ids of the videos it likes, in the order liked */
    final Map<String, Set<String>> likes = new HashMap<>();
    /** user id -> ids of the authors it follows, in the order followed */
    final Map<String, Set<String>> follows = new HashMap<>();
    /** feed / sub-feed key -> position of the next item */
    final Map<String, Integer> cursors = new HashMap<>();
    /** channel -> time of its last feed refresh (load_type 1) */
    final Map<String, Long> lastRefresh = new HashMap<>();
    private int nextCommentId = 1;

    Store() throws IOException {
        Data data;
        Path file = Paths.get(DATA_FILE);
        try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        settings = data.settings;
        for (Channel c : data.channels) channels.put(c.id, c);
        for (Author a : data.authors) authors.put(a.id, a);
        for (Video v : data.videos) videos.put(v.id, v);
        for (User u : data.users) users.put(u.user_id, u);
        for (Goods g : data.goods) goods.put(g.id, g);
        for (Comment c : data.comments) {
            if (c.replies == null) c.replies = new ArrayList<>();
            for (Comment r : c.replies) {
                r.video = c.video;
                r.replies = new ArrayList<>();
            }
            commentsOf(c.video).add(c);
        }
        ads = data.ads;
    }

    int setting(String name) {
        Integer value = settings.get(name);
        return value == null ? 0 : value;
    }

    List<Video> videosOfChannel(String channelId) {
        return videos.values().stream().filter(v -> v.channel.equals(channelId)).collect(Collectors.toList());
    }

    List<Video> videosOfAuthor(String authorId) {
        return videos.values().stream().filter(v -> v.author.equals(authorId)).collect(Collectors.toList());
    }

    List<Comment> commentsOf(String videoId) {
        return comments.computeIfAbsent(videoId, k -> new ArrayList<>());
    }

    Comment findComment(String commentId) {
        for (List<Comment> list : comments.values()) {
            for (Comment c : list) {
                if (c.id.equals(commentId)) return c;
            }
        }
        return null;
    }

    Comment addComment(String videoId, String userId, String content, Comment parent, String time) {
        Comment c = new Comment();
        c.id = "n" + nextCommentId++;
        c.video = videoId;
        c.user = userId;
        c.content = content;
        c.create_time = time;
        c.replies = new ArrayList<>();
        if (parent == null) {
            commentsOf(videoId).add(0, c);
        } else {
            parent.replies.add(0, c);
        }
        return c;
    }

    /** the user of a token, null for a token the server did not issue */
    User userOf(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    String login(String userId, String nickName, String avatar, String phone) {
        User user = users.get(userId);
        if (user == null) {
            user = new User();
            user.user_id = userId;
            users.put(userId, user);
        }
        if (nickName != null && !nickName.isEmpty()) user.nick_name = nickName;
        if (avatar != null && !avatar.isEmpty()) user.avatar = avatar;
        if (phone != null) user.phone = phone;
        String token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    Set<String> likesOf(String userId) {
        return likes.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    Set<String> followsOf(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    int fansOf(Author author) {
        int fans = author.fans;
        for (Set<String> set : follows.values()) {
            if (set.contains(author.id)) fans++;
        }
        return fans;
    }

}
