/*
 * Stand-in for the account and payment SDK's servers (api-member, api-guest, api-task, api-pay,
 * the "sdk" CDN and the "resource" host), run on 127.0.0.1 for tests and the start example.
 * With -Dwgsdk.server=http://127.0.0.1:PORT the client sends https://<label>.<domain>/<path> to
 * http://127.0.0.1:PORT/<label>/<path>; API calls are <label>/v2/<gameCode>/<endpoint>, and every
 * parameter arrives with a "wg_" prefix (query and form). The server keeps all it is sent in memory
 * and answers from it: accounts, guests, tokens, roles and payments. Signatures are not checked.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Runs an in-memory HTTP server that acts for the account and payment servers. handle splits each
 * request path into a Call, merges query and form parameters with "wg_" stripped, and records the
 * call. Then, under the object lock, it answers API calls through answer and route as a
 * status/message/code envelope, and serves every other path from files, the live CDN or policy
 * maps, or uploads. A Fail becomes an envelope with status 0 and its code, and any other
 * RuntimeException becomes HTTP 500. One counter, seq, numbers accounts, payment ids and upload
 * paths, and start must run before port or url.
 */
public class AccountServer {

    /** A member (platform or third-party) or a guest. uid is the platform_uid, or the guest_id. */
    public static class Account {
        public String uid, kind, login, password, email, boundUid;
        public boolean guest, frozen;
        public final Set<String> games = new LinkedHashSet<>();
    }

    public static class Role {
        public String game, uid, serverCode, roleId, roleName;
    }

    public static class Payment {
        public String game, uid, store, orderId, orderPayId, productId, serverCode, roleName, gameInfo,
                purchaseData, signature;
        public long time;
    }

    /** A customer-service question; set reply to answer it. */
    public static class Ticket {
        public String game, uid, serverCode, category, type, title, paths, content, reply;
    }

    /** One request as received: host label, game code, endpoint or file path, params without "wg_". */
    public static class Call {
        public String label, game, endpoint;
        public Map<String, String> params;
    }

    private static class Token {
        String uid, access, refresh;
        long accessExpiresMs, refreshExpiresMs;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Gson GSON = new Gson();

    private HttpServer server;
    private long tokenLifetime = 3600;
    private long refreshLifetime = 30L * 24 * 3600;
    private int seq = 100000;

    private final Map<String, Object> cdn = new LinkedHashMap<>();
    private final Map<String, Object> policy = new LinkedHashMap<>();
    private final Map<String, String> files = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    // kind + ":" + login -> account
    private final Map<String, Account> logins = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, String> nextIdolCodes = new HashMap<>();
    private final List<Role> roles = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final Map<String, String[]> oneStorePayloads = new HashMap<>();
    private final Map<String, String[]> prices = new HashMap<>();
    private final Map<String, String> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> servers = new LinkedHashMap<>();
    private final Map<String, String> serverCodes = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final Map<String, Object> service = new LinkedHashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    // uid -> {points, level}; uid -> product id -> count bought; uid -> task id -> completed at
    private final Map<String, int[]> points = new HashMap<>();
    private final Map<String, Map<String, Integer>> bought = new HashMap<>();
    private final Map<String, Map<Integer, Long>> tasksDone = new HashMap<>();
    // game + "/" + uid -> answered poll ids
    private final Map<String, Set<Integer>> polled = new HashMap<>();

    public AccountServer() {
        cdn.put("menu", Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1));
        cdn.put("policy_version", 0);
        cdn.put("bulletin", false);
        cdn.put("bulletin_version", 0);
        Map<String, Object> cache = new LinkedHashMap<>();
        cache.put("purchase", 0L);
        cdn.put("cache", cache);
        cdn.put("env", "release");
        cdn.put("log", false);
        cdn.put("lucky_cat", false);
        cdn.put("multi_role", false);
        policy.put("agreement", "Terms of service: play fair.");
        policy.put("policy", "Privacy policy: we keep your account name and purchases.");
        service.put("categories_v2", new ArrayList<>());
        service.put("types", new LinkedHashMap<>());
    }

    // ---- life cycle ----

    /** Starts on 127.0.0.1 and a free port; returns the port. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = url();
        cdn.putIfAbsent("facebook_share_url", base + "/share");
        cdn.putIfAbsent("member_center_url", base + "/member/");
        cdn.putIfAbsent("membert_center_redirect_url", base + "/member/redirect");
        return port();
    }

    /** Not synchronized while stopping: a request still being handled needs the lock to finish. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** The value for the wgsdk.server system property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    // ---- seeding ----

    /** The CDN settings (version/{gameCode}/{version}.json), live and mutable: keys as in CdnResponse. */
    public synchronized Map<String, Object> cdn() {
        return cdn;
    }

    /** The terms texts (policy/{gameCode}/contents.json): keys "agreement" and "policy", mutable. */
    public synchronized Map<String, Object> policy() {
        return policy;
    }

    /** A static file on the sdk/resource hosts, path without the host label, e.g. "game-tasks/GC.json". */
    public synchronized void putFile(String path, String body) {
        files.put(path, body);
    }

    /** A member account as platform/register would make it; password as the client sends it (md5). */
    public synchronized String addAccount(String username, String password, String email) {
        return newAccount("platform", username, password, email, false).uid;
    }

    /** A one-time code the Nextidol app hands to the client, standing for the Nextidol user userId. */
    public synchronized void addNextIdolCode(String code, String userId) {
        nextIdolCodes.put(code, userId);
    }

    public synchronized void addServer(String group, String groupName, String serverCode, String serverName) {
        groups.put(group, groupName);
        servers.computeIfAbsent(group, k -> new LinkedHashMap<>()).put(serverCode, serverName);
    }

    /** A server group listed with no servers under it. */
    public synchronized void addGroup(String group, String groupName) {
        groups.put(group, groupName);
    }

    /** Multi-role: the real server code of roleId in server group; unmapped pairs answer the group. */
    public synchronized void mapServerCode(String group, String roleId, String serverCode) {
        serverCodes.put(group + "/" + roleId, serverCode);
    }

    /** The price of a store product, shown in the payment records. */
    public synchronized void setPrice(String productId, String currency, String amount, String twd) {
        prices.put(productId, new String[]{currency, amount, twd});
    }

    /** Lifetime in seconds of access tokens issued from now on (0: expired at once). */
    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    /** Customer-service categories (service/get-categories): keys "categories_v2" and "types", mutable. */
    public synchronized Map<String, Object> service() {
        return service;
    }

    /** Bonus points and member level of an account (shop/valid-points). */
    public synchronized void setPoints(String uid, int points, int level) {
        this.points.put(uid, new int[]{points, level});
    }

    /** A store payment the game reported for an account (as payment/google etc. record it). */
    public synchronized Payment addPayment(String game, String uid, String store, String orderId, String productId,
                                           String serverCode, String roleName) {
        Call c = new Call();
        c.game = game;
        c.params = new HashMap<>();
        return pay(c, accounts.get(uid), store, orderId, productId, serverCode, roleName);
    }

    /** Marks a task done for an account and credits its points. */
    public synchronized void completeTask(String uid, int taskId, int taskPoints) {
        if (tasksDone.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(taskId, System.currentTimeMillis() / 1000) == null) {
            points.computeIfAbsent(uid, k -> new int[2])[0] += taskPoints;
        }
    }

    // ---- inspection ----

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    public synchronized List<Role> roles() {
        return new ArrayList<>(roles);
    }

    public synchronized List<Payment> payments() {
        return new ArrayList<>(payments);
    }

    public synchronized List<Ticket> tickets() {
        return new ArrayList<>(tickets);
    }

    /** A file member/upload kept, by the path it answered; null when none. */
    public synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

    public synchronized int points(String uid) {
        return points.getOrDefault(uid, new int[2])[0];
    }

    public synchronized List<Integer> polledIds(String game, String uid) {
        return new ArrayList<>(polled.getOrDefault(game + "/" + uid, new LinkedHashSet<>()));
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The uid the access token belongs to, or null when it is unknown or expired. */
    public synchronized String tokenOwner(String accessToken) {
        Token t = accessTokens.get(accessToken);
        return t == null || System.currentTimeMillis() >= t.accessExpiresMs ? null : t.uid;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            // For "/member/v2/GC/platform/login" the segments are member, v2, GC, platform, login,
            // so the call is an API call with game GC and endpoint "platform/login".
            // "/sdk/version/GC/1.json" has no "v2" second segment, so it is a file request for
            // "version/GC/1.json".
            String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/");
            Call call = new Call();
            call.label = seg[0];
            call.params = new LinkedHashMap<>();
            // The query is parsed before the body, and parseForm keeps the first value of a name,
            // so a query parameter wins over a form field of the same name.
            parseForm(ex.getRequestURI().getRawQuery(), call.params);
            byte[] raw = readAll(ex.getRequestBody());
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> parts = new LinkedHashMap<>();
            if (ctype.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(raw, StandardCharsets.UTF_8), call.params);
            } else if (ctype.startsWith("multipart/")) {
                parseMultipart(raw, ctype.substring(ctype.indexOf("boundary=") + 9), parts);
            }
            boolean api = seg.length > 3 && seg[1].equals("v2");
            if (api) {
                call.game = seg[2];
                call.endpoint = join(seg, 3);
            } else {
                call.endpoint = join(seg, 1);
            }
            synchronized (this) {
                calls.add(call);
                if (api) {
                    out = GSON.toJson(answer(call, parts)).getBytes(StandardCharsets.UTF_8);
                } else {
                    out = file(call.endpoint);
                    if (out == null) {
                        status = 404;
                        type = "text/plain; charset=utf-8";
                        out = ("not found: " + call.endpoint).getBytes(StandardCharsets.UTF_8);
                    } else if (!call.endpoint.endsWith(".json")) {
                        type = call.endpoint.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] file(String path) {
        String[] seg = path.split("/");
        // A three-segment "version/..." or "policy/..." path returns the current cdn or policy map
        // unless putFile stored that exact path, so every version number gets the same live
        // settings.
        if (seg.length == 3 && (seg[0].equals("version") || seg[0].equals("policy")) && !files.containsKey(path)) {
            return GSON.toJson(seg[0].equals("version") ? cdn : policy).getBytes(StandardCharsets.UTF_8);
        }
        String text = files.get(path);
        return text != null ? text.getBytes(StandardCharsets.UTF_8) : uploads.get(path);
    }

    private Map<String, Object> answer(Call c, Map<String, byte[]> parts) {
        try {
            Object data = c.endpoint.equals("member/upload") ? upload(c, parts) : route(c);
            Map<String, Object> r = envelope(1, "", 0);
            r.put("data", data);
            return r;
        } catch (Fail f) {
            return envelope(0, f.getMessage(), f.code);
        }
    }

    private static Map<String, Object> envelope(int status, String message, int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("message", message);
        r.put("code", code);
        r.put("responseTime", System.currentTimeMillis() / 1000);
        return r;
    }

    private Object route(Call c) {
        Map<String, String> p = c.params;
        Map<String, Object> d = new LinkedHashMap<>();
        switch (c.endpoint) {
            case "platform/register": {
                String username = need(p, "username");
                if (logins.containsKey("platform:" + username)) {
                    throw new Fail(1002, "account already exists");
                }
                Account a = newAccount("platform", username, need(p, "password"), p.get("email"), false);
                d.put("platform_uid", a.uid);
                d.put("username", a.login);
                return d;
            }
            case "platform/login": {
                Account a = logins.get("platform:" + need(p, "username"));
                if (a == null) {
                    throw new Fail(1003, "account not found");
                }
                if (!a.password.equals(p.get("password"))) {
                    throw new Fail(1004, "wrong password");
                }
                return login(a, c.game, false);
            }
            case "platform/refresh-token": {
                // The refresh token is removed before it is checked, so each one works only once.
                // The old access token is dropped as well, and a fresh pair is issued.
                Token old = refreshTokens.remove(need(p, "refresh_token"));
                if (old == null || System.currentTimeMillis() >= old.refreshExpiresMs) {
                    throw new Fail(1007, "refresh token invalid");
                }
                accessTokens.remove(old.access);
                return tokens(issue(old.uid), d);
            }
            case "token/validate": {
                String uid = tokenOwner(String.valueOf(p.get("access_token")));
                if (uid == null) {
                    throw new Fail(1006, "access token invalid");
                }
                Account a = accounts.get(uid);
                Token t = accessTokens.get(p.get("access_token"));
                d.put("platform_uid", a.uid);
                d.put("username", a.login);
                d.put("accessToken", t.access);
                // Reports the seconds left on this token, while tokens() reports the full lifetime
                // that was set when the token was issued.
                d.put("accessTokenExpired", (t.accessExpiresMs - System.currentTimeMillis()) / 1000);
                return d;
            }
            case "third-party/register": {
                String key = need(p, "source") + ":" + need(p, "open_id");
                Account a = logins.get(key);
                boolean created = a == null;
                if (created) {
                    a = newAccount(p.get("source"), p.get("open_id"), null, p.get("email"), false);
                }
                return login(a, c.game, created);
            }
            case "third-party/next-idol": {
                String userId = nextIdolCodes.remove(need(p, "code"));
                if (userId == null) {
                    throw new Fail(1008, "invalid code");
                }
                Account a = logins.get("next-idol:" + userId);
                boolean created = a == null;
                if (created) {
                    a = newAccount("next-idol", userId, null, null, false);
                }
                return login(a, c.game, created);
            }
            case "guest/register": {
                String playerId;
                try {
                    JsonObject auth = JsonParser.parseString(need(p, "auth_data")).getAsJsonObject();
                    playerId = auth.get("playerId").getAsString();
                } catch (RuntimeException e) {
                    throw new Fail(1001, "invalid auth_data");
                }
                String source = need(p, "source");
                Account a = logins.get(source + ":" + playerId);
                boolean created = a == null;
                if (created) {
                    a = newAccount(source, playerId, null, null, true);
                }
                if (a.frozen) {
                    throw new Fail(1159, "guest login rejected: this guest was bound to an account");
                }
                d.put("guest_id", a.uid);
                d.put("exist", !created);
                d.put("played_game", hasRole(a, c.game));
                // Set.add returns true only the first time this game is added for the account, so
                // first_login is true once per game.
                d.put("first_login", a.games.add(c.game));
                return d;
            }
            case "guest/bind-account": {
                Account g = caller(p);
                if (!g.guest || g.boundUid != null) {
                    throw new Fail(1009, "guest cannot be bound");
                }
                Account a = logins.get("platform:" + need(p, "username"));
                if (a == null || !a.password.equals(p.get("password"))) {
                    throw new Fail(1004, "wrong account or password");
                }
                // Binding moves the guest's roles and payments to the member. The set boundUid
                // makes any later bind of this guest fail with 1009.
                g.boundUid = a.uid;
                for (Role r : roles) {
                    if (r.uid.equals(g.uid)) {
                        r.uid = a.uid;
                    }
                }
                for (Payment pay : payments) {
                    if (pay.uid.equals(g.uid)) {
                        pay.uid = a.uid;
                    }
                }
                return login(a, c.game, false);
            }
            case "guest/freeze": {
                Account g = caller(p);
                if (!g.guest || !md5(g.login).equalsIgnoreCase(p.get("password"))) {
                    throw new Fail(1004, "wrong guest or password");
                }
                g.frozen = true;
                return null;
            }
            case "member/set-role":
            case "guest/set-role": {
                Account a = caller(p);
                String server = need(p, "server_code");
                String roleId = need(p, "role_id");
                Role r = null;
                for (Role x : roles) {
                    if (x.game.equals(c.game) && x.uid.equals(a.uid) && x.serverCode.equals(server)
                            && x.roleId.equals(roleId)) {
                        r = x;
                    }
                }
                if (r == null) {
                    r = new Role();
                    r.game = c.game;
                    r.uid = a.uid;
                    r.serverCode = server;
                    r.roleId = roleId;
                    roles.add(r);
                }
                r.roleName = p.get("role_name");
                d.put("server_code", server);
                return d;
            }
            case "member/delete-role":
            case "guest/delete-role": {
                Account a = caller(p);
                String server = need(p, "server_code");
                // Removes every role the account has on that server for this game, whatever
                // role_id was sent.
                if (!roles.removeIf(r -> r.game.equals(c.game) && r.uid.equals(a.uid) && r.serverCode.equals(server))) {
                    throw new Fail(1010, "role not found");
                }
                return null;
            }
            case "member/get-server-code":
            case "guest/get-server-code": {
                caller(p);
                String group = need(p, "server_group");
                String code = serverCodes.get(group + "/" + p.get("role_id"));
                d.put("server_code", code != null ? code : group);
                return d;
            }
            case "member/write-play-game-log":
            case "guest/write-play-game-log":
            case "member/check-in-device-id":
            case "guest/check-in-device-id":
            case "task/add-value":
                caller(p);
                return null;
            case "game/get-servers":
                caller(p);
                d.put("groups", groups);
                d.put("servers", servers);
                return d;
            case "payment/google": {
                Account a = caller(p);
                JsonObject data;
                try {
                    data = JsonParser.parseString(need(p, "inapp_purchase_data")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(1011, "invalid purchase data");
                }
                if (!data.has("orderId") || !data.has("productId")) {
                    throw new Fail(1011, "invalid purchase data");
                }
                pay(c, a, "google", data.get("orderId").getAsString(), data.get("productId").getAsString(),
                        p.get("server_code"), p.get("role_name")).signature = p.get("inapp_data_signature");
                return null;
            }
            case "payment/one-store-payload": {
                Account a = caller(p);
                String payload = UUID.randomUUID().toString().replace("-", "");
                oneStorePayloads.put(payload, new String[]{a.uid, need(p, "inapp_product_id"),
                        p.get("server_code"), p.get("role_name")});
                d.put("payload", payload);
                return d;
            }
            case "payment/one-store": {
                Account a = caller(p);
                String[] order = oneStorePayloads.get(need(p, "payload"));
                if (order == null || !order[0].equals(a.uid)) {
                    throw new Fail(1012, "unknown payload");
                }
                pay(c, a, "one-store", need(p, "purchase_id"), order[1], order[2], order[3]);
                return null;
            }
            case "payment/samsung": {
                Account a = caller(p);
                pay(c, a, "samsung", need(p, "inapp_purchase_id"), need(p, "inapp_product_id"),
                        p.get("server_code"), p.get("role_name"));
                return null;
            }
            case "payment/get-list": {
                Account a = caller(p);
                String server = p.get("server_code");
                List<Map<String, Object>> list = new ArrayList<>();
                // Walks the list backwards, so the newest payments come first.
                for (int i = payments.size() - 1; i >= 0; i--) {
                    Payment pay = payments.get(i);
                    if (pay.game.equals(c.game) && pay.uid.equals(a.uid)
                            && (server == null || server.isEmpty() || server.equals(pay.serverCode))) {
                        list.add(paymentInfo(pay));
                    }
                }
                return list;
            }
            case "task/check-status": {
                // every task published in game-tasks/{gameCode}.json with the account's progress,
                // then any other task the account completed
                Account a = caller(p);
                Map<Integer, Long> done = tasksDone.getOrDefault(a.uid, new HashMap<>());
                Set<Integer> ids = new LinkedHashSet<>();
                try {
                    for (com.google.gson.JsonElement e : JsonParser.parseString(files.get("game-tasks/" + c.game + ".json"))
                            .getAsJsonObject().getAsJsonArray("tasks")) {
                        ids.add(e.getAsJsonObject().get("task_id").getAsInt());
                    }
                } catch (RuntimeException e) {
                    // no published task list
                }
                ids.addAll(done.keySet());
                List<Map<String, Object>> list = new ArrayList<>();
                for (Integer id : ids) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("task_id", id);
                    t.put("completed", done.containsKey(id));
                    t.put("completed_at", done.getOrDefault(id, 0L));
                    list.add(t);
                }
                d.put("tasks", list);
                return d;
            }
            case "shop/valid-points": {
                Account a = caller(p);
                int[] pl = points.getOrDefault(a.uid, new int[2]);
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map.Entry<String, Integer> e : bought.getOrDefault(a.uid, new HashMap<>()).entrySet()) {
                    Map<String, Object> i = new LinkedHashMap<>();
                    i.put("count", e.getValue());
                    i.put("product_id", e.getKey().matches("\\d+") ? Integer.valueOf(e.getKey()) : e.getKey());
                    items.add(i);
                }
                d.put("level", pl[1]);
                d.put("points", pl[0]);
                d.put("purchased_items", items);
                return d;
            }
            case "shop/buy":
                return buy(c, caller(p), need(p, "product_id"));
            case "service/get-categories":
                caller(p);
                return service;
            case "service/create": {
                Ticket t = new Ticket();
                t.game = c.game;
                t.uid = caller(p).uid;
                t.serverCode = need(p, "server_code");
                t.category = p.get("category");
                t.type = p.get("type");
                t.title = p.get("title");
                t.paths = p.get("paths");
                t.content = need(p, "content");
                tickets.add(t);
                d.put("unfreeze_time", System.currentTimeMillis() / 1000);
                return d;
            }
            case "service/get-reply-notify":
            case "service/get-un-end-count": {
                Account a = caller(p);
                int answered = 0, open = 0;
                for (Ticket t : tickets) {
                    if (t.uid.equals(a.uid) && t.game.equals(c.game)) {
                        if (t.reply != null) {
                            answered++;
                        } else {
                            open++;
                        }
                    }
                }
                if (c.endpoint.endsWith("reply-notify")) {
                    d.put("count", answered);
                    d.put("link", url() + "/member/service");
                } else {
                    // 1 while a new question may be opened, 0 while one still waits for a reply
                    d.put("count", open);
                    // The same flag is sent under both spellings.
                    d.put("is_open", open == 0 ? 1 : 0);
                    d.put("isOpen", open == 0 ? 1 : 0);
                }
                return d;
            }
            case "poll/get-polled-ids":
            case "poll/poll": {
                Set<Integer> ids = polled.computeIfAbsent(c.game + "/" + caller(p).uid, k -> new LinkedHashSet<>());
                if (c.endpoint.equals("poll/poll")) {
                    need(p, "poll_item_id");
                    ids.add(Integer.parseInt(need(p, "poll_id")));
                }
                d.put("polled_ids", new ArrayList<>(ids));
                return d;
            }
            default:
                throw new Fail(404, "unknown endpoint " + c.endpoint);
        }
    }

    // ---- state helpers ----

    /** Buys a bonus-shop product listed in the published game-point-products/{gameCode}.json. */
    private Map<String, Object> buy(Call c, Account a, String productId) {
        JsonObject product = null;
        try {
            String file = files.get("game-point-products/" + c.game + ".json");
            for (com.google.gson.JsonElement e : JsonParser.parseString(file).getAsJsonObject().getAsJsonArray("products")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(productId)) {
                    product = e.getAsJsonObject();
                }
            }
        } catch (RuntimeException e) {
            product = null;
        }
        if (product == null) {
            throw new Fail(1013, "product not found");
        }
        int[] pl = points.computeIfAbsent(a.uid, k -> new int[2]);
        Map<String, Integer> mine = bought.computeIfAbsent(a.uid, k -> new LinkedHashMap<>());
        int cost = product.get("points").getAsInt();
        if (pl[0] < cost) {
            throw new Fail(1014, "not enough points");
        }
        if (product.has("min_level") && pl[1] < product.get("min_level").getAsInt()) {
            throw new Fail(1015, "level too low");
        }
        // max counts this account's earlier purchases of the product. With max 1, the first buy
        // passes and the second fails with 1016.
        if (product.has("max") && mine.getOrDefault(productId, 0) >= product.get("max").getAsInt()) {
            throw new Fail(1016, "purchase limit reached");
        }
        pl[0] -= cost;
        mine.merge(productId, 1, Integer::sum);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("product_id", productId);
        item.put("sn", UUID.randomUUID().toString().substring(0, 12).toUpperCase());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("points", pl[0]);
        d.put("item", item);
        return d;
    }

    /** member/upload: keeps each file part, served back under upload/{target}/...; paths and urls comma-joined. */
    private Map<String, Object> upload(Call c, Map<String, byte[]> parts) {
        caller(c.params);
        if (parts.isEmpty()) {
            throw new Fail(1001, "missing file");
        }
        List<String> paths = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            String path = "upload/" + c.params.get("target") + "/" + (++seq) + "_" + e.getKey();
            uploads.put(path, e.getValue());
            paths.add(path);
            urls.add(url() + "/resource/" + path);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("paths", String.join(",", paths));
        d.put("urls", String.join(",", urls));
        return d;
    }

    private Account newAccount(String kind, String login, String password, String email, boolean guest) {
        Account a = new Account();
        // seq starts at 100000, so the first member gets uid "100001" and a guest created next
        // gets "G100002".
        a.uid = (guest ? "G" : "") + (++seq);
        a.kind = kind;
        a.login = login;
        a.password = password;
        a.email = email;
        a.guest = guest;
        accounts.put(a.uid, a);
        logins.put(kind + ":" + login, a);
        return a;
    }

    private Map<String, Object> login(Account a, String game, boolean created) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("platform_uid", a.uid);
        d.put("username", a.login);
        tokens(issue(a.uid), d);
        d.put("exist", !created);
        d.put("played_game", hasRole(a, game));
        d.put("first_login", a.games.add(game));
        return d;
    }

    private Token issue(String uid) {
        Token t = new Token();
        long now = System.currentTimeMillis();
        t.uid = uid;
        t.access = UUID.randomUUID().toString().replace("-", "");
        t.refresh = UUID.randomUUID().toString().replace("-", "");
        t.accessExpiresMs = now + tokenLifetime * 1000;
        t.refreshExpiresMs = now + refreshLifetime * 1000;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    private Map<String, Object> tokens(Token t, Map<String, Object> d) {
        d.put("accessToken", t.access);
        d.put("refreshToken", t.refresh);
        // lifetimes in seconds: the client adds them to its clock
        d.put("accessTokenExpired", tokenLifetime);
        d.put("refreshTokenExpired", refreshLifetime);
        return d;
    }

    /** The account a call acts for: its access_token when one is sent, else its guest_id. */
    private Account caller(Map<String, String> p) {
        String token = p.get("access_token");
        if (token != null && !token.isEmpty()) {
            String uid = tokenOwner(token);
            if (uid == null) {
                throw new Fail(1006, "access token invalid");
            }
            return accounts.get(uid);
        }
        Account g = accounts.get(p.get("guest_id"));
        if (g == null || !g.guest) {
            throw new Fail(1006, "access token invalid");
        }
        if (g.frozen) {
            throw new Fail(1159, "guest was bound to an account");
        }
        return g;
    }

    private boolean hasRole(Account a, String game) {
        for (Role r : roles) {
            if (r.game.equals(game) && r.uid.equals(a.uid)) {
                return true;
            }
        }
        return false;
    }

    private Payment pay(Call c, Account a, String store, String orderId, String productId, String server, String role) {
        for (Payment old : payments) {
            // Matching store and orderId returns the earlier record unchanged in its uid and ids.
            // In payment/google the caller still overwrites that record's signature.
            if (old.store.equals(store) && old.orderId.equals(orderId)) {
                return old; // a retried report: recorded once
            }
        }
        Payment pay = new Payment();
        pay.game = c.game;
        pay.uid = a.uid;
        pay.store = store;
        pay.orderId = orderId;
        pay.orderPayId = "P" + (++seq);
        pay.productId = productId;
        pay.serverCode = server;
        pay.roleName = role;
        pay.gameInfo = c.params.get("game_info");
        pay.purchaseData = c.params.get("inapp_purchase_data");
        pay.time = System.currentTimeMillis() / 1000;
        payments.add(pay);
        return pay;
    }

    private Map<String, Object> paymentInfo(Payment pay) {
        String[] price = prices.getOrDefault(pay.productId, new String[]{"", "", "0"});
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("exchange_status", 1);
        m.put("exchange_finished_date", pay.time);
        m.put("order_id", pay.orderId);
        m.put("twd_money", price[2]);
        m.put("local_currency", price[0]);
        m.put("local_pay_amount", price[1]);
        m.put("server_code", pay.serverCode);
        m.put("order_pay_id", pay.orderPayId);
        return m;
    }

    // ---- small helpers ----

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(1001, "missing " + key);
        }
        return v;
    }

    /** Parses a query string or form body into map; "wg_" is dropped from names and the first value wins. */
    private static void parseForm(String s, Map<String, String> map) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.putIfAbsent(k.startsWith("wg_") ? k.substring(3) : k, v);
        }
    }

    /** Keeps each part by its file name, or by its field name when it has none. */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, byte[]> parts) {
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : s.split(java.util.regex.Pattern.quote("--" + boundary.replace("\"", "")))) {
            int h = part.indexOf("\r\n\r\n");
            // A part needs its blank line plus at least the trailing CRLF pair. Shorter pieces,
            // such as the preamble or the closing "--", are skipped.
            if (h < 0 || part.length() < h + 6) {
                continue;
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(file)?name=\"([^\"]*)\"").matcher(part.substring(0, h));
            String name = "part";
            while (m.find()) {
                name = m.group(2);
            }
            // The last two characters (the CRLF before the next boundary) are cut off the body. A
            // repeated name is prefixed with the current part count, so a second "a.png" after one
            // stored part is kept as "1_a.png".
            parts.put(parts.containsKey(name) ? parts.size() + "_" + name : name, part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String join(String[] seg, int from) {
        return String.join("/", Arrays.copyOfRange(seg, from, seg.length));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
