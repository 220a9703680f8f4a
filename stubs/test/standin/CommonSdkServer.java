// Stand-in for the common SDK's server (com.ixlefen YWCommonSDKTask's far end), run on this machine:
// answers server time and game info from state kept in memory. Point the app at it with the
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

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdkServer {
    private final HttpServer server;
    /**
     * Game info by game id: {config: {online, timeInterval}, message: {content}, ad}.
     */
    private final Map<String, JSONObject> gameInfo = new HashMap<>();

    public CommonSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/server/time", this::serverTime);
        server.createContext("/game/info", this::gameInfo);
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
