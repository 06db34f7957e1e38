/*
 * Stand-in for the site's server, which can't be had here: it answers the SDK's site-URL API and
 * serves the site's files (pages, game icons) from DIR. Run: java stubs/SiteServer.java PORT DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {
    public static void main(String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final Path dir = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                Path file = dir.resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")).normalize();
                byte[] body = null;
                if (path.equals("/site-url")) {
                    String channel = param(query, "channel");
                    body = (channel.isEmpty() || param(query, "installation_id").isEmpty() ? "{\"code\":1}"
                            : "{\"code\":0,\"url\":\"http://127.0.0.1:" + port + "/" + channel + "/\"}").getBytes();
                } else if (file.startsWith(dir) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** The parameter's value as sent, or "". */
    static String param(String query, String name) {
        Matcher matcher = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(String.valueOf(query));
        return matcher.find() ? matcher.group(2) : "";
    }
}
