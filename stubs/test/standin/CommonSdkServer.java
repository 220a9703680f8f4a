// Stand-in for the common SDK's server (com.ixlefen YWCommonSDKTask's far end), run on this machine:
// answers server time, game info, the anti-addiction limit and real-name requests from state kept in memory. Point the app at it with the
// system property yw.server = url().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdkServer {
    private final HttpServer server;
    /**
     * Game info by game id: {config: {online, timeInterval}, message: {content}, ad}.
     */
    private final Map<String, JSONObject> gameInfo = new HashMap<>();
    /**
     * Accounts by openId: real name, limit set by the operator, first limit request.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * An ID card number's form: 17 digits, then a digit or X.
     */
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");

    private static class Account {
        String idCard;
        String name;
        int limitType;
        String limitMsg = "";
        long firstRequest;
    }

    public CommonSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/server/time", this::serverTime);
        server.createContext("/game/info", this::gameInfo);
        server.createContext("/game/limit-time", this::limitTime);
        server.createContext("/user/real-name", this::realName);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Sets what game/info answers for this game: online flag, time-limit interval (seconds),
     * announcement text and ad settings (JSON text, "" for none).
     */
    public synchronized void setGameInfo(String gameId, boolean online, long timeInterval,
                                         String announcement, String ad) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("config", new JSONObject().put("online", online ? 1 : 0).put("timeInterval", timeInterval));
        info.put("message", new JSONObject().put("content", announcement));
        info.put("ad", ad);
        gameInfo.put(gameId, info);
    }

    /**
     * Sets the limit the account is under (0 none; 1 guest time used up; other types as the game
     * defines them) and its message.
     */
    public synchronized void setLimit(String openId, int limitType, String limitMsg) {
        Account account = account(openId);
        account.limitType = limitType;
        account.limitMsg = limitMsg;
    }

    /**
     * Stores an account's real name as a real-name request would.
     */
    public synchronized void setRealName(String openId, String idCard, String name) {
        Account account = account(openId);
        account.idCard = idCard;
        account.name = name;
    }

    /**
     * The ID card number stored for the account; null when it has not been verified.
     */
    public synchronized String realNameIdCard(String openId) {
        Account account = accounts.get(openId);
        return account == null ? null : account.idCard;
    }

    private Account account(String openId) {
        Account account = accounts.get(openId);
        if (account == null) {
            account = new Account();
            accounts.put(openId, account);
        }
        return account;
    }

    /**
     * {openId}: whether the account is real-named, its limit, and its game time in seconds since
     * its first limit request. Accounts are never bound here (there is no bind request).
     */
    private void limitTime(HttpExchange exchange) throws IOException {
        JSONObject limit = new JSONObject();
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String openId = request.optString("openId");
            if (openId.isEmpty()) {
                answer(exchange, 401, "not logged in", null);
                return;
            }
            synchronized (this) {
                Account account = account(openId);
                long now = System.currentTimeMillis();
                if (account.firstRequest == 0) {
                    account.firstRequest = now;
                }
                limit.put("isRealName", account.idCard != null);
                limit.put("limitType", account.limitType);
                limit.put("limitMsg", account.limitMsg);
                limit.put("isBind", false);
                limit.put("gameTime", (now - account.firstRequest) / 1000L);
            }
        } catch (JSONException e) {
            answer(exchange, 400, "bad request: " + e.getMessage(), null);
            return;
        }
        answer(exchange, 0, "", limit);
    }

    /**
     * {openId, idCard, name}: stores the real name when the ID card number has the right form.
     */
    private void realName(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String openId = request.optString("openId");
            String idCard = request.optString("idCard");
            String name = request.optString("name");
            if (openId.isEmpty()) {
                answer(exchange, 401, "not logged in", null);
                return;
            }
            if (!ID_CARD.matcher(idCard).matches() || name.isEmpty()) {
                answer(exchange, 1001, "invalid id card or name", null);
                return;
            }
            setRealName(openId, idCard, name);
        } catch (JSONException e) {
            answer(exchange, 400, "bad request: " + e.getMessage(), null);
            return;
        }
        answer(exchange, 0, "", new JSONObject());
    }

    private void serverTime(HttpExchange exchange) throws IOException {
        JSONObject time = new JSONObject();
        try {
            time.put("time", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(exchange, 0, "", time);
    }

    private void gameInfo(HttpExchange exchange) throws IOException {
        JSONObject info;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                info = gameInfo.get(request.optString("gameId"));
            }
        } catch (JSONException e) {
            answer(exchange, 400, "bad request: " + e.getMessage(), null);
            return;
        }
        if (info == null) {
            answer(exchange, 404, "unknown game", null);
        } else {
            answer(exchange, 0, "", info);
        }
    }

    private static void answer(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException {
        System.out.println("[common SDK server] " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI() + " -> code " + code);
        JSONObject body = new JSONObject();
        try {
            body.put("code", code).put("msg", msg);
            if (data != null) {
                body.put("data", data);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
