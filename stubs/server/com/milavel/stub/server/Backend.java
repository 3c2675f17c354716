// Stand-in for the app's back end: its in-memory store, the data-driven route table interpreter and the account, message and order handlers.
package com.milavel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each route of data/routes.json (keyed by path in lower case, as the app's paths mix cases) is a spec:
 * <ul>
 * <li>{@code list|get|add|put|set|del|toggle: TABLE} with the options below; {@code fn: NAME} for
 * the handlers in {@link #fn}; {@code by: PARAM, cases: {VALUE: spec, "*": spec}} picks a spec by a
 * parameter ("" = absent); {@code all: [spec...]} runs several; a spec with none of these answers its
 * {@code ret}.</li>
 * <li>Rows: {@code key} and {@code where} map a parameter to a field ({@code "f"}: equal to one of
 * its comma-separated values, {@code "~f|g"}: contains it, {@code "@f"}: the field's list holds it);
 * a {@code key} parameter must be sent, an empty {@code where} parameter filters nothing;
 * {@code fix} gives fixed field values (rows read or changed must have them: {@code "hospital_id": "$user.member_id"} keeps the
 * caller's shop's); {@code mine} keeps the caller's rows (field uid).</li>
 * <li>Writes and {@code mine} need a valid token (else 10036); {@code auth} overrides this.
 * {@code add} stores the parameters ({@code take} limits them) with a new id, uid, add_time, the
 * {@code fix} values and {@code copy} (fields of a row of another table, or a list of such copies; dotted names nest), or, with
 * a {@code key} that matches, updates that row; {@code put} merges the parameters and {@code to};
 * {@code set} assigns {@code to} (a =PARAM value only when sent, "+N" adds N); {@code toggle} removes the caller's
 * matching row or adds one; {@code single: F} keeps F "1" on one of the caller's rows.</li>
 * <li>Output: {@code ret} ("row", or a template; writes answer {} by default); {@code mark}
 * (F = "1"/"0": the caller has a row in table:field[:f=v] naming this row's id, or its field G with
 * a trailing @G); {@code count} (rows of table:field naming this row); {@code sum} (the caller's
 * table:field total); {@code wrap} (the row goes under that name); {@code with} (F = a sub-spec run
 * with the row's fields as parameters); {@code after} (a spec run the same way, for a logged-in
 * caller); {@code join} (like {@code copy}, but read when the row is answered); {@code pass: [P...]} on a {@code with}
 * sub-spec hands it the request's parameters P; {@code info} (a spec whose answer goes beside data as "info"; {@code beside: {NAME: spec}} the same under NAME); {@code sort} ([-]field; next_slot: a doctor's next open offline slot), {@code order: PARAM} (the client's "field asc|desc"), {@code limit}; lists page by 20 on {@code page} and give their
 * total in num ({@code in: F} answers {count, F: list} instead).</li>
 * <li>Templates: $now (seconds), $sn (a new order number), $uid, $user.F (the caller's F), $row,
 * $F (the row's F), =P (parameter P); anything else is literal.</li>
 * </ul>
 */
final class Backend {
    static final int LAPSED = 10036, UNKNOWN_PHONE = 10046, THIRD_UNBOUND = 10047, NO_PASSWORD = 10048,
            BAD_INPUT = 10001, BAD_CODE = 10002, BAD_PASSWORD = 10003, NOT_FOUND = 10004, TAKEN = 10005;
    private static final List<String> OPS = Arrays.asList("list", "get", "add", "put", "set", "del", "toggle");

    final Map<String, JsonArray> tables = new HashMap<>();
    final JsonObject routes = new JsonObject();
    final Map<String, String> sms = new HashMap<>();
    /** token -> user id; one token per user, so a new login lapses the older one. */
    final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random rnd = new Random();
    /** An 8x8 placeholder picture. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwmnACK2IYWhIAtaBogZzOsUIAAAAASUVORK5CYII=");
    private int seq = 1000;
    /** The server's own address (http://127.0.0.1:PORT), which uploads are served under. */
    private String base = "";
    /** data/: its other files are served under /file/NAME. */
    private final Path dir;

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    Backend(Path dir) throws IOException {
        this.dir = dir;
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().equals("routes")) {
                    e.getValue().getAsJsonObject().entrySet().forEach(r -> routes.add(r.getKey().toLowerCase(Locale.ROOT), r.getValue()));
                } else if (e.getValue().isJsonArray()) {
                    t(e.getKey()).addAll(e.getValue().getAsJsonArray());
                }
            }
        }
    }

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    JsonArray t(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /** Uploaded files (/upload/...), files of data/ (/file/NAME) and a placeholder picture for any /img/... path, else null. */
    byte[] file(String path) {
        if (path.startsWith("upload/")) return uploads.get(path);
        if (path.startsWith("file/")) {
            try {
                return Files.readAllBytes(dir.resolve(path.substring(5)));
            } catch (IOException e) {
                return null;
            }
        }
        if (!path.startsWith("img/")) return null;
        return PNG.clone();
    }

    /** The answer to a request, or null when no route has its path. */
    JsonObject answer(StubServer.Req r, String base) {
        this.base = base;
        for (List<String> vs : r.params.values()) {
            for (int i = 0; i < vs.size(); i++) {
                String v = vs.get(i);
                if (v.startsWith("\u0000")) {
                    String path = "upload/" + (++seq) + "/" + v.substring(1).replaceAll("[^\\w.-]", "_");
                    uploads.put(path, r.files.get(v.substring(1)));
                    vs.set(i, base + "/" + path);
                }
            }
        }
        JsonElement spec = routes.get(r.path.toLowerCase(Locale.ROOT));
        if (spec == null) return null;
        try {
            JsonObject out = reply(200, "success", run(spec.getAsJsonObject(), r));
            if (spec.getAsJsonObject().has("info")) out.add("info", run(spec.getAsJsonObject().getAsJsonObject("info"), r));
            if (spec.getAsJsonObject().has("beside")) for (Map.Entry<String, JsonElement> e : spec.getAsJsonObject().getAsJsonObject("beside").entrySet()) {
                out.add(e.getKey(), run(e.getValue().getAsJsonObject(), r));
            }
            if (r.num >= 0) out.addProperty("num", r.num);
            return out;
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), null);
        }
    }

    // ---------------------------------------------------------------- the generic route interpreter

    JsonElement run(JsonObject s, StubServer.Req r) {
        if (s.has("by")) {
            JsonObject cases = s.getAsJsonObject("cases");
            String v = r.p(str(s, "by"));
            JsonElement sub = cases.has(v) ? cases.get(v) : cases.get("*");
            if (sub == null) throw new Fail(BAD_INPUT, "参数错误");
            return run(sub.getAsJsonObject(), r);
        }
        if (s.has("all")) {
            JsonElement last = null;
            for (JsonElement sub : s.getAsJsonArray("all")) last = run(sub.getAsJsonObject(), r);
            return last;
        }
        String op = OPS.stream().filter(s::has).findFirst().orElse(null);
        boolean auth = s.has("auth") ? s.get("auth").getAsBoolean()
                : s.has("mine") || op != null && !op.equals("list") && !op.equals("get");
        JsonObject u = auth ? need(r) : user(r);
        if (s.has("fn")) return fn(str(s, "fn"), s, r, u);
        if (op == null) return ret(s, null, r, u, new JsonObject());
        String tab = str(s, op);
        List<JsonObject> rows = op.equals("add") && !s.has("key") ? new ArrayList<>() : select(s, r, u, tab);
        boolean created = op.equals("add") && rows.isEmpty();
        if (created) rows.add(insert(s, r, u, tab));
        JsonElement res = act(op, s, r, u, tab, rows, rows.isEmpty() ? null : rows.get(0), created);
        if (s.has("after") && u != null) {
            for (JsonObject x : rows) {
                Map<String, String> ps = new HashMap<>();
                r.params.keySet().forEach(k -> ps.put(k, r.p(k)));
                ps.putAll(fields(x));
                run(s.getAsJsonObject("after"), r.with(ps));
            }
        }
        return res;
    }

    private JsonElement act(String op, JsonObject s, StubServer.Req r, JsonObject u, String tab, List<JsonObject> rows, JsonObject row, boolean created) {
        switch (op) {
            case "list":
                if (s.has("sort")) {
                    String f = str(s, "sort").replace("-", "");
                    rows.sort((a, b) -> Double.compare(f.equals("next_slot") ? nextSlot(a) : num(a, f), f.equals("next_slot") ? nextSlot(b) : num(b, f)));
                    if (str(s, "sort").startsWith("-")) java.util.Collections.reverse(rows);
                }
                if (s.has("order") && !r.p(str(s, "order")).trim().isEmpty()) { // the client's "field asc|desc"
                    String[] o = r.p(str(s, "order")).trim().split("\\s+");
                    rows.sort((a, b) -> Double.compare(parse(str(a, o[0]).replace("%", "")), parse(str(b, o[0]).replace("%", ""))));
                    if (o.length > 1 && o[1].equalsIgnoreCase("desc")) java.util.Collections.reverse(rows);
                }
                if (s.has("limit")) rows = rows.subList(0, Math.min(rows.size(), s.get("limit").getAsInt()));
                r.num = rows.size();
                if (r.has("page")) {
                    int page = Math.max(1, (int) parse(r.p("page")));
                    rows = rows.subList(Math.min(rows.size(), (page - 1) * 20), Math.min(rows.size(), page * 20));
                }
                JsonArray out = new JsonArray();
                for (JsonObject x : rows) out.add(decorate(s, x, r, u));
                if (!s.has("in")) return out;
                JsonObject box = new JsonObject();
                box.addProperty("count", r.num);
                box.add(str(s, "in"), out);
                return box;
            case "get":
                if (row == null) throw new Fail(NOT_FOUND, "数据不存在");
                return ret(s, row, r, u, decorate(s, row, r, u));
            case "add": // with a key: updates the matching rows if any (at most one row per key)
                if (!created) for (JsonObject x : rows) {
                    merge(x, s, r);
                    if (s.has("fix")) assign(x, s.getAsJsonObject("fix"), x, r, u);
                }
                single(s, row, u, tab);
                return ret(s, row, r, u, new JsonObject());
            case "toggle":
                if (rows.isEmpty()) insert(s, r, u, tab);
                else drop(t(tab), rows::contains);
                return ret(s, null, r, u, new JsonObject());
            case "del":
                drop(t(tab), rows::contains);
                return ret(s, null, r, u, new JsonObject());
            default: // put, set
                if (rows.isEmpty() && op.equals("put")) throw new Fail(NOT_FOUND, "数据不存在");
                for (JsonObject x : rows) {
                    if (op.equals("put")) merge(x, s, r);
                    if (s.has("to")) assign(x, s.getAsJsonObject("to"), x, r, u);
                    single(s, x, u, tab);
                }
                return ret(s, row, r, u, new JsonObject());
        }
    }

    /** single: FIELD keeps that field "1" on one row of the caller's (a default address), the others "2" (the app's code of not default). */
    private void single(JsonObject s, JsonObject row, JsonObject u, String tab) {
        String f = str(s, "single");
        if (f.isEmpty() || !str(row, f).equals("1")) return;
        mine(tab, u).filter(x -> x != row).forEach(x -> x.addProperty(f, "2"));
    }

    private List<JsonObject> select(JsonObject s, StubServer.Req r, JsonObject u, String tab) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : t(tab)) {
            JsonObject x = e.getAsJsonObject();
            if (s.has("mine") && (u == null || !str(x, "uid").equals(str(u, "id")))) continue;
            if (!matches(x, s.getAsJsonObject("key"), r, true)) continue;
            if (!matches(x, s.getAsJsonObject("where"), r, false)) continue;
            boolean ok = true;
            if (s.has("fix")) for (Map.Entry<String, JsonElement> f : s.getAsJsonObject("fix").entrySet()) {
                ok &= str(x, f.getKey()).equals(text(tv(f.getValue(), x, r, u)));
            }
            if (ok) out.add(x);
        }
        return out;
    }

    private boolean matches(JsonObject x, JsonObject m, StubServer.Req r, boolean required) {
        if (m == null) return true;
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            String v = r.p(e.getKey()), f = e.getValue().getAsString();
            if (v.isEmpty()) {
                if (required) return false;
                continue;
            }
            if (f.startsWith("~")) {
                String low = v.toLowerCase(Locale.ROOT);
                if (Arrays.stream(f.substring(1).split("\\|")).noneMatch(g -> str(x, g).toLowerCase(Locale.ROOT).contains(low))) return false;
            } else if (f.startsWith("@")) {
                if (!Arrays.asList(str(x, f.substring(1)).split("[,|\\s]+")).contains(v)) return false;
            } else if (!Arrays.asList(v.split("[,|\\s\\[\\]]+")).contains(str(x, f))) {
                return false;
            }
        }
        return true;
    }

    private Map<String, String> take(JsonObject s, StubServer.Req r) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        List<String> only = new ArrayList<>();
        if (s.has("take")) s.getAsJsonArray("take").forEach(e -> only.add(e.getAsString()));
        for (String k : r.params.keySet()) {
            if (!k.equals("token") && (!s.has("take") || only.contains(k))) m.put(k, r.p(k));
        }
        return m;
    }

    private JsonObject insert(JsonObject s, StubServer.Req r, JsonObject u, String tab) {
        JsonObject row = new JsonObject();
        take(s, r).forEach(row::addProperty);
        row.addProperty("id", next());
        if (u != null) row.addProperty("uid", str(u, "id"));
        row.addProperty("add_time", now());
        if (s.has("copy")) {
            JsonElement cs = s.get("copy");
            Iterable<JsonElement> copies = cs.isJsonArray() ? cs.getAsJsonArray() : List.of(cs);
            for (JsonElement ce : copies) {
                JsonObject c = ce.getAsJsonObject();
                List<JsonObject> src = select(c, r, u, str(c, "from"));
                if (src.isEmpty()) throw new Fail(NOT_FOUND, "数据不存在");
                for (Map.Entry<String, JsonElement> f : c.getAsJsonObject("fields").entrySet()) {
                    String from = f.getValue().getAsString();
                    put(row, f.getKey(), from.equals("*") ? src.get(0).deepCopy() : src.get(0).get(from));
                }
            }
        }
        if (s.has("fix")) assign(row, s.getAsJsonObject("fix"), row, r, u);
        t(tab).add(row);
        return row;
    }

    private JsonElement decorate(JsonObject s, JsonObject row, StubServer.Req r, JsonObject u) {
        JsonObject o = row.deepCopy();
        o.remove("pwd");
        String id = str(row, "id");
        if (s.has("mark")) for (Map.Entry<String, JsonElement> m : s.getAsJsonObject("mark").entrySet()) {
            String[] at = m.getValue().getAsString().split("@"), p = at[0].split(":");
            String ref = at.length > 1 ? str(row, at[1]) : id;
            boolean has = u != null && rows(p[0]).anyMatch(x ->
                    str(x, "uid").equals(str(u, "id")) && str(x, p[1]).equals(ref)
                            && (p.length < 3 || str(x, p[2].split("=")[0]).equals(p[2].split("=")[1])));
            o.addProperty(m.getKey(), has ? "1" : "0");
        }
        if (s.has("count")) for (Map.Entry<String, JsonElement> m : s.getAsJsonObject("count").entrySet()) {
            String[] p = m.getValue().getAsString().split(":");
            o.addProperty(m.getKey(), rows(p[0]).filter(x -> str(x, p[1]).equals(id)).count());
        }
        if (s.has("sum")) for (Map.Entry<String, JsonElement> m : s.getAsJsonObject("sum").entrySet()) {
            String[] p = m.getValue().getAsString().split(":");
            o.addProperty(m.getKey(), u == null ? 0 : (int) mine(p[0], u).mapToDouble(x -> num(x, p[1])).sum());
        }
        if (s.has("join")) for (JsonElement je : s.getAsJsonArray("join")) { // fields of another table's row, read now (as copy does when a row is added)
            JsonObject c = je.getAsJsonObject();
            List<JsonObject> src = select(c, r.with(fields(row)), u, str(c, "from"));
            if (!src.isEmpty()) for (Map.Entry<String, JsonElement> f : c.getAsJsonObject("fields").entrySet()) put(o, f.getKey(), src.get(0).get(f.getValue().getAsString()));
        }
        if (s.has("wrap")) {
            JsonObject w = new JsonObject();
            w.add(str(s, "wrap"), o);
            o = w;
        }
        if (s.has("with")) for (Map.Entry<String, JsonElement> w : s.getAsJsonObject("with").entrySet()) {
            JsonElement v;
            Map<String, String> ps = fields(row);
            if (w.getValue().getAsJsonObject().has("pass")) w.getValue().getAsJsonObject().getAsJsonArray("pass").forEach(k -> ps.put(k.getAsString(), r.p(k.getAsString())));
            try {
                v = run(w.getValue().getAsJsonObject(), r.with(ps));
            } catch (Fail f) {
                v = JsonNull.INSTANCE;
            }
            put(o, w.getKey(), v);
        }
        return o;
    }

    private JsonElement ret(JsonObject s, JsonObject row, StubServer.Req r, JsonObject u, JsonElement dflt) {
        if (!s.has("ret")) return dflt;
        JsonElement t = s.get("ret");
        if (t.isJsonPrimitive() && t.getAsString().equals("row")) return row == null ? dflt : decorate(s, row, r, u);
        return tv(t, row, r, u);
    }

    /** A template value: see the class comment. */
    private JsonElement tv(JsonElement t, JsonObject row, StubServer.Req r, JsonObject u) {
        if (t.isJsonObject()) {
            JsonObject o = new JsonObject();
            t.getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), tv(e.getValue(), row, r, u)));
            return o;
        }
        if (!t.isJsonPrimitive() || !t.getAsJsonPrimitive().isString()) return t.deepCopy();
        String v = t.getAsString();
        if (v.equals("$now")) return new JsonPrimitive(now());
        if (v.equals("$sn")) return new JsonPrimitive(sn());
        if (v.equals("$uid")) return new JsonPrimitive(u == null ? "" : str(u, "id"));
        if (v.startsWith("$user.")) return new JsonPrimitive(str(u, v.substring(6)));
        if (v.equals("$row")) return row == null ? JsonNull.INSTANCE : row.deepCopy();
        if (v.startsWith("$") && row != null) return row.has(v.substring(1)) ? row.get(v.substring(1)).deepCopy() : new JsonPrimitive("");
        if (v.startsWith("=")) return new JsonPrimitive(r.p(v.substring(1)));
        return t;
    }

    private void assign(JsonObject target, JsonObject values, JsonObject row, StubServer.Req r, JsonObject u) {
        for (Map.Entry<String, JsonElement> e : values.entrySet()) { // =PARAM only when the app sent PARAM
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            if (v.matches("\\+\\d+")) { // +N adds N to the field's number
                target.addProperty(e.getKey(), (long) num(target, e.getKey()) + Long.parseLong(v.substring(1)));
                continue;
            }
            if (!v.startsWith("=") || r.has(v.substring(1))) put(target, e.getKey(), tv(e.getValue(), row, r, u));
        }
    }

    /** Sets a field; a dotted name (swList.title) sets it inside a nested object. */
    private static void put(JsonObject o, String path, JsonElement v) {
        int i = path.indexOf('.');
        if (i < 0) {
            o.add(path, v == null ? JsonNull.INSTANCE : v);
            return;
        }
        String head = path.substring(0, i);
        if (!o.has(head) || !o.get(head).isJsonObject()) o.add(head, new JsonObject());
        put(o.getAsJsonObject(head), path.substring(i + 1), v);
    }

    private static Map<String, String> fields(JsonObject row) {
        Map<String, String> m = new HashMap<>();
        row.entrySet().forEach(e -> {
            if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        });
        return m;
    }

    // ---------------------------------------------------------------- accounts and tokens

    JsonObject user(StubServer.Req r) {
        String tok = r.headerToken != null && !r.headerToken.isEmpty() ? r.headerToken
                : !r.p("token").isEmpty() ? r.p("token") : r.headerToken == null ? r.cookieToken : null;
        String id = tok == null ? null : tokens.get(tok);
        return id == null ? null : find("users", "id", id);
    }

    JsonObject need(StubServer.Req r) {
        JsonObject u = user(r);
        if (u == null) throw new Fail(LAPSED, "登录已失效，请重新登录");
        return u;
    }

    JsonObject find(String tab, String field, String v) {
        for (JsonElement e : t(tab)) if (str(e.getAsJsonObject(), field).equals(v)) return e.getAsJsonObject();
        return null;
    }

    JsonObject newUser(String phone, String pwd) {
        if (find("users", "phone", phone) != null) throw new Fail(TAKEN, "该手机号已注册");
        JsonObject u = new JsonObject();
        String id = next();
        u.addProperty("id", id);
        u.addProperty("phone", phone);
        u.addProperty("pwd", pwd);
        u.addProperty("nickname", "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone));
        u.addProperty("sex", "");
        u.addProperty("preference", "");
        u.addProperty("birthday", 0);
        u.addProperty("pic", "");
        u.addProperty("no_money", "0.00");
        u.addProperty("use_money", "0.00");
        u.addProperty("code", "M" + id);
        u.addProperty("hx_username", "u" + id);
        u.addProperty("hx_password", Integer.toHexString(rnd.nextInt()));
        // as the real back end registers each account with the IM service: here the in-memory IM stand-in (stubs/hyphenate)
        com.hyphenate.chat.EMClient.getInstance().createAccount(Backend.str(u, "hx_username"), Backend.str(u, "hx_password"));
        u.addProperty("member_type", 1);
        u.addProperty("member_id", 0);
        u.addProperty("sign_status", 0);
        u.addProperty("card_type", 0);
        u.addProperty("add_time", now());
        t("users").add(u);
        for (JsonElement m : t("inbox")) { // every account starts with the welcome messages
            JsonObject x = m.getAsJsonObject().deepCopy();
            x.addProperty("id", next());
            x.addProperty("uid", id);
            x.addProperty("add_time", now());
            x.addProperty("status", "0"); // unread; message_state is the kind the app routes a tap by
            t("messages").add(x);
        }
        return u;
    }

    /** Issues a new token (lapsing the user's older one), also as the cookie "token". */
    private JsonObject login(JsonObject u, StubServer.Req r) {
        String id = str(u, "id");
        tokens.values().removeIf(id::equals);
        String tok = UUID.randomUUID().toString().replace("-", "");
        tokens.put(tok, id);
        u.addProperty("token", tok);
        r.setCookie = "token=" + tok + "; Path=/";
        return userOut(u);
    }

    /** Merges the sent parameters into a stored row, leaving its id and owner. */
    private void merge(JsonObject x, JsonObject s, StubServer.Req r) {
        take(s, r).forEach((k, v) -> {
            if (!k.equals("id") && !k.equals("uid")) x.addProperty(k, v);
        });
    }

    private void profile(JsonObject x, JsonObject s, StubServer.Req r) {
        take(s, r).forEach((k, v) -> {
            if (!Arrays.asList("id", "uid", "phone", "pwd", "unionId", "token").contains(k)) x.addProperty(k, k.equals("preference") ? labelNames(v, "gather") : v);
        });
    }

    /** The questionnaire saved on this device before a login goes to the account it logs into. */
    private void adopt(JsonObject u, String deviceCode) {
        if (deviceCode.isEmpty()) return;
        u.addProperty("deviceCode", deviceCode);
        JsonObject d = find("devices", "deviceCode", deviceCode);
        if (d != null) for (String f : new String[]{"sex", "birthday", "height", "weight", "preference"}) {
            if (str(u, f).isEmpty() || str(u, f).equals("0")) if (!str(d, f).isEmpty()) u.add(f, d.get(f));
        }
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("pwd");
        o.remove("unionId");
        // a shop's or institution's account (member_type 3, 4) counts its shop's (member_id): orders of its goods, its goods
        // (type 1; projects are type 2) and the money of its paid orders; another account its own orders, cart lines and paid orders
        boolean shop = Arrays.asList("3", "4").contains(str(u, "member_type"));
        String m = str(u, "member_id");
        List<JsonObject> orders = (shop ? rows("orders").filter(x -> str(x, "member_id").equals(m)) : mine("orders", u)).collect(Collectors.toList());
        o.addProperty("orderNums", orders.size());
        o.addProperty("shopNums", shop ? rows("goods").filter(g -> str(g, "hospital_id").equals(m) && str(g, "type").equals("1")).count() : mine("cart", u).count());
        o.addProperty("orderMoney", String.format(Locale.ROOT, "%.2f", orders.stream().filter(x -> num(x, "payTime") > 0).mapToDouble(x -> num(x, "total")).sum()));
        return o;
    }

    private void checkCode(StubServer.Req r, String phone) {
        String code = r.p("code").trim();
        if (code.isEmpty() || !code.equals(sms.get(phone))) throw new Fail(BAD_CODE, "验证码错误");
    }

    private String phone(StubServer.Req r) {
        String p = r.p("phone").trim();
        if (p.isEmpty()) throw new Fail(BAD_INPUT, "请输入手机号");
        return p;
    }

    // ---------------------------------------------------------------- named handlers

    private JsonElement fn(String name, JsonObject s, StubServer.Req r, JsonObject u) {
        JsonObject x;
        String phone;
        switch (name) {
            case "sms": // sendSMS(phone, smsType)
                phone = phone(r);
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(phone, code);
                System.out.println("[stub server] SMS code for " + phone + ": " + code);
                x = new JsonObject();
                x.addProperty("phone", phone);
                x.addProperty("smsType", r.p("smsType"));
                return x;
            case "login": // phone + pwd
                x = find("users", "phone", phone(r));
                if (x == null) throw new Fail(NOT_FOUND, "该手机号未注册");
                if (!str(x, "pwd").equals(r.p("pwd"))) throw new Fail(BAD_PASSWORD, "密码错误");
                return login(x, r);
            case "smsVerify": // phone + code; an unknown phone answers 10046 and the app then calls smsLogin
                phone = phone(r);
                checkCode(r, phone);
                x = find("users", "phone", phone);
                if (x == null) throw new Fail(UNKNOWN_PHONE, "该手机号未注册");
                return login(x, r);
            case "smsLogin": // phone + code + pwd: registers an unknown phone, else sets its password
            case "register":
                phone = phone(r);
                checkCode(r, phone);
                x = find("users", "phone", phone);
                if (x != null && name.equals("register")) throw new Fail(TAKEN, "该手机号已注册");
                if (x == null) x = newUser(phone, r.p("pwd"));
                else x.addProperty("pwd", r.p("pwd"));
                adopt(x, r.p("deviceCode"));
                return login(x, r);
            case "forget": // phone + code + pwd
                phone = phone(r);
                checkCode(r, phone);
                x = find("users", "phone", phone);
                if (x == null) throw new Fail(NOT_FOUND, "该手机号未注册");
                x.addProperty("pwd", r.p("pwd"));
                return new JsonObject();
            case "changePwd": // code + newPwd, for the logged-in user
                checkCode(r, str(u, "phone"));
                u.addProperty("pwd", r.p("newPwd"));
                return new JsonObject();
            case "offUser": // deletes the caller's account
                drop(t("users"), u::equals);
                tokens.values().removeIf(str(u, "id")::equals);
                for (JsonArray a : tables.values()) drop(a, e -> e.isJsonObject() && str(e.getAsJsonObject(), "uid").equals(str(u, "id")));
                return new JsonObject();
            case "thirdLogin": // unionId of a third-party account
                x = r.p("unionId").isEmpty() ? null : find("users", "unionId", r.p("unionId"));
                if (x == null) throw new Fail(THIRD_UNBOUND, "该账号未绑定手机号");
                return login(x, r);
            case "thirdMerge": // phone + code + unionId: binds a registered phone, else asks for a password
                phone = phone(r);
                checkCode(r, phone);
                x = find("users", "phone", phone);
                if (x == null) throw new Fail(NO_PASSWORD, "密码未设置");
                x.addProperty("unionId", r.p("unionId"));
                return login(x, r);
            case "thirdSet": // phone + code + pwd + unionId + nickName + headImgUrl
                phone = phone(r);
                checkCode(r, phone);
                x = find("users", "phone", phone);
                if (x == null) x = newUser(phone, r.p("pwd"));
                else x.addProperty("pwd", r.p("pwd"));
                x.addProperty("unionId", r.p("unionId"));
                if (!r.p("nickName").isEmpty()) x.addProperty("nickname", r.p("nickName"));
                if (!r.p("headImgUrl").isEmpty()) x.addProperty("pic", r.p("headImgUrl"));
                adopt(x, r.p("deviceCode"));
                return login(x, r);
            case "me":
                return userOut(u);
            case "updateMe": // any profile fields
                profile(u, s, r);
                return userOut(u);
            case "gather": // the questionnaire: kept on the user, or on the device before a login
                x = u;
                if (x == null) {
                    x = find("devices", "deviceCode", r.p("deviceCode"));
                    if (x == null) t("devices").add(x = new JsonObject());
                }
                profile(x, s, r);
                return new JsonObject();
            case "push": // status -> SetPushBean
                u.addProperty("push", (int) parse(r.p("status")));
                x = new JsonObject();
                x.addProperty("status", (int) parse(r.p("status")));
                return x;
            case "msgs": // one SystemMsg per message type, num = its unread count
                JsonArray out = new JsonArray();
                for (String type : new String[]{"1", "2", "3", "4", "5"}) {
                    List<JsonObject> ms = mine("messages", u).filter(m -> str(m, "message_type").equals(type))
                            .collect(Collectors.toList());
                    JsonObject last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
                    x = new JsonObject();
                    x.addProperty("message_type", type);
                    for (String f : new String[]{"source", "title", "content", "ext", "id"}) x.addProperty(f, last == null ? "" : str(last, f));
                    x.addProperty("add_time", last == null ? 0 : (long) num(last, "add_time"));
                    x.addProperty("num", ms.stream().filter(m -> !str(m, "status").equals("1")).count());
                    out.add(x);
                }
                return out;
            case "addCart": // goodsId + num: adds to the caller's line of that goods; answers the cart's total count
                JsonObject g = find("goods", "id", r.p("goodsId"));
                if (g == null || !str(g, "release_status").equals("1")) throw new Fail(NOT_FOUND, "商品不存在");
                int n = Math.max(1, (int) parse(r.p("num")));
                x = mine("cart", u).filter(c -> str(c, "goods_id").equals(str(g, "id"))).findFirst().orElse(null);
                if (x == null) {
                    x = new JsonObject();
                    x.addProperty("id", next());
                    x.addProperty("uid", str(u, "id"));
                    x.addProperty("goods_id", str(g, "id"));
                    for (String f : new String[]{"name", "pic", "stocks", "attribute_value"}) x.add(f, g.get(f));
                    x.addProperty("price", num(g, "price"));
                    x.addProperty("type", "1");
                    x.addProperty("num", 0);
                    t("cart").add(x);
                }
                x.addProperty("num", (int) num(x, "num") + n);
                x = new JsonObject();
                x.addProperty("num", (int) mine("cart", u).mapToDouble(c -> num(c, "num")).sum());
                return x;
            case "confirm": // sureOrder: what an order of these lines would be
            case "submit": // subOrder: makes the order (status 1, to pay) and takes the lines off the cart
                return order(name.equals("submit"), r, u);
            case "aliPay": // aliOrderPay, weChatOrderPay, continuePay (beauty), balancePayment: an unpaid order of the caller's, at its amount
            case "wxPay":
            case "beautyPay":
            case "balancePay":
                return pay(name, r, u);
            case "cash": // cashInfo: the account's stored money
            case "withdraw": // cashWithdrawal: pays out of the account's balance
                return cash(name.equals("withdraw"), r, u);
            case "rated": // after goodsEvaluate: the order's lines are reviewed
                lines(r.p("orderSn"), null, u, "is_comment", "1");
                return new JsonObject();
            case "afterSale": // after applyService: the line is under after-sale; a return refunds the line's price for the number sent back
                return afterSale(r, u);
            case "queue": // addQueue: the order joins its doctor's queue
                return queue(r, u);
            case "addGoods": // shop_addGoods, product_goodsAdd: a shop's goods item or project, one goods row a spec
                return addGoods(s, r, u);
            case "bill": // shop_bill: the calling shop's paid orders of a month
                return bill(r, u);
            default:
                return more(name, s, r, u);
        }
    }

    /** type 1: typeId names cart lines; type 3/4: a prescription or report of the caller, its goods; otherwise goods ids, with num. */
    private JsonElement order(boolean submit, StubServer.Req r, JsonObject u) {
        List<String> ids = Arrays.asList(r.p("typeId").split("[,|\\s\\[\\]]+"));
        JsonArray named = named(r, u);
        boolean cart = r.p("type").equals("1") || named != null;
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : named != null ? named : cart ? t("cart") : t("goods")) {
            JsonObject c = e.getAsJsonObject();
            if (!ids.contains(str(c, "id")) || cart && !str(c, "uid").equals(str(u, "id"))) continue;
            JsonObject goods = find("goods", "id", str(c, cart ? "goods_id" : "id"));
            if (goods != null && !str(goods, "release_status").equals("1")) throw new Fail(NOT_FOUND, "商品已下架");
            JsonObject l = new JsonObject();
            l.addProperty("goods_id", cart ? str(c, "goods_id") : str(c, "id"));
            for (String f : new String[]{"name", "pic", "stocks", "attribute_value"}) l.addProperty(f, str(c, f));
            l.addProperty("price", num(c, "price"));
            l.addProperty("num", cart ? (int) num(c, "num") : Math.max(1, (int) parse(r.p("num"))));
            l.addProperty("is_recipe", "0");
            l.addProperty("postage_id", "1");
            lines.add(l);
        }
        if (lines.isEmpty()) throw new Fail(NOT_FOUND, "商品不存在");
        JsonObject addr = null;
        for (JsonElement e : t("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "uid").equals(str(u, "id"))) continue;
            if (r.p("addressId").isEmpty() ? addr == null || str(a, "is_default").equals("1") : str(a, "id").equals(r.p("addressId"))) addr = a;
        }
        double price = lines.stream().mapToDouble(l -> num(l, "price") * num(l, "num")).sum();
        String money = String.format(Locale.ROOT, "%.2f", price);
        JsonObject o = new JsonObject();
        if (!submit) {
            if (addr != null) o.add("addressInfo", addr.deepCopy());
            JsonArray gi = new JsonArray();
            lines.forEach(gi::add);
            o.add("goodsInfo", gi);
            JsonObject post = new JsonObject();
            post.addProperty("name", "快递");
            post.addProperty("intro", "包邮");
            o.add("postageInfo", post);
            o.addProperty("orderPrice", price);
            o.addProperty("postagePrice", 0);
            o.addProperty("total", price);
            o.addProperty("agents_num", "0");
            o.addProperty("id", r.p("typeId"));
            o.addProperty("type", r.p("type"));
            return o;
        }
        if (addr == null) throw new Fail(BAD_INPUT, "请选择收货地址");
        String sn = sn();
        long now = now();
        JsonArray gi = new JsonArray();
        int count = 0;
        for (JsonObject l : lines) {
            JsonObject g = new JsonObject();
            g.add("goods_id", l.get("goods_id"));
            g.add("goods_name", l.get("name"));
            g.add("goods_pic", l.get("pic"));
            g.add("goods_attribute_value", l.get("attribute_value"));
            g.addProperty("price", String.format(Locale.ROOT, "%.2f", num(l, "price")));
            g.addProperty("num", String.valueOf((int) num(l, "num")));
            g.addProperty("after_sale", "0");
            g.addProperty("is_comment", "2"); // the app's code of a line not yet reviewed
            g.addProperty("after_sale_number", "");
            g.addProperty("oid", next());
            gi.add(g);
            JsonObject flat = g.deepCopy(); // the order's lines, for after-sales and comments
            flat.addProperty("id", str(g, "oid"));
            flat.addProperty("uid", str(u, "id"));
            flat.addProperty("order_sn", sn);
            flat.addProperty("money", String.format(Locale.ROOT, "%.2f", num(l, "price") * num(l, "num")));
            t("order_goods").add(flat);
            count += (int) num(l, "num");
            JsonObject sold = find("goods", "id", str(l, "goods_id"));
            if (sold != null) sold.addProperty("sales_volume", String.valueOf((long) num(sold, "sales_volume") + (long) num(l, "num")));
        }
        JsonObject first = gi.get(0).getAsJsonObject();
        JsonObject exp = new JsonObject();
        for (String f : new String[]{"company", "code", "exp_context", "time"}) exp.addProperty(f, "");
        String[][] fields = {{"id", next()}, {"uid", str(u, "id")}, {"order_sn", sn}, {"orderSn", sn}, {"status", "1"},
                {"goods_pic", str(first, "goods_pic")}, {"goods_name", str(first, "goods_name")}, {"goods_attribute_value", str(first, "goods_attribute_value")}, {"num", String.valueOf(count)},
                {"total", money}, {"orderPrice", money}, {"couponPrice", "0.00"}, {"postagePrice", "0.00"},
                {"company", ""}, {"code", ""}, {"exp_context", ""}, {"business_type", "1"}, {"is_comment", "0"},
                {"isRecipeContact", "0"}, {"isReportContact", "0"}, {"did", ""}, {"refund", "0"}, {"agents_num", "0"},
                {"distribution", "1"}, {"type", "0"}, {"remark", r.p("remark")}, {"payClass", ""}, {"refundClass", ""},
                {"shareId", r.p("shareId")}, {"member_id", str(find("goods", "id", str(first, "goods_id")), "hospital_id")}}; // the shop of its goods
        for (String[] f : fields) o.addProperty(f[0], f[1]);
        for (String f : new String[]{"add_time", "addTime", "time"}) o.addProperty(f, now);
        for (String f : new String[]{"payTime", "deliveryTime", "getTime", "refundTime"}) o.addProperty(f, 0);
        o.add("addressInfo", addr.deepCopy());
        o.add("goodsInfo", gi);
        o.add("expressInfo", exp);
        t("orders").add(o);
        if (cart && named == null) drop(t("cart"), e -> str(e.getAsJsonObject(), "uid").equals(str(u, "id")) && ids.contains(str(e.getAsJsonObject(), "id")));
        if (named != null) { // the prescription (its goods rows too) or report is ordered: status 3, with its order's number
            String[][] of = r.p("type").equals("3") ? new String[][]{{"recipes", "id"}, {"recipe_goods", "recipe_id"}} : new String[][]{{"reports", "id"}};
            for (String[] t : of) mine(t[0], u).filter(x -> str(x, t[1]).equals(r.p("typeId"))).forEach(x -> {
                x.addProperty("status", "3");
                x.addProperty("order_sn", sn);
            });
        }
        JsonObject res = new JsonObject();
        res.addProperty("orderSn", sn);
        res.addProperty("money", money);
        res.addProperty("businessType", "1");
        res.addProperty("addTime", now);
        return res;
    }

    /** The orders the payment calls find by number: table, number, amount, unpaid and paid status, pay time and pay class fields. */
    private static final String[][] PAYABLE = {{"orders", "order_sn", "total", "1", "2", "payTime", "payClass"},
            {"applies", "order_code", "money", "1", "2", "pay_time", "pay_type"}, {"video_orders", "order_code", "price", "1", "2", "pay_time", "pay_class"},
            {"power_orders", "order_sn", "money", "1", "2", "pay_time", "pay_type"}, {"beauty_orders", "order_num", "pay_amount", "0", "1", "pay_time", "pay_type"}};

    /** Payment data of the caller's unpaid order (an unknown or paid one is refused); balancePay pays it from the account's use_money. */
    private JsonElement pay(String name, StubServer.Req r, JsonObject u) {
        String sn = r.p(name.equals("balancePay") || name.equals("beautyPay") ? "order_num" : "orderSn");
        JsonObject o = null;
        String[] t = null;
        for (String[] p : PAYABLE) {
            o = mine(p[0], u).filter(x -> !sn.isEmpty() && str(x, p[1]).equals(sn)).findFirst().orElse(null);
            if (o != null) {
                t = p;
                break;
            }
        }
        if (o == null) throw new Fail(NOT_FOUND, "订单不存在");
        if (!str(o, "status").equals(t[3])) throw new Fail(BAD_INPUT, "订单已支付");
        double money = num(o, t[2]);
        String amount = String.format(Locale.ROOT, "%.2f", money);
        if (name.equals("balancePay")) {
            double left = num(u, "use_money") - money;
            if (left < -0.001) throw new Fail(BAD_INPUT, "余额不足");
            u.addProperty("use_money", String.format(Locale.ROOT, "%.2f", left));
            o.addProperty("status", t[4]);
            o.addProperty(t[5], now());
            o.addProperty(t[6], "余额");
            return new JsonObject();
        }
        String ali = "out_trade_no=" + sn + "&total_amount=" + amount + "&subject=" + t[0];
        if (name.equals("aliPay")) return new JsonPrimitive(ali);
        JsonObject wx = new JsonObject();
        for (String f : new String[]{"appid", "partnerid", "sign"}) wx.addProperty(f, "");
        wx.addProperty("prepayid", sn);
        wx.addProperty(name.equals("wxPay") ? "noncestr" : "nonce_str", sn());
        wx.addProperty("timestamp", String.valueOf(now()));
        if (name.equals("wxPay")) return wx;
        wx.addProperty("package", "Sign=WXPay");
        JsonObject out = o.deepCopy();
        out.addProperty("ali_pay", ali);
        out.add("wx_pay", wx);
        return out;
    }

    /** The account's money (use_money, no_money; total_money their sum); a withdrawal within use_money takes its amount off. */
    private JsonElement cash(boolean withdraw, StubServer.Req r, JsonObject u) {
        if (withdraw) {
            double money = parse(r.p("money"));
            if (money <= 0 || money > num(u, "use_money") + 0.001) throw new Fail(BAD_INPUT, "可提现金额不足");
            u.addProperty("use_money", String.format(Locale.ROOT, "%.2f", num(u, "use_money") - money));
            JsonObject w = new JsonObject();
            w.addProperty("id", next());
            w.addProperty("uid", str(u, "id"));
            for (String f : new String[]{"money", "name", "pic"}) w.addProperty(f, r.p(f));
            w.addProperty("campaign_id", r.p("id"));
            w.addProperty("status", "1");
            w.addProperty("add_time", now());
            t("withdrawals").add(w);
            return new JsonObject();
        }
        JsonObject x = new JsonObject();
        x.addProperty("total_money", String.format(Locale.ROOT, "%.2f", num(u, "use_money") + num(u, "no_money")));
        x.addProperty("use_money", str(u, "use_money"));
        x.addProperty("no_money", str(u, "no_money"));
        x.addProperty("name", str(u, "nickname"));
        x.addProperty("pic", str(u, "pic"));
        return x;
    }

    /** Sets a field on the caller's lines of an order (all, or the one of id oid): its order_goods rows and its goodsInfo. */
    private void lines(String sn, String oid, JsonObject u, String field, String value) {
        mine("order_goods", u).filter(x -> str(x, "order_sn").equals(sn) && (oid == null || str(x, "id").equals(oid))).forEach(x -> x.addProperty(field, value));
        mine("orders", u).filter(o -> str(o, "order_sn").equals(sn)).forEach(o -> o.getAsJsonArray("goodsInfo").forEach(g -> {
            if (oid == null || str(g.getAsJsonObject(), "oid").equals(oid)) g.getAsJsonObject().addProperty(field, value);
        }));
    }

    private JsonElement afterSale(StubServer.Req r, JsonObject u) {
        JsonObject sale = mine("sales", u).filter(x -> str(x, "number").equals(r.p("number"))).findFirst().orElse(null);
        JsonObject line = mine("order_goods", u).filter(x -> str(x, "id").equals(r.p("oid"))).findFirst().orElse(null);
        if (sale == null || line == null) throw new Fail(NOT_FOUND, "数据不存在");
        String money = String.format(Locale.ROOT, "%.2f", num(line, "price") * num(sale, "apply_num")); // the quantity asked, not the whole line
        sale.addProperty("money", money);
        if (str(sale, "type").equals("2")) sale.addProperty("refund_money", money);
        lines(str(line, "order_sn"), str(line, "id"), u, "after_sale", "1");
        lines(str(line, "order_sn"), str(line, "id"), u, "after_sale_number", str(sale, "number"));
        return new JsonObject();
    }

    /** The start of a doctor's next offline slot (source 2) that has room; none: after every other. */
    private double nextSlot(JsonObject doctor) {
        return rows("schedules").filter(e -> str(e, "did").equals(str(doctor, "id")) && str(e, "source").equals("2")
                && num(e, "lock_num") < num(e, "num") && num(e, "start_time") > now()).mapToDouble(e -> num(e, "start_time")).min().orElse(Double.MAX_VALUE);
    }

    /** The caller's order joins its doctor's queue (status 6); its place counts that doctor's queued orders that joined before it. */
    private JsonElement queue(StubServer.Req r, JsonObject u) {
        JsonObject o = mine("applies", u).filter(x -> str(x, "order_code").equals(r.p("orderCode"))).findFirst().orElse(null);
        if (o == null) throw new Fail(NOT_FOUND, "数据不存在");
        if (!str(o, "status").equals("6")) {
            o.addProperty("status", "6");
            o.addProperty("queue_seq", ++seq);
        }
        long place = rows("applies").filter(x -> str(x, "doctor_id").equals(str(o, "doctor_id")) && str(x, "status").equals("6")
                && num(x, "queue_seq") <= num(o, "queue_seq")).count();
        JsonObject x = new JsonObject();
        x.addProperty("name", str(o, "doctor_name"));
        x.addProperty("queue", place);
        x.addProperty("num", place - 1);
        x.addProperty("time", (place - 1) * 10); // minutes: ten a patient ahead
        x.addProperty("roomId", str(o, "order_code"));
        x.addProperty("patient_id", str(o, "patient_id"));
        x.addProperty("code", str(o, "order_code"));
        return x;
    }

    /**
     * Goods a shop adds go into the goods buyers read, with the sent fields: one row a spec (its price, original price and
     * stock; specs_list holds them when there are several), linked as the spec choices of each other, with their shop
     * (hospital_id) as the seeded goods have it; the id of the first.
     */
    private JsonElement addGoods(JsonObject s, StubServer.Req r, JsonObject u) {
        JsonArray specs = new JsonArray();
        if (!r.p("specs_list").isEmpty()) specs = JsonParser.parseString(r.p("specs_list")).getAsJsonArray();
        else {
            JsonObject one = new JsonObject();
            for (String[] f : new String[][]{{"price", "price"}, {"original_price", "original_price"}, {"specs", "stocks"}}) one.addProperty(f[0], r.p(f[1]));
            one.addProperty("spec_name", "");
            specs.add(one);
        }
        JsonArray names = new JsonArray(), choices = new JsonArray();
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement e : specs) {
            JsonObject spec = e.getAsJsonObject(), g = new JsonObject();
            take(s, r).forEach(g::addProperty);
            g.remove("specs_list");
            g.addProperty("id", next());
            g.addProperty("uid", str(u, "id"));
            g.addProperty("add_time", now());
            g.addProperty("type", str(s, "type"));
            g.addProperty("flag", str(s, "type"));
            g.addProperty("release_status", "1");
            g.addProperty("price", str(spec, "price"));
            g.addProperty("original_price", str(spec, "original_price"));
            g.addProperty("stocks", str(spec, "specs"));
            g.addProperty("attribute_value", str(spec, "spec_name"));
            g.addProperty("sales_volume", "0");
            g.addProperty("pic", r.p("thumbnail"));
            JsonArray pics = new JsonArray();
            if (!r.p("thumbnail").isEmpty()) pics.add(r.p("thumbnail"));
            g.add("pics", pics);
            g.addProperty("type_id", s.has("type_id") ? str(s, "type_id") : r.p("goods_type_pid"));
            g.addProperty("class_id", r.p("goods_type_id"));
            g.addProperty("details", r.p("details[]"));
            for (String f : new String[]{"spu_code", "video_url", "detailUrl", "shareUrl"}) g.addProperty(f, "");
            for (String[] f : new String[][]{{"good_evaluate", "100%"}, {"is_recipe", "0"}, {"exemption_postage", "1"}, {"postage_intro", "包邮"}, {"commentNiceNum", "0"}}) {
                g.addProperty(f[0], f[1]);
            }
            g.add("goodsProperty", new JsonArray());
            JsonObject h = find("hospitals", "id", r.p("hospital_id")), shop = new JsonObject();
            if (h != null) {
                for (String f : new String[]{"id", "medical_name", "medical_pic", "medical_des"}) shop.addProperty(f, str(h, f));
                g.add("shop", shop);
            }
            JsonObject choice = new JsonObject();
            choice.addProperty("goods_id", str(g, "id"));
            choice.addProperty("name", "规格");
            choice.addProperty("value", str(spec, "spec_name"));
            choice.addProperty("stocks", str(spec, "specs"));
            choices.add(choice);
            if (!str(spec, "spec_name").isEmpty()) names.add(str(spec, "spec_name"));
            made.add(g);
        }
        JsonArray attribute = new JsonArray();
        if (names.size() > 0) {
            JsonObject a = new JsonObject();
            a.addProperty("title", "规格");
            a.add("value", names);
            attribute.add(a);
        }
        for (JsonObject g : made) {
            g.add("goodsAttribute", attribute.deepCopy());
            g.add("goodsAttributeList", choices.deepCopy());
            t("goods").add(g);
        }
        return new JsonPrimitive(str(made.get(0), "id"));
    }

    /**
     * The calling shop's bill for a month (start_time "yyyy-MM", else this month): its orders paid in the month, a line
     * each (paged by 20), and their totals: all, refunded (refund 3), the platform's commission (config commission rate)
     * on the rest, and what the shop receives.
     */
    private JsonElement bill(StubServer.Req r, JsonObject u) {
        java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyyy-MM"), day = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        String m = r.p("start_time").isEmpty() ? month.format(new java.util.Date()) : r.p("start_time");
        List<JsonObject> paid = rows("orders").filter(o -> !str(u, "member_id").isEmpty() && str(o, "member_id").equals(str(u, "member_id"))
                && num(o, "payTime") > 0 && month.format(new java.util.Date((long) num(o, "payTime") * 1000)).equals(m))
                .sorted((a, b) -> Double.compare(num(b, "payTime"), num(a, "payTime"))).collect(Collectors.toList());
        double all = paid.stream().mapToDouble(o -> num(o, "total")).sum();
        double refunded = paid.stream().filter(o -> str(o, "refund").equals("3")).mapToDouble(o -> num(o, "total")).sum();
        double commission = (all - refunded) * num(find("config", "_name", "commission"), "rate");
        JsonObject total = new JsonObject();
        total.addProperty("total_order_money", String.format(Locale.ROOT, "%.2f", all));
        total.addProperty("total_refund_money", String.format(Locale.ROOT, "%.2f", refunded));
        total.addProperty("total_commission_money", String.format(Locale.ROOT, "%.2f", commission));
        total.addProperty("total_receive_money", String.format(Locale.ROOT, "%.2f", all - refunded - commission));
        r.num = paid.size();
        int page = Math.max(1, (int) parse(r.p("page")));
        JsonArray lines = new JsonArray();
        for (JsonObject o : paid.subList(Math.min(paid.size(), (page - 1) * 20), Math.min(paid.size(), page * 20))) {
            JsonObject l = new JsonObject();
            l.addProperty("goods_name", str(o, "goods_name"));
            l.addProperty("money", str(o, "total"));
            l.addProperty("pay_time", day.format(new java.util.Date((long) num(o, "payTime") * 1000)));
            l.addProperty("refund", (int) num(o, "refund"));
            lines.add(l);
        }
        JsonObject out = new JsonObject();
        out.add("total", total);
        out.add("goods_list", lines);
        return out;
    }

    // ---------------------------------------------------------------- small helpers

    private Stream<JsonObject> rows(String tab) {
        return java.util.stream.StreamSupport.stream(t(tab).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private Stream<JsonObject> mine(String tab, JsonObject u) {
        return rows(tab).filter(x -> u != null && str(x, "uid").equals(str(u, "id")));
    }

    private static void drop(JsonArray a, java.util.function.Predicate<JsonElement> p) {
        for (java.util.Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) if (p.test(it.next())) it.remove();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        return parse(str(o, k));
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String sn() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + (++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- health, records, messages and content (computed answers)

    static final int MATCHING = 10145;

    private JsonElement more(String name, JsonObject s, StubServer.Req r, JsonObject u) {
        JsonObject x = new JsonObject();
        switch (name) {
            case "healthAuth": // isUserAuth: did "0" before any questionnaire; 10145 while the back office has not set its manager (bid); then that manager
                List<JsonObject> sent = mine("evaluation_answers", u).collect(Collectors.toList());
                JsonObject to = sent.stream().filter(e -> !str(e, "bid").isEmpty()).reduce((a, b) -> b).orElse(null);
                if (to == null && !sent.isEmpty()) throw new Fail(MATCHING, "正在为您匹配健康管理师，请耐心等待哦！");
                x.addProperty("did", to == null ? "0" : str(to, "bid"));
                return x;
            case "baseline": // isSupplementaryInformation: "1" once the caller stored baseline rows for this patient and type
                x.addProperty("status", mine("supplements", u).anyMatch(m -> str(m, "patient_id").equals(r.p("patient_id"))
                        && str(m, "type").equals(r.p("type"))) ? "1" : "0");
                return x;
            case "clockIn": { // the check-in as sent; its exercises ("散步 30|慢跑 20") as the list the app reads; the patient's name, relation and days checked in;
                // the time period by its name (clock_info), the pictures sent, and the account's health manager (as isUserAuth answers it; none: empty)
                JsonObject p = mine("patients", u).filter(e -> str(e, "id").equals(r.p("patient_id"))).findFirst().orElse(null);
                if (p == null) throw new Fail(NOT_FOUND, "数据不存在");
                JsonObject row = insert(s, r, u, str(s, "add"));
                find("config", "_name", "clock_info").getAsJsonArray("time_interval").forEach(e -> {
                    if (str(e.getAsJsonObject(), "id").equals(r.p("time_interval"))) row.add("time_interval", e.getAsJsonObject().get("name"));
                });
                String manager = mine("evaluation_answers", u).map(e -> str(e, "bid")).filter(b -> !b.isEmpty()).reduce((a, b) -> b).orElse("");
                row.addProperty("username", str(find("health_services", "id", manager), "username"));
                JsonArray pics = new JsonArray();
                dataPics(r.p("pic")).forEach(pics::add);
                row.add("pic", pics);
                JsonArray motion = new JsonArray();
                for (String m : r.p("motion").split("\\|")) if (!m.trim().isEmpty()) motion.add(m.trim());
                row.add("motion", motion);
                row.addProperty("name", str(p, "name"));
                row.addProperty("relation", str(p, "relation"));
                row.addProperty("days", String.valueOf(mine("clocks", u).filter(c -> str(c, "patient_id").equals(str(row, "patient_id"))
                        && str(c, "type").equals(str(row, "type"))).mapToLong(c -> (long) num(c, "clock_time") / 86400).distinct().count()));
                return x;
            }
            case "byCard": { // a patient's sex ("1" man, "2" woman) and age from the ID number stored on it; the fields the app reads and the form did not send, empty
                JsonObject p = mine("patients", u).filter(e -> str(e, "id").equals(r.p("id"))).findFirst().orElse(null);
                if (p != null) for (String f : new String[]{"relation", "height", "weight", "allergy", "note"}) if (!p.has(f)) p.addProperty(f, "");
                String card = str(p, "card_id").trim();
                if (!card.matches("\\d{17}[\\dXx]|\\d{15}")) return x;
                try {
                    java.time.LocalDate birth = java.time.LocalDate.parse(card.length() == 15 ? "19" + card.substring(6, 12) : card.substring(6, 14),
                            java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                    p.addProperty("age", String.valueOf(java.time.Period.between(birth, java.time.LocalDate.now()).getYears()));
                    p.addProperty("sex", (card.charAt(card.length() == 15 ? 14 : 16) - '0') % 2 == 1 ? "1" : "2");
                } catch (java.time.format.DateTimeParseException e) {
                    return x;
                }
                return x;
            }
            case "offlineSlot": { // doctorReg: the booking takes its doctor's next offline slot (source 2) that has room, when there is one
                JsonObject slot = rows("schedules").filter(e -> str(e, "did").equals(r.p("did")) && str(e, "source").equals("2")
                        && num(e, "lock_num") < num(e, "num") && num(e, "start_time") > now())
                        .min((a, b) -> Double.compare(num(a, "start_time"), num(b, "start_time"))).orElse(null);
                if (slot == null) return x;
                slot.addProperty("lock_num", (long) num(slot, "lock_num") + 1);
                mine("applies", u).filter(o -> str(o, "order_code").equals(r.p("order_code"))).forEach(o -> {
                    o.addProperty("doctor_accepts_time_id", str(slot, "id"));
                    o.add("start_time", slot.get("start_time"));
                    o.add("end_time", slot.get("end_time"));
                });
                return x;
            }
            case "orderPatient": { // sureRegistration: the order carries the name and relation of the caller's patient it is for
                JsonObject p = mine("patients", u).filter(e -> str(e, "id").equals(r.p("patient_id"))).findFirst().orElse(null);
                if (p == null) return x;
                mine("applies", u).filter(o -> str(o, "order_code").equals(r.p("order_code"))).forEach(o -> {
                    o.addProperty("patient_name", str(p, "name"));
                    o.addProperty("patient_relation", str(p, "relation"));
                });
                return x;
            }
            case "beautyOrder": { // mrs/sureOrder: the item's order at the deposit (front_money) its confirm screen shows; the doctor chosen (m_id; "0": none) and the end of its validity, effective_time days on
                JsonObject row = insert(s, r, u, str(s, "add"));
                row.addProperty("m_name", str(find("beauty_doctors", "id", r.p("m_id")), "username"));
                row.addProperty("end_time", (long) num(row, "add_time") + (long) num(find("beauty_items", "id", r.p("id")), "effective_time") * 86400);
                return row.deepCopy();
            }
            case "asked": // after addAnswers, replenishAnswers: the pictures sent (picArr[]) as the images the app shows, under the field named; label ids as their names
                mine("questions", u).filter(q -> str(q, "id").equals(r.p("id"))).forEach(q -> {
                    q.add(str(s, "pics"), images(r.p("picArr[]")));
                    if (s.has("labels")) q.addProperty("labels", labelNames(r.p("labels"), str(s, "labels")));
                });
                return x;
            case "recordPics": { // after addMedicalHistory: the pictures sent as data addresses ("|"-joined picArr), kept, with their names ("|"-joined title)
                String[] names = r.p("title").split("\\|", -1);
                List<String> pics = dataPics(r.p("picArr"));
                JsonArray content = new JsonArray();
                for (int i = 0; i < pics.size(); i++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("pic_name", i < names.length ? names[i] : "");
                    c.addProperty("pic", pics.get(i));
                    content.add(c);
                }
                mine("records", u).filter(e -> str(e, "id").equals(r.p("id"))).forEach(e -> e.add("content", content));
                return x;
            }
            default:
                throw new IllegalStateException("no handler " + name);
        }
    }

    /** Pictures sent as data addresses ("data:image/jpeg;base64,...", "|"-joined), kept as uploads: their addresses. */
    private List<String> dataPics(String sent) {
        List<String> out = new ArrayList<>();
        for (String d : sent.split("\\|")) {
            int at = d.indexOf("base64,");
            if (at < 0) continue;
            String path = "upload/" + (++seq) + "/pic." + (d.startsWith("data:image/png") ? "png" : "jpg");
            uploads.put(path, java.util.Base64.getMimeDecoder().decode(d.substring(at + 7)));
            out.add(base + "/" + path);
        }
        return out;
    }

    /** Uploaded pictures (addresses, comma-joined) as the images the app reads: address, width and height (1 x 1 when unreadable). */
    private JsonArray images(String urls) {
        JsonArray out = new JsonArray();
        for (String url : urls.split(",")) {
            if (url.isEmpty()) continue;
            java.awt.image.BufferedImage b = null;
            try {
                b = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(uploads.get(url.substring(url.indexOf("upload/")))));
            } catch (Exception e) {
                // not a picture ImageIO reads: its size stays unknown
            }
            JsonObject i = new JsonObject();
            i.addProperty("width", b == null ? 1 : b.getWidth());
            i.addProperty("height", b == null ? 1 : b.getHeight());
            i.addProperty("url", url);
            out.add(i);
        }
        return out;
    }

    /** The names of the labels of a kind (gather: health preferences, qa: questions) whose ids are sent "|"-separated, "|"-separated as the app shows and matches them. */
    private String labelNames(String ids, String kind) {
        List<String> names = new ArrayList<>();
        for (String id : ids.split("\\|")) {
            rows("labels").filter(l -> str(l, "kind").equals(kind) && str(l, "id").equals(id.trim())).findFirst()
                    .ifPresent(l -> names.add(str(l, "name")));
        }
        return names.isEmpty() ? ids : String.join("|", names);
    }

    /**
     * The goods a prescription (type 3: recipe_goods) or a health report (type 4: report_goods) of the caller names, as
     * cart lines whose id is typeId; null for other orders.
     */
    private JsonArray named(StubServer.Req r, JsonObject u) {
        String tab = r.p("type").equals("3") ? "recipe_goods" : r.p("type").equals("4") ? "report_goods" : null;
        if (tab == null) return null;
        JsonArray out = new JsonArray();
        mine(tab, u).filter(g -> str(g, tab.equals("recipe_goods") ? "recipe_id" : "report_id").equals(r.p("typeId"))).forEach(g -> {
            JsonObject goods = find("goods", "id", str(g, "goods_id"));
            JsonObject l = new JsonObject();
            l.addProperty("id", r.p("typeId"));
            l.addProperty("uid", str(u, "id"));
            l.addProperty("goods_id", str(g, "goods_id"));
            l.addProperty("name", str(g, "name"));
            l.addProperty("pic", str(g, "pic"));
            l.addProperty("stocks", str(goods, "stocks"));
            l.addProperty("attribute_value", str(g, "goods_attribute_value"));
            l.addProperty("price", num(g, g.has("goods_price") ? "goods_price" : "price"));
            l.addProperty("num", (int) num(g, "num"));
            out.add(l);
        });
        return out;
    }
}
