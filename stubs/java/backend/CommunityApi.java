/*
 * Stand-in for the app's backend (not the real service): the community area. Lists the mailboxes of an
 * edition (language) and the entries of one mailbox, read from stubs/resources/backend/community.json
 * (class path /backend/community.json). An edition without a community has no mailboxes.
 *
 * GET /mailboxes?lang=<lang>                        -> 200 {"mailboxes": ["General", ...]} in data file order
 * GET /mailboxes/entries?lang=<lang>&mailbox=<name> -> 200 {"entries": [{"type": 0|1|2|6, "mailbox": <name>, ...}]}
 *                                                      404 {"error": "Unknown mailbox"} when the edition has none of that name
 *   A question comes with its "acceptedAnswer" when one of its answers is accepted.
 * GET /mailboxes/entry?lang=<lang>&id=N             -> 200 {"entry": {...}} from any mailbox of the edition,
 *                                                      404 {"error": "Unknown entry"}
 * GET /mailboxes/answers?lang=<lang>&questionID=N   -> 200 {"answers": [{"questionID","answerID","body","author"}]}
 *                                                      oldest first, from the data file's "answers"
 * POST /mailboxes/answers?lang=<lang>&questionID=N[&answerID=M] {"answer": text, "author": {...}}
 *                                                   -> 200 {"answer": {...}} a new answer, or answer M with the new text;
 *                                                      422 {"error": "Body contains bad words"}, 404 {"error":
 *                                                      "Unknown entry"} for a question or answer it doesn't have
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

    // Type codes and id names as in the data file: 0 poll, 1 post, 2 question
    private static final String[] TYPES = {"poll", "post", "question"};
    private static final String[] IDS = {"pollID", "postID", "questionID"};

    private final JsonObject editions;
    private final JsonArray answers;
    // The comments area's bad-word list refuses community entries too
    private final CommentsApi comments;
    private long lastEntryId = 9000;

    public CommunityApi(CommentsApi comments) {
        this.comments = comments;
        try (InputStream in = CommunityApi.class.getResourceAsStream("/backend/community.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            editions = data.getAsJsonObject("editions");
            answers = data.getAsJsonArray("answers");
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
                entries.add(served(element.getAsJsonObject(), name));
            }
            JsonObject answer = new JsonObject();
            answer.add("entries", entries);
            BackendServer.send(exchange, 200, answer.toString());
        } else if (path.equals("/mailboxes/entry") || path.equals("/mailboxes/answers")) {
            JsonObject entry = findEntry(mailboxes, Long.parseLong(query.getOrDefault("id", query.get("questionID"))));
            if (entry == null || (path.endsWith("answers") && entry.get("type").getAsInt() != 2)) {
                BackendServer.send(exchange, 404, error("Unknown entry"));
            } else if (path.endsWith("entry")) {
                JsonObject answer = new JsonObject();
                answer.add("entry", entry);
                BackendServer.send(exchange, 200, answer.toString());
            } else if (post) {
                answer(exchange, entry.get("questionID").getAsLong(), query.get("answerID"),
                        JsonParser.parseString(BackendServer.readBody(exchange)).getAsJsonObject());
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement answer : answers) {
                    if (answer.getAsJsonObject().get("questionID").equals(entry.get("questionID"))) {
                        list.add(answer);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("answers", list);
                BackendServer.send(exchange, 200, answer.toString());
            }
        } else {
            BackendServer.send(exchange, 404, error("Not found"));
        }
    }

    private void create(HttpExchange exchange, JsonObject mailbox, JsonObject body) throws IOException {
        int type = 0;
        while (type < 2 && !body.has(TYPES[type])) {
            type++;
        }
        JsonObject entry = body.getAsJsonObject(TYPES[type]).deepCopy();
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
        entry.addProperty(IDS[type], ++lastEntryId);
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

    private void answer(HttpExchange exchange, long questionId, String answerId, JsonObject body) throws IOException {
        String text = string(body, "answer");
        if (comments.hasBadWords(text)) {
            BackendServer.send(exchange, 422, error("Body contains bad words"));
            return;
        }
        JsonObject answer = null;
        for (JsonElement element : answers) {
            JsonObject stored = element.getAsJsonObject();
            if (answerId != null && stored.get("answerID").getAsString().equals(answerId)
                    && stored.get("questionID").getAsLong() == questionId) {
                answer = stored;
            }
        }
        if (answer == null && answerId != null) {
            BackendServer.send(exchange, 404, error("Unknown entry"));
            return;
        }
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("questionID", questionId);
            answer.addProperty("answerID", ++lastEntryId);
            answer.add("author", body.get("author"));
            answers.add(answer);
        }
        answer.addProperty("body", text);
        JsonObject result = new JsonObject();
        result.add("answer", answer);
        BackendServer.send(exchange, 200, result.toString());
    }

    // An entry as the app gets it: with its mailbox, so the app can file it by mailbox, and a question's accepted answer
    private JsonObject served(JsonObject stored, String mailbox) {
        JsonObject entry = stored.deepCopy();
        entry.addProperty("mailbox", mailbox);
        for (JsonElement answer : answers) {
            JsonObject candidate = answer.getAsJsonObject();
            if (candidate.has("accepted") && candidate.get("questionID").equals(entry.get("questionID"))) {
                entry.add("acceptedAnswer", candidate);
            }
        }
        return entry;
    }

    // The entry of that id in any mailbox of the edition, as served
    private JsonObject findEntry(JsonArray mailboxes, long id) {
        for (JsonElement mailbox : mailboxes) {
            for (JsonElement element : mailbox.getAsJsonObject().getAsJsonArray("entries")) {
                for (String key : IDS) {
                    if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsLong() == id) {
                        return served(element.getAsJsonObject(), mailbox.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
        }
        return null;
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
