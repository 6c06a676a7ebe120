// Stand-in for the app's backend (Api.BASE_IP): a small in-process HTTP server on 127.0.0.1 that keeps
// users, codes, logins, follows, rooms, posts... in memory and answers the relative paths the app calls
// in the {"code","msg","data"} envelope. Operator data (banners, skills, versions...) comes from data.json.
package com.gartemex.siyu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code LocalServer s = LocalServer.start(0); s.baseUrl(); s.state(); s.data(); s.stop();}
 * Handlers run one at a time (under the state's lock), so they may change the state freely.
 */
public final class LocalServer {
    /** A route body: returns the "data" of the envelope (a JsonElement, a String, a bean or null). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by handlers to answer with a non-zero code and a message. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A path answered without the envelope (HTML pages, files, outside-service formats). */
    public static final class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler h;

        Route(String method, String pattern, Handler h) {
            this.method = method;
            this.parts = split(pattern);
            this.h = h;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** System property naming the data file; else stubs/server/data.json below the working dir. */
    public static final String DATA_PROPERTY = "siyu.server.data";

    private final List<Route> routes = new ArrayList<>();
    private final State state;
    private HttpServer http;
    private ExecutorService pool;
    /** The lottery websocket beside the HTTP server (siyu.ws points the app at wsUrl()). */
    WsServer ws;

    private LocalServer(JsonObject data, HttpServer http) {
        // bound first: the operator data names its files (files/...) by the server's address (baseUrl)
        this.http = http;
        state = new State(this, data);
        ContentRoutes.register(this);
        AccountRoutes.register(this);
        SocialRoutes.register(this);
        PlayRoutes.register(this);
        RoomRoutes.register(this);
        MainRoutes.register(this);
        MineRoutes.register(this);
        WalletRoutes.register(this);
        GuildRoutes.register(this);
        GiftRoutes.register(this);
        GameRoutes.register(this);
    }

    public static LocalServer start(int port) {
        return start(port, loadData());
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given operator data. */
    public static LocalServer start(int port, JsonObject data) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("local server: " + e, e);
        }
        LocalServer s = new LocalServer(data == null ? new JsonObject() : data, http);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.ws = WsServer.start(s);
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** "ws://127.0.0.1:PORT", the lottery websocket. */
    public String wsUrl() {
        return ws.url();
    }

    public void stop() {
        try {
            ws.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public State state() {
        return state;
    }

    /** The operator data, live: changes show in the next answers. */
    public JsonObject data() {
        return state.data;
    }

    /** Replaces the operator data (seed users of the new data are added). */
    public void setData(JsonObject data) {
        synchronized (state) {
            state.setData(data);
        }
    }

    /** Reads the data file: -Dsiyu.server.data, ./stubs/server/data.json, or the class path. */
    public static JsonObject loadData() {
        try {
            String prop = System.getProperty(DATA_PROPERTY);
            File f = prop != null ? new File(prop) : new File("stubs/server/data.json");
            if (f.isFile()) return readJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String res : new String[]{"stubs/server/data.json", "com/gartemex/siyu/server/data.json"}) {
                InputStream in = LocalServer.class.getClassLoader().getResourceAsStream(res);
                if (in != null) {
                    try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        return JsonParser.parseReader(rd).getAsJsonObject();
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("server data file: " + e, e);
        }
        return new JsonObject();
    }

    public static JsonObject readJson(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Adds (or overrides) a route; "{}" stands for one path segment, read with Req.var(i). */
    public LocalServer route(String method, String pattern, Handler h) {
        routes.add(0, new Route(method, pattern, h));
        return this;
    }

    /** "METHOD path" of every route served. */
    public List<String> paths() {
        List<String> out = new ArrayList<>();
        for (Route r : routes) out.add(r.method + " " + String.join("/", r.parts));
        return out;
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out.toArray(new String[0]);
    }

    private volatile long lastRequest = System.currentTimeMillis();

    /** Milliseconds since the last request came in. */
    public long quietFor() {
        return System.currentTimeMillis() - lastRequest;
    }

    private void serve(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        Object out;
        try {
            Req r = new Req(this, ex);
            Route best = null;
            int bestScore = -1;
            boolean pathKnown = false;
            for (Route rt : routes) {
                if (rt.parts.length != r.parts.length) continue;
                int score = 0;
                boolean ok = true;
                for (int i = 0; i < rt.parts.length && ok; i++) {
                    if (rt.parts[i].equals(r.parts[i])) score++;
                    else ok = rt.parts[i].equals("{}");
                }
                if (!ok) continue;
                pathKnown = true;
                if (rt.method.equals(r.method) && score > bestScore) {
                    best = rt;
                    bestScore = score;
                }
            }
            if (best == null) {
                send(ex, pathKnown ? 405 : 404, "application/json",
                        envelope(pathKnown ? 405 : 404, "no such path: " + r.method + " " + r.path, null));
                return;
            }
            for (int i = 0; i < best.parts.length; i++) if (best.parts[i].equals("{}")) r.vars.add(r.parts[i]);
            synchronized (state) {
                out = best.h.handle(r);
            }
            if (out instanceof Raw) {
                send(ex, 200, ((Raw) out).type, ((Raw) out).bytes);
                return;
            }
            send(ex, 200, "application/json", envelope(0, "success", out));
        } catch (ApiError e) {
            send(ex, e.code == 404 ? 404 : 200, "application/json", envelope(e.code, e.getMessage(), null)); // 404: a file that is not there
        } catch (Exception e) {
            send(ex, 200, "application/json", envelope(500, "server error: " + e, null));
        }
    }

    private static byte[] envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        // no data is left out rather than sent as null: the app's Gson reads a null into a JsonObject as an error
        JsonElement d = data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        if (!d.isJsonNull()) o.add("data", d);
        o.addProperty("sysTime", System.currentTimeMillis());
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One request: its method, path segments, merged parameters (query, form, top-level JSON fields). */
    public static final class Req {
        public final LocalServer server;
        public final String method;
        public final String path;
        final String[] parts;
        public final List<String> vars = new ArrayList<>();
        /** Query, form and JSON-object fields together (later ones win). */
        public final JsonObject p = new JsonObject();
        /** The JSON body, when one was sent. */
        public JsonElement body;
        /** Multipart files: part name -> (file name, bytes). */
        public final Map<String, Object[]> files = new LinkedHashMap<>();
        public final String token;

        Req(LocalServer server, HttpExchange ex) throws IOException {
            this.server = server;
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(raw, "UTF-8");
            parts = split(path);
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] bytes = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (bytes.length > 0) {
                if (ct.startsWith("multipart/")) parseMultipart(bytes, ct);
                else if (ct.contains("x-www-form-urlencoded")) parseForm(new String(bytes, StandardCharsets.UTF_8));
                else {
                    String text = new String(bytes, StandardCharsets.UTF_8).trim();
                    if (text.startsWith("{") || text.startsWith("[")) {
                        body = JsonParser.parseString(text);
                        if (body.isJsonObject()) for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
                    } else parseForm(text);
                }
            }
            String t = ex.getRequestHeaders().getFirst("token");
            if (t == null) t = ex.getRequestHeaders().getFirst("Authorization");
            if (t == null && p.has("token")) t = s("token");
            if (t != null && t.startsWith("Bearer ")) t = t.substring(7);
            token = t == null || t.isEmpty() ? null : t;
        }

        private void parseForm(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                if (!k.isEmpty()) p.addProperty(k, v);
            }
        }

        private void parseMultipart(byte[] b, String ct) {
            int bi = ct.indexOf("boundary=");
            if (bi < 0) return;
            String bd = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            byte[] delim = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(b, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
                int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(b, delim, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
                byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, dataEnd);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file != null) files.put(name == null ? "file" + files.size() : name, new Object[]{file, data});
                else if (name != null) p.addProperty(name, new String(data, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 3;
            return head.substring(s, head.indexOf('"', s));
        }

        private static int indexOf(byte[] b, byte[] pat, int from) {
            outer:
            for (int i = from; i <= b.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return bo.toByteArray();
        }

        public String var(int i) {
            return vars.get(i);
        }

        public boolean has(String k) {
            return p.has(k) && !p.get(k).isJsonNull() && !s(k).isEmpty();
        }

        public String s(String k) {
            return J.str(p, k);
        }

        /** A required text field: missing -> code 1 with the message. */
        public String need(String k, String msg) {
            if (!has(k)) throw new ApiError(1, msg);
            return s(k).trim();
        }

        public int i(String k, int def) {
            try {
                return has(k) ? (int) Double.parseDouble(s(k)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double d(String k, double def) {
            try {
                return has(k) ? Double.parseDouble(s(k)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public JsonElement el(String k) {
            return p.get(k);
        }

        /** The logged-in user: by token, else by the userId field; none or stale -> code 401. */
        public JsonObject me() {
            JsonObject u = meOrNull();
            if (u == null) throw new ApiError(401, "请先登录");
            return u;
        }

        public JsonObject meOrNull() {
            State st = server.state;
            if (token != null) {
                String id = st.tokens.get(token);
                if (id != null && st.users.containsKey(id)) return st.users.get(id);
                if (!has("userId")) throw new ApiError(401, "登录已失效，请重新登录");
            }
            if (has("userId")) {
                JsonObject u = st.users.get(s("userId"));
                if (u == null) throw new ApiError(401, "登录已失效，请重新登录");
                return u;
            }
            return null;
        }

        public String myId() {
            return J.str(me(), "userId");
        }

        /** Page of a list: pageNo/current (from 1) and pageSize/size (default 10). */
        public JsonArray page(List<? extends JsonElement> all) {
            int no = Math.max(1, has("pageNo") ? i("pageNo", 1) : i("current", 1));
            int size = Math.max(1, has("pageSize") ? i("pageSize", 10) : i("size", 10));
            JsonArray a = new JsonArray();
            for (int k = (no - 1) * size; k < Math.min(all.size(), no * size); k++) a.add(all.get(k));
            return a;
        }

        /** A page as {"records":[..],"total":n,"current":no,"size":size} (for the "current/size" screens). */
        public JsonObject records(List<? extends JsonElement> all) {
            JsonObject o = new JsonObject();
            o.add("records", page(all));
            o.addProperty("total", all.size());
            o.addProperty("current", Math.max(1, i("current", i("pageNo", 1))));
            o.addProperty("size", i("size", i("pageSize", 10)));
            return o;
        }

        public static JsonPrimitive str(Object o) {
            return new JsonPrimitive(String.valueOf(o));
        }
    }
}
