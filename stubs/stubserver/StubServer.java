// Stand-in for the app's backend (which cannot be reached here): a small HTTP server on a loopback port that
// answers the calls of WebServiceAPI from in-memory state seeded from stubs/stubserver-data.json. The app
// reaches it through the JVM's http.proxyHost/http.proxyPort, so requests arrive with absolute URIs such as
// http://dev.server.example/rest/cliente.Usuario/me;jsessionid=ABC; routing uses the path only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves every path through one handler: the constructor lets UsersApi, PhotosApi and PlacesApi
 * register their routes through on(). serve then strips ";jsessionid=" from the path and merges
 * the query and body form fields, with body fields winning on equal keys. It looks up the route,
 * falling back to the "/img/" route for image paths, and runs the handler while holding the
 * Store's lock. The reply's Java type picks the content type: a byte[] is sent as PNG, a String as
 * XML, and anything else as JSON. png() builds 64x64 solid-colour images and caches them by
 * colour.
 */
public final class StubServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean open;
        final Handler handler;

        Route(boolean open, Handler handler) {
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: path without session and trailing blanks, the session, its user and the form/query fields. */
    static final class Req {
        String method, path, session;
        Store.User user;
        final Map<String, String> params = new LinkedHashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        long l(String key) {
            try {
                return Long.parseLong(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String key, int fallback) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        Views views = new Views(store);
        UsersApi.register(this, store, views);
        PhotosApi.register(this, store, views);
        PlacesApi.register(this, store, views);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public static StubServer start(int port) throws IOException {
        String file = System.getProperty("stubserver.data", "stubs/stubserver-data.json");
        StubServer server;
        try {
            server = new StubServer(port, new Store(Files.readString(Paths.get(file), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("stub server data " + file + ": " + e.getMessage(), e);
        }
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + server.http.getAddress().getAddress().getHostAddress() + ":" + server.port());
    }

    /** Registers a path; open paths answer without a session (the app calls them before logging in or without ;jsessionid). */
    void on(String path, boolean open, Handler handler) {
        routes.put(path, new Route(open, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        Req r = new Req();
        try {
            r.method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            int cut = path.indexOf(";jsessionid=");
            if (cut >= 0) {
                String rest = path.substring(cut + ";jsessionid=".length());
                r.session = rest.contains(";") ? rest.substring(0, rest.indexOf(';')) : rest;
                r.session = r.session.trim();
                path = path.substring(0, cut);
            }
            r.path = path.replaceAll("\\s+$", "");
            parseForm(exchange.getRequestURI().getRawQuery(), r.params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), r.params);
            Route route = routes.get(r.path);
            if (route == null && (r.path.startsWith("/img/") || r.path.matches("(?i).*\\.(png|jpe?g|gif)"))) {
                route = routes.get("/img/");
            }
            synchronized (store) {
                r.user = store.userBySession(r.session);
                if (route == null) {
                    status = 404;
                    reply = erro("Endereco desconhecido: " + r.path);
                } else if (!route.open && r.user == null) {
                    reply = erro("Invalid JSESSIONID");
                } else {
                    reply = route.handler.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = erro("Erro no servidor: " + e);
        }
        if (System.getProperty("stubserver.log") != null) {
            System.err.println("stubserver: " + r.method + " " + r.path + " " + r.params + " -> " + status);
        }
        String type;
        byte[] body;
        if (reply instanceof byte[]) {
            type = "image/png";
            body = (byte[]) reply;
        } else if (reply instanceof String) {
            type = "text/xml";
            body = ((String) reply).getBytes(StandardCharsets.UTF_8);
        } else {
            // No charset on purpose: Volley then reads the body as ISO-8859-1 and the app's
            // Utils.getEncodedString turns it back into UTF-8, as with the real service.
            type = "application/json";
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- replies ----

    static JSONObject ok(Object item) {
        return o("tipo", "OK", "mensagem", JSONObject.NULL, "item", item);
    }

    static JSONObject ok() {
        return ok(new JSONArray());
    }

    static JSONObject okMsg(String mensagem) {
        return o("tipo", "OK", "mensagem", mensagem, "item", new JSONArray());
    }

    /** Error envelope; "message" too, because ProfileManager.getUsersbyFacebookId reads that key. */
    static JSONObject erro(String mensagem) {
        return o("tipo", "ERROR", "mensagem", mensagem, "message", mensagem, "item", new JSONArray());
    }

    /** Error without "item": B6/C11 callers treat a missing item array as "not found". */
    static JSONObject erroSemItem(String mensagem) {
        return o("tipo", "ERROR", "mensagem", mensagem, "message", mensagem);
    }

    /** JSON object from key/value pairs; null values are left out. */
    static JSONObject o(Object... kv) {
        return put(new JSONObject(), kv);
    }

    static JSONObject put(JSONObject target, Object... kv) {
        try {
            for (int k = 0; k < kv.length; k += 2) {
                if (kv[k + 1] != null) {
                    target.put((String) kv[k], kv[k + 1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return target;
    }

    static JSONArray a(Collection<?> values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    // ---- images: a small solid-colour PNG, the colour taken from the address ----

    private static final Map<Integer, byte[]> PNGS = new HashMap<>();

    static synchronized byte[] png(String seed) {
        int rgb = (seed.hashCode() & 0x7f7f7f) + 0x404040;
        return PNGS.computeIfAbsent(rgb, StubServer::solidPng);
    }

    private static byte[] solidPng(int rgb) {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
