/*
 * Sends the common SDK's four requests through one shared OkHttpClient. Each public method builds
 * a GET or a JSON POST and hands it to send with an Answer, which forwards the result to the
 * caller's own callback type. send runs asynchronously, reads the reply envelope and passes
 * deliver either a data object or an error code and message. deliver posts to the main-looper
 * Handler and picks onData when data is non-null, so send must supply a data object on every
 * success. The one instance comes from getInstance.
 */
package com.ixlefen.commonsdk.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.YWCommonApplication;
import com.ixlefen.commonsdk.callback.OnCommonLimitTimeCallback;
import com.ixlefen.commonsdk.callback.OnCommonRealNameCallback;
import com.ixlefen.commonsdk.callback.OnCommonSDKInitCallback;
import com.ixlefen.commonsdk.callback.OnQueryServerTimeCallback;
import com.yw.game.sdk.http.ApiConfig;
import com.yw.game.sdk.utils.ChannelSDKUtils;
import com.yw.game.sdk.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the common SDK's server at ApiConfig's base URL (ApiConfig.init must have run).
 * Every answer is {"code": 0 for success, "msg": text, "data": ...}; the callbacks run on the
 * main thread.
 */
public class YWCommonSDKTask {
    private static final String TAG = YWCommonSDKTask.class.getSimpleName();
    /**
     * Content type of every POST body built by post.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Code given to onError when the server could not be reached or gave no readable answer.
     */
    public static final int ERROR_NETWORK = -1;

    private static YWCommonSDKTask instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Posting to this Handler moves each answer off OkHttp's background callback thread onto the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so first calls from two threads still share one instance, and with it one
     * client.
     */
    public static synchronized YWCommonSDKTask getInstance() {
        if (instance == null) {
            instance = new YWCommonSDKTask();
        }
        return instance;
    }

    /**
     * GET server/time; data {"time": seconds}.
     */
    public void getServerTime(Activity activity, final OnQueryServerTimeCallback callback) {
        Request request = new Request.Builder().url(ApiConfig.getBaseUrl() + "/server/time").build();
        send(request, new Answer() {
            @Override
            public void onData(JSONObject data) {
                // optLong yields 0 for a missing or non-numeric time, so the callback then gets
                // "0"; {"time": 1500} gives "1500".
                callback.onSuccess(String.valueOf(data.optLong("time")));
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * POST game/info with the game's params and the channel ids; data {config, message, ad}.
     */
    public void getGameInfo(Activity activity, JSONObject params, final OnCommonSDKInitCallback callback) {
        // Works on a copy so that adding the channel ids leaves the caller's params unchanged;
        // null params become an empty body.
        JSONObject body = copy(params);
        try {
            body.put("channelId", ChannelSDKUtils.getChannelId(activity));
            body.put("subChannelId", ChannelSDKUtils.getSubChannelId(activity));
        } catch (JSONException e) {
            L.e(TAG, e.toString());
        }
        send(post("/game/info", body), new Answer() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * POST game/limit-time for the logged-in user; data {isRealName, limitType, limitMsg, isBind, gameTime}.
     */
    public void limitGameTimeGet(Activity activity, final OnCommonLimitTimeCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // The ids are read when the request is built, so a later change only affects the next
            // call.
            body.put("gameId", YWCommonApplication.getGameId());
            body.put("openId", YWCommonApplication.getOpenId());
            body.put("channelId", ChannelSDKUtils.getChannelId(activity));
        } catch (JSONException e) {
            L.e(TAG, e.toString());
        }
        send(post("/game/limit-time", body), new Answer() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * POST user/real-name with the player's ID card number and name.
     */
    public void realNameTask(Activity activity, String idCard, String name, final OnCommonRealNameCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", YWCommonApplication.getGameId());
            body.put("openId", YWCommonApplication.getOpenId());
            body.put("idCard", idCard);
            body.put("name", name);
        } catch (JSONException e) {
            L.e(TAG, e.toString());
        }
        send(post("/user/real-name", body), new Answer() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                // OnCommonRealNameCallback.onError takes no arguments, so the code and message
                // stop here.
                callback.onError();
            }
        });
    }

    private static JSONObject copy(JSONObject params) {
        try {
            // Copies by printing and re-parsing the JSON; a parse failure also yields an empty
            // object.
            return params == null ? new JSONObject() : new JSONObject(params.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private Request post(String path, JSONObject body) {
        // The path is appended to the base URL as is, so every path passed in starts with a slash.
        return new Request.Builder().url(ApiConfig.getBaseUrl() + path)
                .post(RequestBody.create(JSON, body.toString())).build();
    }

    private void send(final Request request, final Answer answer) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e(TAG, request.url() + " failed: " + e);
                // String.valueOf turns a null exception message into the text "null".
                deliver(answer, ERROR_NETWORK, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read as text first; a missing body counts as an empty
                    // string.
                    String text = response.body() == null ? "" : response.body().string();
                    // A non-2xx status reports the HTTP status as the code and the raw body as the
                    // message, without parsing any JSON.
                    if (!response.isSuccessful()) {
                        deliver(answer, response.code(), text, null);
                        return;
                    }
                    // Text that is not a JSON object, including an empty body, throws
                    // JSONException and ends as ERROR_NETWORK below.
                    JSONObject json = new JSONObject(text);
                    // A reply without a code defaults to ERROR_NETWORK and so counts as a failure;
                    // for example {"msg":"x"} gives onError(-1, "x").
                    int code = json.optInt("code", ERROR_NETWORK);
                    if (code != 0) {
                        deliver(answer, code, json.optString("msg"), null);
                    } else {
                        JSONObject data = json.optJSONObject("data");
                        // Missing or non-object data becomes an empty object, because otherwise
                        // deliver would call onError with code 0.
                        deliver(answer, 0, null, data == null ? new JSONObject() : data);
                    }
                } catch (IOException | JSONException e) {
                    // Covers failures while reading the body as well as while parsing it.
                    deliver(answer, ERROR_NETWORK, e.toString(), null);
                } finally {
                    // Closes the response on every path, including the early return for a non-2xx
                    // status.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Answer answer, final int code, final String message, final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // Runs on the main thread; which method is called depends only on whether data
                    // is present, not on the code.
                    answer.onData(data);
                } else {
                    answer.onError(code, message);
                }
            }
        });
    }

    /**
     * Internal result form shared by every request; each public method adapts it to its own
     * callback.
     */
    private interface Answer {
        void onData(JSONObject data);

        void onError(int code, String message);
    }
}
