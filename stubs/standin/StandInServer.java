package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the outside servers the code calls: one HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 and a free port. A handler registers for a host the code
 * names and a path; it is reached at http://127.0.0.1:<port>/<host><path>, and the system property
 * server.<host> is set to http://127.0.0.1:<port>/<host>, which the clients read in place of the
 * given URL. Handlers read their data files from stubs/data/ (property stubs.data to move it). It
 * has no handler of its own. Tests and the start call start(), register, and stop().
 */
public final class StandInServer {
    private static StandInServer running;

    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server, or returns the one already running in this process.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
            running = new StandInServer(server);
        }
        return running;
    }

    /**
     * Stops the running server. The server.<host> properties stay on its address, so no client
     * falls back to the outside host.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /**
     * http://127.0.0.1:<port>/<host>: what server.<host> is set to.
     */
    public String url(String host) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + host;
    }

    /**
     * Registers a handler for host and path (a path registered again gets the new handler) and
     * points server.<host> here.
     */
    public synchronized StandInServer register(String host, String path, HttpHandler handler) {
        String context = "/" + host + (path.startsWith("/") ? path : "/" + path);
        try {
            server.removeContext(context);
        } catch (IllegalArgumentException notRegistered) {
        }
        server.createContext(context, handler);
        System.setProperty("server." + host, url(host));
        return this;
    }

    /**
     * Registers a handler for a path at the server's root: a client path that starts with "/"
     * (Retrofit's @GET("/...")) drops the /<host> part of server.<host>. Sets server.<host> like
     * register.
     */
    public synchronized StandInServer registerRoot(String host, String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notRegistered) {
        }
        server.createContext(path, handler);
        System.setProperty("server." + host, url(host));
        return this;
    }

    /**
     * The bytes of a data file in stubs/data/.
     */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get(System.getProperty("stubs.data", "stubs/data"), name));
    }

    public static String dataText(String name) throws IOException {
        return new String(data(name), StandardCharsets.UTF_8);
    }

    /**
     * The query's parameters, then those of a form body (application/x-www-form-urlencoded).
     */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    /** The text a request's sign covers: its params sorted by name ("k=v&"), then "key=" and the secret. */
    public static String signedText(Map<String, String> params, String key) {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return signed.append("key=").append(key).toString();
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Sends the whole answer and closes the exchange.
     */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void decode(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
