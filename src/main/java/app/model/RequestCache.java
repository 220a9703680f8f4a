package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import api.ApiClient;
import app.util.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests marked "cache" (purchase reports and the like), kept on disk until the server has
 * answered them, and sent again by load().
 */
public class RequestCache {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final Set<String> inFlight = new HashSet<>();

    public RequestCache(Context context) {
        prefs = context.getSharedPreferences("request_cache", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the request under its RequestTag; requests with another tag are not kept.
     */
    public synchronized void store(Request request) {
        if (!(request.tag() instanceof RequestTag)) {
            return;
        }
        String id = ((RequestTag) request.tag()).getId();
        prefs.edit().putString(id, gson.toJson(new SerializableRequest(request))).apply();
        // The request is being sent right now; load() must not send it a second time.
        inFlight.add(id);
    }

    public synchronized void remove(Object tag) {
        if (tag instanceof RequestTag) {
            String id = ((RequestTag) tag).getId();
            inFlight.remove(id);
            prefs.edit().remove(id).apply();
        }
    }

    public synchronized void clear() {
        inFlight.clear();
        prefs.edit().clear().apply();
    }

    /**
     * True while a payment report is still waiting in the cache.
     */
    public synchronized boolean hasPurchase() {
        for (Object value : prefs.getAll().values()) {
            if (value instanceof String && ((String) value).contains("/payment/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends every kept request that is not already on its way; a request the server answered
     * is dropped from the cache, any other stays for the next load.
     */
    public synchronized void load() {
        if (ApiClient.getInstance() == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            final String id = entry.getKey();
            if (inFlight.contains(id) || !(entry.getValue() instanceof String)) {
                continue;
            }
            final RequestTag tag = new RequestTag(id);
            Request request;
            try {
                request = gson.fromJson((String) entry.getValue(), SerializableRequest.class).buildRequest(tag);
            } catch (RuntimeException e) {
                Logger.log("drop cached request", id, e);
                prefs.edit().remove(id).apply();
                continue;
            }
            inFlight.add(id);
            ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    synchronized (RequestCache.this) {
                        inFlight.remove(id);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    boolean answered = response.isSuccessful();
                    response.close();
                    if (answered) {
                        remove(tag);
                    } else {
                        synchronized (RequestCache.this) {
                            inFlight.remove(id);
                        }
                    }
                }
            });
        }
    }
}
