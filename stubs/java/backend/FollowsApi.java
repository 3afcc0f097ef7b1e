/*
 * Stand-in for the app's backend (not the real service), follows area: who follows whom, from the made-up users
 * of backend/follows.json (each with the user names it follows).
 *
 * GET /follows/followers?userName=U -> 200 {"users":[identity of each user who follows U, in data order]}
 * GET /follows/following?userName=U -> 200 {"users":[identity of each user U follows]}
 *   identity: {"userName","networkName","displayName"}; a user the data doesn't hold has none (empty list)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FollowsApi implements HttpHandler {

    private static final Gson GSON = new Gson();

    private static final class User {
        String userName;
        String networkName;
        String displayName;
        List<String> follows;
    }

    private static final class Data {
        List<User> users;
    }

    private final List<User> users;

    public FollowsApi() {
        try (InputStream in = FollowsApi.class.getResourceAsStream("/backend/follows.json")) {
            users = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class).users;
        } catch (IOException e) {
            throw new IllegalStateException("Could not read backend/follows.json", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String userName = BackendServer.query(exchange).get("userName");
        boolean following = "/follows/following".equals(path);
        if (!"GET".equals(exchange.getRequestMethod()) || !(following || "/follows/followers".equals(path))) {
            BackendServer.send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JsonArray list = new JsonArray();
        // Each pair where a follows b: U's followers are the a of the pairs with b = U, its following the b of a = U
        for (User a : users) {
            for (User b : users) {
                if (a.follows.contains(b.userName) && (following ? a : b).userName.equals(userName)) {
                    JsonObject identity = GSON.toJsonTree(following ? b : a).getAsJsonObject();
                    identity.remove("follows");
                    list.add(identity);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", list);
        BackendServer.send(exchange, 200, answer.toString());
    }
}
