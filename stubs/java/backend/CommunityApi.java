/*
 * Stand-in for the app's backend (not the real service): the community area. Lists the mailboxes of an
 * edition (language) and the entries of one mailbox, read from stubs/resources/backend/community.json
 * (class path /backend/community.json). An edition without a community has no mailboxes.
 *
 * GET /mailboxes?lang=<lang>                        -> 200 {"mailboxes": ["General", ...]} in data file order
 * GET /mailboxes/entries?lang=<lang>&mailbox=<name> -> 200 {"entries": [{"type": 0|1|2|6, "mailbox": <name>, ...}]}
 *                                                      404 {"error": "Unknown mailbox"} when the edition has none of that name
 * lang defaults to "en".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CommunityApi implements HttpHandler {

    private final JsonObject editions;
    // The comments area's bad-word list refuses community entries too
    private final CommentsApi comments;
    private long lastEntryId = 9000;

    public CommunityApi(CommentsApi comments) {
        this.comments = comments;
        try (InputStream in = CommunityApi.class.getResourceAsStream("/backend/community.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            editions = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("editions");
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend/community.json is missing from the class path", e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (!post && !"GET".equals(exchange.getRequestMethod())) {
            BackendServer.send(exchange, 405, error("Method not allowed"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = BackendServer.query(exchange);
        String lang = query.getOrDefault("lang", "en");
        JsonArray mailboxes = editions.has(lang) ? editions.getAsJsonArray(lang) : new JsonArray();
        if (path.equals("/mailboxes") || path.equals("/mailboxes/")) {
            JsonArray names = new JsonArray();
            for (JsonElement mailbox : mailboxes) {
                names.add(mailbox.getAsJsonObject().get("name").getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.add("mailboxes", names);
            BackendServer.send(exchange, 200, answer.toString());
        } else if (path.equals("/mailboxes/entries")) {
            String name = query.get("mailbox");
            JsonObject mailbox = find(mailboxes, name);
            if (mailbox == null) {
                BackendServer.send(exchange, 404, error("Unknown mailbox"));
                return;
            }
            if (post) {
                create(exchange, mailbox, JsonParser.parseString(BackendServer.readBody(exchange)).getAsJsonObject());
                return;
            }
            JsonArray entries = new JsonArray();
            for (JsonElement element : mailbox.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject().deepCopy();
                // Each entry names its mailbox, so the app can file it by mailbox
                entry.addProperty("mailbox", name);
                entries.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("entries", entries);
            BackendServer.send(exchange, 200, answer.toString());
        } else {
            BackendServer.send(exchange, 404, error("Not found"));
        }
    }

    private void create(HttpExchange exchange, JsonObject mailbox, JsonObject body) throws IOException {
        // Type codes and id names as in the data file: 0 poll, 1 post, 2 question
        String[] types = {"poll", "post", "question"};
        String[] ids = {"pollID", "postID", "questionID"};
        int type = 0;
        while (type < 2 && !body.has(types[type])) {
            type++;
        }
        JsonObject entry = body.getAsJsonObject(types[type]).deepCopy();
        boolean badOption = false;
        for (JsonElement option : entry.has("options") ? entry.getAsJsonArray("options") : new JsonArray()) {
            badOption |= comments.hasBadWords(option.getAsString());
        }
        String refused = comments.hasBadWords(string(entry, "title")) ? "Title contains bad words"
                : comments.hasBadWords(string(entry, "body")) ? "Body contains bad words"
                : badOption ? "One of the options contains bad words" : null;
        if (refused != null) {
            BackendServer.send(exchange, 422, error(refused));
            return;
        }
        entry.addProperty("type", type);
        entry.addProperty(ids[type], ++lastEntryId);
        entry.addProperty("commentsCount", 0);
        entry.addProperty("mailbox", mailbox.get("name").getAsString());
        entry.add("author", body.get("author"));
        // Newest first
        JsonArray entries = new JsonArray();
        entries.add(entry);
        entries.addAll(mailbox.getAsJsonArray("entries"));
        mailbox.add("entries", entries);
        JsonObject answer = new JsonObject();
        answer.add("entry", entry);
        BackendServer.send(exchange, 200, answer.toString());
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static JsonObject find(JsonArray mailboxes, String name) {
        for (JsonElement element : mailboxes) {
            JsonObject mailbox = element.getAsJsonObject();
            if (mailbox.get("name").getAsString().equals(name)) {
                return mailbox;
            }
        }
        return null;
    }

    private static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer.toString();
    }
}
