package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the web server that the app wraps, which can't be had here. It listens on
 * 127.0.0.1 at a port the system picks, with the server's base at /app: GET /app/pingmobile
 * answers {"status": status}, GET /app/NAME answers a home page for each app NAME it serves and
 * 404 for any other path.
 */
public final class ServerStandIn {
    private final HttpServer server;
    private final String status;
    private final List<String> apps;

    public ServerStandIn(String status, String... apps) throws IOException {
        this.status = status;
        this.apps = Arrays.asList(apps);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's base url, such as http://127.0.0.1:40000/app. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/app/pingmobile")) {
            send(exchange, 200, "application/json", "{\"status\": \"" + status + "\"}");
        } else if (path.startsWith("/app/") && apps.contains(path.substring(5))) {
            send(exchange, 200, "text/html", "<html><body><h1>" + path.substring(5) + "</h1></body></html>");
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
