// Stands in for the school's server (and the portal, regional and parent-portal hosts) in runs and tests.
package standin.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school's server: plain HTTP on a loopback port (the manifest's BaseUrl,
 * http://127.0.0.1:8765) and HTTPS on port 443 for the host names the app fixes, routed by the
 * Host header. Data comes from data/school-data.json (class path resource, or the file beside
 * the sources); state is kept in memory.
 *
 * <pre>
 * StandInServer server = StandInServer.start();        // 8765 and 443
 * StandInServer server = StandInServer.start(0, 0);    // a free HTTP port, no HTTPS
 * server.baseUrl();  server.api();  server.stop();
 * </pre>
 * Test hooks live on {@link #api()}: expireTokens(), tips(), sponsorHits(...), supplyListBuys(...),
 * hallPasses(), subscribed(...), formSubmissions(), and so on.
 */
public class StandInServer {

    static final int DEFAULT_PORT = 8765;
    private static final int DEFAULT_HTTPS_PORT = 443;
    private static final String STORE_PASSWORD = "standin";

    private final SchoolApi api;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;

    private StandInServer(SchoolApi api) {
        this.api = api;
    }

    public static StandInServer start() throws IOException {
        return start(DEFAULT_PORT, DEFAULT_HTTPS_PORT);
    }

    /**
     * Starts both listeners; port 0 picks a free HTTP port, httpsPort 0 (or -1) leaves HTTPS off.
     * An HTTPS port that cannot be bound (no root) is reported and skipped.
     */
    public static StandInServer start(int port, int httpsPort) throws IOException {
        StandInServer server = new StandInServer(new SchoolApi(SchoolApi.loadData()));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.executor);
        server.http.start();
        if (httpsPort > 0) {
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", server::handle);
                https.setExecutor(server.executor);
                https.start();
                server.https = https;
            } catch (IOException | RuntimeException e) {
                System.err.println("stand-in server: no HTTPS on port " + httpsPort + ": " + e);
            }
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTPS_PORT;
        StandInServer server = start(port, httpsPort);
        System.out.println("Stand-in school server: " + server.baseUrl()
                + (server.https != null ? " and https://<fixed hosts>:" + server.httpsPort() : " (no HTTPS)"));
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https != null ? https.getAddress().getPort() : -1;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The routes and their state, with the hooks tests read and change. */
    public SchoolApi api() {
        return api;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = SchoolApi.open("server.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Response response;
        try {
            response = api.dispatch(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.json(500, SchoolApi.result(false, "Server error: " + e));
        }
        try {
            exchange.getResponseHeaders().putAll(response.headers);
            if (response.type != null) {
                exchange.getResponseHeaders().set("Content-Type", response.type);
            }
            byte[] body = response.body;
            boolean empty = body == null || body.length == 0 || response.status == 304 || "HEAD".equals(request.method);
            exchange.sendResponseHeaders(response.status, empty ? -1 : body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** One request: method, host (without port), path, decoded query and body. */
    public static class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String q(String name) {
            return query.get(name);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** One answer: status, content type, extra headers and body. */
    public static class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, java.util.List<String>> headers = new LinkedHashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, JsonElement json) {
            return new Response(status, "application/json; charset=utf-8",
                    SchoolApi.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response json(JsonElement json) {
            return json(200, json);
        }

        static Response text(int status, String type, String text) {
            return new Response(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response status(int status) {
            return new Response(status, null, null);
        }

        Response header(String name, String value) {
            headers.put(name, java.util.Collections.singletonList(value));
            return this;
        }
    }
}
