/*
 * Stand-in for the app's backend (not the real service), static content: the article images the app builds
 * URLs for (static content host + image base path + name), and the avatars of Facebook users (setting
 * R.string.facebook_avatar_url).
 *
 * GET /images/<name>.<png|jpg>  -> the file backend/images/<name> from the class path, 404 {"error":...} if absent
 * GET /avatars/<networkUserId>.png -> the file backend/avatars/<networkUserId>.png, 404 {"error":...} if absent
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagesApi implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The context the request came through names the folder: /images or /avatars
        String folder = exchange.getHttpContext().getPath();
        String name = exchange.getRequestURI().getPath().substring(folder.length() + 1);
        // Plain file names only, so no request reaches outside the folder
        InputStream in = name.matches("[A-Za-z0-9-]+\\.(png|jpg)")
                ? ImagesApi.class.getResourceAsStream("/backend" + folder + "/" + name) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || in == null) {
            BackendServer.send(exchange, 404, "{\"error\":\"no such image\"}");
            return;
        }
        try (InputStream image = in) {
            byte[] bytes = image.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
