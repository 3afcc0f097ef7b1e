/*
 * Stand-in for the app's backend (not the real service): the news clusters.
 *
 * GET /clusters?offset=O&count=C&perspective=P[&topic=T][&topics=A,B]
 *   -> {"maxResults": N, "clusters": [cluster, ...]}
 * Clusters come from backend/clusters.json (made up). topic keeps the clusters filed under T,
 * topics those filed under any of the comma-separated names. The perspective orders them:
 * 101 top stories (by rank), 102 breaking (breaking ones only, newest first), 103 most covered
 * (most related items first, then by rank). maxResults is how many match; the page is C of them
 * from offset O. A related item's publicationDate is the server's start time less the item's
 * minutesAgo. Bad numbers or an unknown perspective answer 400 {"error": ...}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClustersApi implements HttpHandler {

    private static final int PERSPECTIVE_TOP = 101;
    private static final int PERSPECTIVE_BREAKING = 102;
    private static final int PERSPECTIVE_MOST_COVERED = 103;
    private static final int MAX_COUNT = 50;

    private final List<JsonObject> clusters = new ArrayList<>();

    public ClustersApi() {
        long start = System.currentTimeMillis();
        try (InputStream in = ClustersApi.class.getResourceAsStream("/backend/clusters.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/clusters.json is not on the class path");
            }
            JsonArray all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : all) {
                JsonObject cluster = element.getAsJsonObject();
                for (JsonElement item : cluster.getAsJsonArray("relatedItems")) {
                    JsonObject related = item.getAsJsonObject();
                    related.addProperty("publicationDate", start - related.get("minutesAgo").getAsLong() * 60_000L);
                    related.remove("minutesAgo");
                }
                clusters.add(cluster);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read backend/clusters.json", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            BackendServer.send(exchange, 405, error("GET only"));
            return;
        }
        Map<String, String> query = BackendServer.query(exchange);
        int offset;
        int count;
        int perspective;
        try {
            offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            count = Integer.parseInt(query.getOrDefault("count", "10"));
            perspective = Integer.parseInt(query.getOrDefault("perspective", String.valueOf(PERSPECTIVE_TOP)));
        } catch (NumberFormatException e) {
            BackendServer.send(exchange, 400, error("offset, count and perspective are numbers"));
            return;
        }
        if (offset < 0 || count < 0 || count > MAX_COUNT) {
            BackendServer.send(exchange, 400, error("offset >= 0 and 0 <= count <= " + MAX_COUNT));
            return;
        }
        if (perspective != PERSPECTIVE_TOP && perspective != PERSPECTIVE_BREAKING && perspective != PERSPECTIVE_MOST_COVERED) {
            BackendServer.send(exchange, 400, error("unknown perspective " + perspective));
            return;
        }

        Set<String> topics = new HashSet<>();
        if (query.containsKey("topic")) {
            topics.add(query.get("topic").toLowerCase());
        }
        if (query.containsKey("topics")) {
            for (String name : query.get("topics").split(",")) {
                topics.add(name.trim().toLowerCase());
            }
        }

        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject cluster : clusters) {
            if (!topics.isEmpty() && !filedUnderAny(cluster, topics)) {
                continue;
            }
            if (perspective == PERSPECTIVE_BREAKING && !cluster.get("breaking").getAsBoolean()) {
                continue;
            }
            matching.add(cluster);
        }
        matching.sort(order(perspective));

        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + count); i++) {
            JsonObject cluster = matching.get(i).deepCopy();
            // Ranking fields stay on the server
            cluster.remove("rank");
            cluster.remove("breaking");
            page.add(cluster);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("maxResults", matching.size());
        answer.add("clusters", page);
        BackendServer.send(exchange, 200, answer.toString());
    }

    private static boolean filedUnderAny(JsonObject cluster, Set<String> topics) {
        for (JsonElement filed : cluster.getAsJsonArray("filedUnder")) {
            if (topics.contains(filed.getAsJsonObject().get("_1").getAsString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<JsonObject> order(int perspective) {
        Comparator<JsonObject> byRank = Comparator.comparingInt(c -> c.get("rank").getAsInt());
        if (perspective == PERSPECTIVE_BREAKING) {
            return Comparator.comparingLong((JsonObject c) -> newest(c)).reversed().thenComparing(byRank);
        } else if (perspective == PERSPECTIVE_MOST_COVERED) {
            return Comparator.comparingInt((JsonObject c) -> c.getAsJsonArray("relatedItems").size()).reversed()
                    .thenComparing(byRank);
        }
        return byRank;
    }

    private static long newest(JsonObject cluster) {
        long newest = 0;
        for (JsonElement item : cluster.getAsJsonArray("relatedItems")) {
            newest = Math.max(newest, item.getAsJsonObject().get("publicationDate").getAsLong());
        }
        return newest;
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return new Gson().toJson(error);
    }
}
