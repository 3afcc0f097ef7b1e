/*
 * Stand-in for the app's backend (not the real service): a small HTTP server on 127.0.0.1 that the app reaches
 * through the setting R.string.api_base_url. Requests and answers are JSON (Gson).
 *
 * API (one handler per area):
 * - /clusters (ClustersApi): GET /clusters?offset=O&count=C&perspective=P[&topic=T][&topics=A,B]
 *   -> {"maxResults": N, "clusters": [cluster]}: P 101 top (by rank), 102 breaking only (newest first),
 *   103 most covered; 400 {"error": ...} for bad numbers or an unknown perspective
 * - /comments, /users (CommentsApi): POST /users/login {"network","networkUserId","displayName","deviceId"}
 *   -> {"serverKey","newUser","user":{identity},"identities":[identities signed in from the device, if several]};
 *   POST /comments {"serverKey","userName","itemId","clusterId","replyTo","text"} -> {"comment":{...}}, or
 *   401 {"error":"login"}, 403 {"error":"banned","bannedUntil":ms}, 422 {"error":"bad_words"};
 *   GET /comments?itemId=N -> {"comments":[newest first, each with "replies"]}; both take "commentType" (1 post or
 *   tip, 2 poll, 3 question, 4 answer) for the comments of the community entry itemId, 0 or none for an article's
 * - /mailboxes (CommunityApi): GET /mailboxes?lang=<lang> -> {"mailboxes": [names]} ([] for an edition without);
 *   GET /mailboxes/entries?lang=<lang>&mailbox=<name> -> {"entries": [entry with "type" 0 poll, 1 post, 2 question,
 *   6 tip]}, 404 {"error": "Unknown mailbox"}; POST /mailboxes/entries?lang=<lang>&mailbox=<name> with a
 *   SoapboxApiHelper body {"poll"|"post"|"question": {...}, "author": {...}} -> {"entry": {the new entry}}, listed
 *   first from then on; 422 {"error": "Title contains bad words"|"Body contains bad words"|"One of the options
 *   contains bad words"}, 404 {"error": "Unknown mailbox"}; GET /mailboxes/entry?lang=<lang>&id=N -> {"entry": {...}}
 *   (a question with its "acceptedAnswer"); GET /mailboxes/answers?lang=<lang>&questionID=N -> {"answers": [...]};
 *   POST /mailboxes/answers?lang=<lang>&questionID=N[&answerID=M] {"answer": text, "author": {...}} -> {"answer":
 *   {...}} new or edited, 422 {"error": "Body contains bad words"}; 404 {"error": "Unknown entry"}
 * - /push ... (PushApi)
 *   POST /push/tokens {"token":"..."} -> {"registered":true} (400 {"error":...} without a token);
 *   GET /push/tokens -> {"tokens":[...]} in the order registered
 * - /images (ImagesApi): GET /images/<name>.png|jpg -> the image file backend/images/<name>, 404 if absent
 * - /avatars (ImagesApi): GET /avatars/<networkUserId>.png -> that Facebook user's avatar, the file
 *   backend/avatars/<networkUserId>.png, 404 if the user has none
 * - /follows (FollowsApi): GET /follows/followers?userName=U | /follows/following?userName=U -> {"users":
 *   [identity]}: who follows U, whom U follows, from backend/follows.json; [] for a user it doesn't hold
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    private static HttpServer server;

    /** Starts the server once per process on 127.0.0.1:port; later calls return at once. */
    public static synchronized void start(int port) throws IOException {
        // Robolectric may load this class once per sandbox: one server serves the whole process
        String running = "backend.port." + port;
        if (server != null || System.getProperty(running) != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // handlers: one line per area
        server.createContext("/clusters", new ClustersApi());
        CommentsApi comments = new CommentsApi();
        server.createContext("/mailboxes", new CommunityApi(comments));
        server.createContext("/comments", comments);
        server.createContext("/users", comments);
        server.createContext("/push", new PushApi());
        ImagesApi images = new ImagesApi();
        server.createContext("/images", images);
        server.createContext("/avatars", images);
        server.createContext("/follows", new FollowsApi());
        server.start();
        System.setProperty(running, "true");
    }

    public static synchronized void stop() {
        if (server != null) {
            System.clearProperty("backend.port." + server.getAddress().getPort());
            server.stop(0);
            server = null;
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
