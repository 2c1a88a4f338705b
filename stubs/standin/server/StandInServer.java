package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (which can't be had here): a small in-memory server on 127.0.0.1
 * that serves, on one port, the REST API the app's Retrofit interfaces call, the chat socket at
 * /ws/&lt;token&gt; and the media files under /api/v2/media/. It starts alone
 * ({@code -Dstandin.port=8080}, see README) or in-process through {@link #start(int)} / {@link #stop()}.
 * Requests are read here (JSON or form bodies, whatever the Content-Type says), checked for the
 * client version and the Bearer token, and handed to {@link Api}.
 */
public final class StandInServer {
    private static StandInServer current;
    private Http http;
    private final Store store;
    private final Chat chat;
    private final Api api;

    private StandInServer(int port) throws Exception {
        http = new Http(port);
        http.start(0, true); // no read timeout: chat sockets stay open
        try {
            store = new Store("http://127.0.0.1:" + http.getListeningPort());
        } catch (Exception e) {
            http.stop();
            throw e;
        }
        chat = new Chat(store);
        api = new Api(store, chat);
    }

    /** Starts a fresh server with the seed data only (stopping the one before); port 0 takes a free port. */
    public static synchronized StandInServer start(int port) throws Exception {
        stop();
        current = new StandInServer(port);
        return current;
    }

    public static synchronized void stop() {
        if (current != null) current.http.stop();
        current = null;
    }

    /**
     * An outage: the server stops answering and drops its open sockets, as one that can't be reached;
     * at its end it answers again on the same port, with its data as they were.
     */
    public static synchronized void outage(boolean down) throws IOException {
        if (down) {
            current.http.stop();
        } else {
            current.http = current.new Http(current.port());
            current.http.start(0, true);
        }
    }

    /** A path (e.g. "/api/v2/public/icd10") whose answers wait while it is set: a slow network for that call. */
    public static volatile String held;

    /** The base URL, e.g. http://127.0.0.1:8080, for the app's setting mydocpro.server. */
    public String url() {
        return store.base;
    }

    public int port() {
        return http.getListeningPort();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(Integer.getInteger("standin.port", 8080));
        System.out.println("MyDocPro stand-in server listening on " + server.url());
        System.out.println("Point the app at it with -Dmydocpro.server=" + server.url());
        Thread.currentThread().join();
    }

    /** A request as the routes read it: path segments, query, body fields, caller. */
    static final class Req {
        final String method;
        final String[] seg;
        final Map<String, List<String>> query;
        final JsonObject body;
        final List<String> p = new ArrayList<>();
        String token;
        int me;

        Req(String method, String path, Map<String, List<String>> query, JsonObject body) {
            this.method = method;
            String trimmed = path.replaceAll("^/+|/+$", "");
            this.seg = trimmed.isEmpty() ? new String[0] : trimmed.split("/");
            this.query = query;
            this.body = body;
        }

        /** Matches "api/v2/accounts/*&#47;patients"; each '*' segment is captured into p. */
        boolean is(String m, String pattern) {
            String[] parts = pattern.split("/");
            if (!method.equals(m) || parts.length != seg.length) return false;
            p.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) p.add(seg[i]);
                else if (!parts[i].equals(seg[i])) return false;
            }
            return true;
        }

        int id(int i) {
            try {
                return Integer.parseInt(p.get(i));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String f(String key) {
            return Store.s(body, key);
        }

        int n(String key, int fallback) {
            try {
                return f(key) == null ? fallback : (int) Double.parseDouble(f(key));
            } catch (NumberFormatException e) {
                return "true".equals(f(key)) ? 1 : fallback;
            }
        }

        List<String> list(String key) {
            List<String> list = new ArrayList<>();
            JsonElement e = body.get(key);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
            else if (e != null && !e.isJsonNull()) list.add(e.getAsString());
            return list;
        }
    }

    /** An answer: status and JSON, or raw bytes. */
    static final class Res {
        final int status;
        final String type;
        final byte[] bytes;

        Res(int status, JsonElement json) {
            this(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        Res(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final class Http extends NanoWSD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return chat.new Socket(handshake);
        }

        @Override
        protected Response serveHttp(IHTTPSession session) {
            return answer(session);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response response) {
            return false; // plain fixed-length answers for every client
        }
    }

    private NanoHTTPD.Response answer(NanoHTTPD.IHTTPSession session) {
        Res res;
        try {
            while (session.getUri().equals(held)) Thread.sleep(20);
            Req req = new Req(session.getMethod().name(), session.getUri(), session.getParameters(), body(session));
            Map<String, String> headers = session.getHeaders();
            String auth = headers.getOrDefault("authorization", "");
            req.token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (store) {
                res = serve(req, headers.get("x-mydoc-clientversion"));
            }
        } catch (Exception e) {
            res = Api.err(500, "Server error: " + e, null, null);
        }
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(res.status), res.type,
                new ByteArrayInputStream(res.bytes), res.bytes.length);
        response.addHeader("Cache-Control", "no-store");
        return response;
    }

    private Res serve(Req req, String clientVersion) {
        String path = String.join("/", req.seg);
        if (req.method.equals("GET") && path.startsWith("api/v2/media/")) return api.media(req);
        String minimum = System.getProperty("standin.minVersion", "4.0.0");
        if (clientVersion != null && compareVersions(clientVersion, minimum) < 0)
            return Api.err(400, "Please install the latest version of the app to continue.", "version",
                    new JsonPrimitive("Client version " + clientVersion + " is below " + minimum + "."));
        boolean open = req.is("POST", "oauth/access_token") || req.is("POST", "api/v2/passwords") || path.startsWith("api/v2/public/");
        Integer me = req.token == null ? null : store.tokens.get(req.token);
        if (me == null && !open) return Api.err(401, "Unauthenticated.");
        req.me = me == null ? -1 : me;
        return api.handle(req);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The body as JSON when it looks like JSON, else as a form (keys "x[]" become arrays under "x"). */
    private static JsonObject body(NanoHTTPD.IHTTPSession session) throws IOException {
        int length = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
        byte[] bytes = new byte[length];
        InputStream in = session.getInputStream();
        for (int read = 0; read < length; ) {
            int n = in.read(bytes, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
        JsonObject form = new JsonObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
                if (!form.has(key)) form.add(key, new JsonArray());
                form.getAsJsonArray(key).add(value);
            } else {
                form.addProperty(key, value);
            }
        }
        return form;
    }
}
