/*
 * Stand-in for the app's backend (not the real service), push area: keeps the push tokens devices register.
 *
 * POST /push/tokens  body {"token":"..."}  -> 200 {"registered":true}; a missing or empty token -> 400 {"error":"..."}
 * GET  /push/tokens                         -> 200 {"tokens":["...", ...]} in the order they were registered
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushApi implements HttpHandler {

    private static final Gson GSON = new Gson();

    // A token registered again stays once, in its first place
    private final Set<String> tokens = new LinkedHashSet<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/push/tokens".equals(exchange.getRequestURI().getPath())) {
            BackendServer.send(exchange, 404, error("not found"));
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            JsonObject answer = new JsonObject();
            synchronized (tokens) {
                answer.add("tokens", GSON.toJsonTree(new ArrayList<>(tokens)));
            }
            BackendServer.send(exchange, 200, answer.toString());
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String token = null;
            try {
                JsonObject body = GSON.fromJson(BackendServer.readBody(exchange), JsonObject.class);
                if (body != null && body.has("token") && body.get("token").isJsonPrimitive()) {
                    token = body.get("token").getAsString();
                }
            } catch (JsonParseException e) {
                BackendServer.send(exchange, 400, error("body is not JSON"));
                return;
            }
            if (token == null || token.isEmpty()) {
                BackendServer.send(exchange, 400, error("missing token"));
                return;
            }
            synchronized (tokens) {
                tokens.add(token);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("registered", true);
            BackendServer.send(exchange, 200, answer.toString());
        } else {
            BackendServer.send(exchange, 405, error("method not allowed"));
        }
    }

    private static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer.toString();
    }
}
