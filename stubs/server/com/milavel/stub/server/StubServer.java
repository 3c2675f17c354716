// Stand-in for the app's back end: a small HTTP server on 127.0.0.1 that answers the app's ApiService calls.
package com.milavel.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's endpoints from the route table and seed data in data/ beside this source
 * (found from the working directory, the class location, or the system property
 * medicine.server.data). Everything the app sends is kept in memory for the life of the instance.
 * Start: {@code StubServer.start(0)} in-process, or {@code java com.milavel.stub.server.StubServer PORT}.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    /** The store and route interpreter; all access is synchronized on it. */
    final Backend backend;

    private StubServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    /** Starts a fresh instance (seed data only) on 127.0.0.1:port; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        Backend backend = new Backend(dataDir());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer s = new StubServer(http, pool, backend);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the client setting medicine.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (backend) {
            return backend.sms.get(phone);
        }
    }

    /** Registers an account directly (as the register endpoint would) and returns its user id. */
    public String addUser(String phone, String pwd) {
        synchronized (backend) {
            return Backend.str(backend.newUser(phone, pwd), "id");
        }
    }

    /** A copy of the stored rows of a table (users, cart, orders, addresses, follows, ...), for checks. */
    public List<JsonObject> rows(String table) {
        synchronized (backend) {
            List<JsonObject> out = new ArrayList<>();
            backend.t(table).forEach(e -> out.add(e.getAsJsonObject().deepCopy()));
            return out;
        }
    }

    /** Sets fields on the rows of a table whose field {@code key} is {@code value}, as the back office does (an account made a doctor, a consultation finished, an after-sale closed). */
    public void update(String table, String key, String value, Map<String, ?> fields) {
        synchronized (backend) {
            backend.t(table).forEach(e -> {
                JsonObject row = e.getAsJsonObject();
                if (row.has(key) && value.equals(Backend.str(row, key))) fields.forEach((k, v) -> row.add(k, GSON.toJsonTree(v)));
            });
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    static Path dataDir() {
        String prop = System.getProperty("medicine.server.data");
        if (prop != null) return Paths.get(prop);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory must do
        }
        for (Path p : starts) {
            for (; p != null; p = p.getParent()) {
                Path d = p.resolve("stubs/server/data");
                if (Files.isDirectory(d)) return d;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dmedicine.server.data");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Req r = Req.parse(ex);
            byte[] file;
            synchronized (backend) {
                file = backend.file(r.path);
            }
            if (file != null) {
                type = r.path.endsWith(".png") ? "image/png" : "application/octet-stream";
                body = file;
            } else {
                JsonObject out;
                synchronized (backend) {
                    out = backend.answer(r, baseUrl());
                }
                if (out == null) {
                    status = 404;
                    out = Backend.reply(404, "no such endpoint: " + r.path, null);
                }
                if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
                body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = GSON.toJson(Backend.reply(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One request: its path, its parameters (query, form or multipart), its token and its uploads. */
    static final class Req {
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String headerToken;
        String cookieToken;
        String setCookie;
        int num = -1;

        /** The parameter's value; a field sent more than once with the same value counts once. */
        String p(String k) {
            List<String> v = params.get(k);
            return v == null ? "" : String.join(",", new LinkedHashSet<>(v));
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        void put(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        /** A copy whose parameters are the given ones (used for sub-queries on a row). */
        Req with(Map<String, String> over) {
            Req q = new Req();
            q.path = path;
            q.headerToken = headerToken;
            q.cookieToken = cookieToken;
            over.forEach(q::put);
            return q;
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            String p = ex.getRequestURI().getRawPath();
            r.path = p.replaceAll("^/+|/+$", "");
            form(r, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(r, body, ct);
            else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
            for (String h : new String[]{"token", "Authorization", "accessToken"}) {
                String v = ex.getRequestHeaders().getFirst(h);
                if (v != null && r.headerToken == null) r.headerToken = v.replaceFirst("^Bearer\\s+", "").trim();
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) for (String c : cookies) for (String kv : c.split(";\\s*")) {
                if (kv.startsWith("token=")) r.cookieToken = kv.substring(6);
            }
            return r;
        }

        private static void form(Req r, String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                r.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** form-data parts; a part with a filename is kept as an upload and its value is its name. */
        private static void multipart(Req r, byte[] body, String ct) {
            String b = ct.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(b))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (name.equals(head)) continue;
                byte[] raw = val.getBytes(StandardCharsets.ISO_8859_1);
                if (head.matches("(?is).*\\bfilename=\".*")) {
                    String fn = head.replaceFirst("(?is).*\\bfilename=\"([^\"]*)\".*", "$1");
                    String key = fn.isEmpty() ? name : fn;
                    r.files.put(key, raw);
                    r.put(name, "\u0000" + key);
                } else {
                    r.put(name, new String(raw, StandardCharsets.UTF_8));
                }
            }
        }
    }
}
