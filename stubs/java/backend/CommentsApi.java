/*
 * Stand-in for the app's backend (not the real service), comments area: signs network users in and keeps their
 * comments. Words in backend/comments.json ("badWords", made up) are refused; a writer refused for them
 * BAN_AFTER_REJECTIONS times is banned from commenting for BAN_HOURS. Its "comments" are the made-up comments
 * the server starts with.
 *
 * POST /users/login {"network","networkUserId","displayName","deviceId"}
 *   -> 200 {"serverKey","newUser","user":{"userName" (= networkUserId),"networkName","displayName"},"identities":[...]}
 *      identities: every identity signed in from this device, when there are several (else empty)
 *      400 {"error":...} without network or networkUserId
 * POST /comments {"serverKey","userName","itemId","clusterId","replyTo"(0 = none),"text","commentType"}
 *   commentType 0 (or none): itemId is an article; else itemId is a community entry and commentType its entry's
 *   comment type (1 post or tip, 2 poll, 3 question, 4 answer)
 *   -> 200 {"comment":{"id","text","time","authorNetwork","authorNetworkID","displayName","articleId","clusterId"}}
 *      401 {"error":"login"} unknown serverKey, or a userName not signed in from that key's device
 *      403 {"error":"banned","bannedUntil":<epoch ms>}
 *      422 {"error":"bad_words"}; 400 {"error":...} empty text or unknown replyTo
 * GET  /comments?itemId=N[&commentType=T] -> 200 {"comments":[...]} newest first, each with its "replies" (oldest
 *   first)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CommentsApi implements HttpHandler {

    static final int BAN_AFTER_REJECTIONS = 3;
    static final long BAN_HOURS = 24;

    private static final Gson GSON = new Gson();

    private static final class User {
        String userName;
        String networkName;
        String networkUserId;
        String displayName;
        int rejections;
        long bannedUntil;
    }

    private static final class StoredComment {
        long id;
        String text;
        long time;
        String authorNetwork;
        String authorNetworkID;
        String displayName;
        long articleId;
        long clusterId;
        long replyTo;
        int commentType;
    }

    private final Set<String> badWords = new HashSet<>();
    private final Map<String, User> users = new HashMap<>();
    // device id -> user names signed in from it, in sign-in order
    private final Map<String, Set<String>> devices = new HashMap<>();
    // server key -> device id
    private final Map<String, String> sessions = new HashMap<>();
    private final List<StoredComment> comments = new ArrayList<>();
    private long lastCommentId;

    public CommentsApi() {
        try (InputStream in = CommentsApi.class.getResourceAsStream("/backend/comments.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/comments.json is not on the class path");
            }
            JsonObject data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            data.getAsJsonArray("badWords").forEach(word -> badWords.add(word.getAsString()));
            data.getAsJsonArray("comments").forEach(comment -> comments.add(GSON.fromJson(comment, StoredComment.class)));
            comments.forEach(comment -> lastCommentId = Math.max(lastCommentId, comment.id));
        } catch (IOException e) {
            throw new IllegalStateException("Could not read backend/comments.json", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if ("/users/login".equals(path) && "POST".equals(method)) {
                login(exchange, GSON.fromJson(BackendServer.readBody(exchange), JsonObject.class));
            } else if ("/comments".equals(path) && "POST".equals(method)) {
                post(exchange, GSON.fromJson(BackendServer.readBody(exchange), JsonObject.class));
            } else if ("/comments".equals(path) && "GET".equals(method)) {
                Map<String, String> query = BackendServer.query(exchange);
                list(exchange, query.get("itemId"), Integer.parseInt(query.getOrDefault("commentType", "0")));
            } else {
                BackendServer.send(exchange, 404, error("not found"));
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException | NumberFormatException e) {
            BackendServer.send(exchange, 400, error("bad request: " + e.getMessage()));
        }
    }

    private synchronized void login(HttpExchange exchange, JsonObject body) throws IOException {
        String network = string(body, "network");
        String networkUserId = string(body, "networkUserId");
        if (network.isEmpty() || networkUserId.isEmpty()) {
            BackendServer.send(exchange, 400, error("network and networkUserId are required"));
            return;
        }
        // The app takes a user name for the network user id (avatars); the networks' ids differ in length
        String userName = networkUserId;
        User user = users.get(userName);
        boolean newUser = user == null;
        if (newUser) {
            user = new User();
            user.userName = userName;
            user.networkName = network;
            user.networkUserId = networkUserId;
            users.put(userName, user);
        }
        String displayName = string(body, "displayName");
        user.displayName = displayName.isEmpty() ? userName : displayName;

        String deviceId = string(body, "deviceId");
        Set<String> deviceUsers = devices.computeIfAbsent(deviceId, id -> new LinkedHashSet<>());
        deviceUsers.add(userName);
        String serverKey = UUID.randomUUID().toString();
        sessions.put(serverKey, deviceId);

        JsonArray identities = new JsonArray();
        if (deviceUsers.size() > 1) {
            for (String name : deviceUsers) {
                identities.add(identity(users.get(name)));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("serverKey", serverKey);
        answer.addProperty("newUser", newUser);
        answer.add("user", identity(user));
        answer.add("identities", identities);
        BackendServer.send(exchange, 200, answer.toString());
    }

    private synchronized void post(HttpExchange exchange, JsonObject body) throws IOException {
        String deviceId = sessions.get(string(body, "serverKey"));
        String userName = string(body, "userName");
        if (deviceId == null || !devices.get(deviceId).contains(userName)) {
            BackendServer.send(exchange, 401, error("login"));
            return;
        }
        User user = users.get(userName);
        long now = System.currentTimeMillis();
        if (user.bannedUntil > now) {
            JsonObject answer = new JsonObject();
            answer.addProperty("error", "banned");
            answer.addProperty("bannedUntil", user.bannedUntil);
            BackendServer.send(exchange, 403, answer.toString());
            return;
        }
        String text = string(body, "text").trim();
        long replyTo = body.has("replyTo") ? body.get("replyTo").getAsLong() : 0;
        if (text.isEmpty() || (replyTo != 0 && find(replyTo) == null)) {
            BackendServer.send(exchange, 400, error(text.isEmpty() ? "empty comment" : "unknown replyTo"));
            return;
        }
        if (hasBadWords(text)) {
            user.rejections++;
            if (user.rejections >= BAN_AFTER_REJECTIONS) {
                user.rejections = 0;
                user.bannedUntil = now + TimeUnit.HOURS.toMillis(BAN_HOURS);
            }
            BackendServer.send(exchange, 422, error("bad_words"));
            return;
        }
        StoredComment comment = new StoredComment();
        comment.id = ++lastCommentId;
        comment.text = text;
        comment.time = now;
        comment.authorNetwork = user.networkName;
        comment.authorNetworkID = user.networkUserId;
        comment.displayName = user.displayName;
        comment.articleId = body.get("itemId").getAsLong();
        comment.clusterId = body.has("clusterId") ? body.get("clusterId").getAsLong() : 0;
        comment.replyTo = replyTo;
        comment.commentType = body.has("commentType") ? body.get("commentType").getAsInt() : 0;
        comments.add(comment);
        JsonObject answer = new JsonObject();
        answer.add("comment", toJson(comment));
        BackendServer.send(exchange, 200, answer.toString());
    }

    private synchronized void list(HttpExchange exchange, String itemIdParam, int commentType) throws IOException {
        long itemId = Long.parseLong(itemIdParam);
        JsonArray top = new JsonArray();
        // Newest first; comments are stored in time order
        for (int i = comments.size() - 1; i >= 0; i--) {
            StoredComment comment = comments.get(i);
            if (comment.articleId == itemId && comment.commentType == commentType && comment.replyTo == 0) {
                top.add(withReplies(comment));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("comments", top);
        BackendServer.send(exchange, 200, answer.toString());
    }

    private JsonObject withReplies(StoredComment comment) {
        JsonObject json = toJson(comment);
        JsonArray replies = new JsonArray();
        for (StoredComment reply : comments) {
            if (reply.replyTo == comment.id) {
                replies.add(withReplies(reply));
            }
        }
        json.add("replies", replies);
        return json;
    }

    private StoredComment find(long id) {
        for (StoredComment comment : comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    /** Whole words, any case: "Stupidity" passes, "STUPID!" does not. */
    boolean hasBadWords(String text) {
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
            if (badWords.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject toJson(StoredComment comment) {
        JsonObject json = GSON.toJsonTree(comment).getAsJsonObject();
        json.remove("replyTo");
        return json;
    }

    private static JsonObject identity(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userName", user.userName);
        json.addProperty("networkName", user.networkName);
        json.addProperty("displayName", user.displayName);
        return json;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString();
    }
}
