/*
 * Stand-in for the SDK's servers (SDK/account host, analyze/log host, attribution host, ads gateway,
 * push host): one small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1. The example's
 * sdkinfo.res points every host here. Each part of the SDK registers its routes from its own file
 * (CoreRoutes, AccountRoutes, ...). Answers use the shape the SDK's converters parse:
 * {"state":{"code":0,"msg":"success"},"data":{...}}. Accounts, sessions and files are kept in memory.
 * Receipt validation answers unpaid unless code among the tests sets {@link #paid}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int PORT = Integer.getInteger("stubserver.port", 18080);

    /** Receipt validation answers paid only when a test sets this. */
    public static volatile boolean paid = false;

    public interface Route {
        Answer handle(Req req) throws Exception;
    }

    /** One received request. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The body's bytes as received, for binary bodies (gzip, octet-stream). */
        public byte[] raw = new byte[0];

        Req(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body as JSON, or the form fields of a form body, or an empty object. */
        public JSONObject json() {
            try {
                // A String @Body goes through Gson and arrives as a JSON string literal: unwrap it.
                if (body.startsWith("\"")) {
                    return new JSONObject((String) new org.json.JSONTokener(body).nextValue());
                }
                return new JSONObject(body);
            } catch (Exception e) {
                JSONObject o = new JSONObject();
                try {
                    for (Map.Entry<String, String> en : parseQuery(body).entrySet()) {
                        o.put(en.getKey(), en.getValue());
                    }
                } catch (JSONException ignored) {
                }
                return o;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, String> en : headers.entrySet()) {
                if (en.getKey().equalsIgnoreCase(name)) return en.getValue();
            }
            return null;
        }
    }

    public static final class Answer {
        public final int status;
        public final String body;
        /** A binary answer (an image, a video) and its content type; null for JSON answers. */
        public byte[] bytes;
        public String contentType;

        public Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Answer binary(byte[] bytes, String contentType) {
            Answer a = new Answer(200, "");
            a.bytes = bytes;
            a.contentType = contentType;
            return a;
        }
    }

    private static StubServer instance;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<Req>> received = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        CoreRoutes.register(this);
        AccountRoutes.register(this);
        AdsRoutes.register(this);
        PushRoutes.register(this);
        PayRoutes.register(this);
        StoreRoutes.register(this);
        RealNameRoutes.register(this);
        SocialRoutes.register(this);
        UiRoutes.register(this);
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
                instance.http.start();
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not bind 127.0.0.1:" + PORT, e);
            }
        }
        return instance;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT + "/";
    }

    /**
     * Registers a route. The key is the request path without its leading slash, e.g. "sdk/init";
     * where the SDK names its call in a method query parameter ("api/request?method=validateBazaar"),
     * the key is that path and parameter: "api/request?method=validateBazaar".
     */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    /** Requests received under a route key, oldest first. */
    public List<Req> received(String key) {
        List<Req> list = received.get(key);
        return list == null ? Collections.<Req>emptyList() : new ArrayList<>(list);
    }

    /** A named in-memory table shared by the routes (accounts, sessions, files...). */
    public Map<String, Object> store(String name) {
        return stores.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    public static Answer ok(Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("state", new JSONObject().put("code", 0).put("msg", "success"));
            if (data != null) o.put("data", data);
            return new Answer(200, o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Answer fail(int code, String msg) {
        try {
            JSONObject o = new JSONObject();
            o.put("state", new JSONObject().put("code", code).put("msg", msg));
            return new Answer(200, o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String part : q.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/")) path = path.substring(1);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
        String body;
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            body = bo.toString(StandardCharsets.UTF_8);
            raw = bo.toByteArray();
        }
        Req req = new Req(ex.getRequestMethod(), path, query, headers, body);
        req.raw = raw;
        String key = query.containsKey("method") ? path + "?method=" + query.get("method") : path;
        Route route = routes.get(key);
        if (route == null) route = routes.get(path);
        received.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(req);
        Answer answer;
        if (route == null) {
            System.out.println("[stub-server] no route for " + ex.getRequestMethod() + " /" + key);
            answer = new Answer(404, "{\"state\":{\"code\":404,\"msg\":\"no route\"}}");
        } else {
            try {
                answer = route.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                answer = new Answer(500, "{\"state\":{\"code\":500,\"msg\":\"" + e + "\"}}");
            }
        }
        byte[] out = answer.bytes != null ? answer.bytes : answer.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.contentType != null ? answer.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
