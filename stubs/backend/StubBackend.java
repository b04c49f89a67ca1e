/*
 * Stand-in for the servers the app talks to (the app's backend, the ad server, the id-pool
 * register endpoint, the push SDK's server), which can't be had here. A small HTTP server on
 * this machine: it keeps its data in memory, seeded from the JSON files of a data folder (one
 * collection per file, named by the file), answers each request from that data and keeps what
 * the app posts. Route groups (one class per server area) register their paths in start().
 *
 * The app reads the base URL from the system property "gollercepte.backend", which start()
 * sets; where it is unset the code's own hosts stay.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubBackend {

    public static final String PROPERTY = "gollercepte.backend";
    private static final String PORT = "gollercepte.backend.port";

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }

        /** A path parameter, else a query parameter. */
        public String param(String name) {
            String value = pathParams.get(name);
            return value != null ? value : query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** An event stream: held open after the body, as a stream server does. */
        final boolean held;

        public Response(int status, String contentType, String body) {
            this(status, contentType, body, false);
        }

        private Response(int status, String contentType, String body, boolean held) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            this.held = held;
        }

        /** The events, then a comment line each 200 ms until the client leaves or the backend stops. */
        public static Response stream(String events) {
            return new Response(200, "text/event-stream", events, true);
        }

        public static Response json(Object value) {
            String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
            return new Response(200, "application/json; charset=utf-8", text);
        }

        public static Response status(int status, String message) {
            return new Response(status, "application/json; charset=utf-8",
                    message == null ? "" : "{\"message\":" + GSON.toJson(message) + "}");
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Request request) {
            String[] actual = request.path.split("/");
            if (!method.equals(request.method) || actual.length != parts.length) return false;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), decode(actual[i]));
                } else if (!parts[i].equals(actual[i])) {
                    return false;
                }
            }
            request.pathParams.putAll(params);
            return true;
        }
    }

    public static final Gson GSON = new Gson();

    private final Map<String, JsonElement> data = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private volatile boolean stopped;

    /**
     * Starts on the given port (0: any free one) with the collections of dataDir (may be null); in
     * its files "@today" stands for the day of the run (yyyy-MM-dd).
     */
    public static StubBackend start(int port, File dataDir) throws IOException {
        StubBackend backend = new StubBackend();
        File[] files = dataDir == null ? null : dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                String name = f.getName().substring(0, f.getName().length() - ".json".length());
                backend.put(name, JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                        .replace("@today", LocalDate.now().toString())));
            }
        }
        AdRoutes.register(backend);
        IdPoolRoutes.register(backend);
        NewsRoutes.register(backend);
        CoreRoutes.register(backend);
        FixtureRoutes.register(backend);
        FunRoutes.register(backend);
        QuizRoutes.register(backend);
        UtilsRoutes.register(backend);
        PushSdkRoutes.register(backend);
        AccountRoutes.register(backend);
        // Port 0 takes the port of the JVM's earlier backends while it is free: the app keeps
        // services made with the base URL of their first use (repositories, helpers' statics).
        try {
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port != 0 ? port : Integer.getInteger(PORT, 0)), 0);
        } catch (BindException e) {
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        if (port == 0 && System.getProperty(PORT) == null) System.setProperty(PORT, String.valueOf(backend.server.getAddress().getPort()));
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        System.setProperty(PROPERTY, backend.url());
        return backend;
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** A collection, or null. */
    public synchronized JsonElement get(String name) {
        return data.get(name);
    }

    public synchronized void put(String name, JsonElement value) {
        data.put(name, value);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        stopped = true;
        server.stop(0);
        System.clearProperty(PROPERTY);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            Route route = null;
            for (Route r : routes) {
                if (r.matches(request)) {
                    route = r;
                    break;
                }
            }
            response = route == null ? Response.status(404, "not found: " + request.path) : route.handler.handle(request);
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.held ? 0 : response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
            while (response.held && !stopped) {
                out.flush();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                out.write(":\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The start command's backend: port and data folder. */
    public static void main(String[] args) throws Exception {
        StubBackend backend = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in backend at " + backend.url());
    }
}
