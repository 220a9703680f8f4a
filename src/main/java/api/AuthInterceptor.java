/*
 * Rewrites each outgoing request into the signed form the backend expects. Query and form-body
 * parameter names are normalized, several values are forced from the session or the device, and
 * fixed fields (game code, time, sdk version, udid, platform) are added. An md5 over the sorted,
 * unprefixed parameters plus the game secret is then appended as wg_sig. Requests pass through
 * untouched before WGSDK is initialized, and requests with a skip header go out unsigned; a
 * logged-in user's expired access token is refreshed synchronously before signing.
 */
package api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.Logger;
import app.login2.UserSession;
import app.model.RequestTag;
import app.network.call.ApiCall;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    private final String deviceModel = Build.MODEL;

    /**
     * Drops everything up to and including the first wg_, not only a leading one: wg_device gives
     * device and a_wg_b gives b; names without wg_ pass through.
     */
    private String stripWgPrefix(String input) {
        int index = input.indexOf("wg_");
        if (index != -1) {
            return input.substring(index + "wg_".length());
        }
        return input;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // WGSDK uninit
        if (!WGSDK.isInit()) {
            return chain.proceed(request);
        }

        // test request ( for sdk test uri )
        // request.header("test") != null  ==> sdk uri + "-test"
        if (request.header("test") != null && ApiClient.getInstance().isDebug()) {
            // Only the first path segment gets the suffix, and only once: /foo/bar becomes
            // /foo-test/bar, and a segment already ending in -test is left alone.
            String uri = request.url().pathSegments().get(0);
            if (!uri.endsWith("-test")) {
                HttpUrl url = request.url().newBuilder().setPathSegment(0, uri + "-test").build();
                request = request.newBuilder().url(url).build();
            }
        }

        // 不 sign query string
        if (request.header("skip") != null) {
            // Goes out without gameCode replacement or signing, with a 10-second connect timeout
            // in place of the client's 60.
            return chain.withConnectTimeout(10, TimeUnit.SECONDS).proceed(request);
        }
        // user context
        UserSession userSession = WGSDK.get().getUserContext();
        Logger.log(userSession.hashCode(), userSession.getAccessToken());
        // Unix seconds, used both in the signed map and in wg_time so the two match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // construct query string
        HttpUrl.Builder urlBuilder = HttpUrl.get(request.url().toString().replace("gameCode", WGSDK.get().getGameCode())).newBuilder();
        // to store query string key-value pairs for signature
        Map<String, String> paraMap = new TreeMap<>();
        FormRequestBody.Builder bodyBuilder = new FormRequestBody.Builder();
        // RequestBody -> FormBody
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); ++i) {
                String key = body.name(i);
                String value = body.value(i);
                key = stripWgPrefix(key);
                // In bodies guest_id is filled only when empty, while the query branch below
                // always overwrites it for guests.
                if (key.equals("guest_id") && TextUtils.isEmpty(value) && userSession.isGuest()) {
                    value = userSession.getAccount();
                } else if (key.equals("device_platform")) {
                    value = "1";
                } else if (key.equals("device")) {
                    value = deviceModel;
                }

                paraMap.put(key, value);
                bodyBuilder.add("wg_" + key, value);
            }
        }
        // QueryParameters
        for (int qsi = 0; qsi < request.url().querySize(); ++qsi) {
            String key = request.url().queryParameterName(qsi);
            String value = request.url().queryParameterValue(qsi);
            // remove old parameters
            urlBuilder.removeAllQueryParameters(key);
            // update access_token
            key = stripWgPrefix(key);
            // Only for a valid login; otherwise the caller's value is kept. A failed refresh
            // surfaces as an IOException, so the call fails instead of going out with the expired
            // token.
            if (key.equals("access_token") && userSession.isValidLogin()) {
                if (userSession.isAccessTokenExpired()) {
                    try {
                        refreshAccessToken();
                    } catch (Exception e) {
                        throw new IOException("access token invalid");
                    }
                }
                value = userSession.getAccessToken();
            } else if (key.equals("guest_id") && userSession.isGuest()) {
                value = userSession.getAccount();
            } else if (key.equals("device_platform")) {
                value = "1";
            } else if (key.equals("device")) {
                value = deviceModel;
            }


            paraMap.put(key, value);
            urlBuilder.addQueryParameter("wg_" + key, value);
        }
        // the parameter in paraMap has not been url encoded
        paraMap.put("game_code", WGSDK.get().getGameCode());
        paraMap.put("time", timestamp);
        paraMap.put("sdk_version", "2.4.4.8");
        paraMap.put("udid", WGSDK.get().getUdid());
        paraMap.put("platform", "1");
        //增加request轉try_request
        if (request.tag() instanceof RequestTag || request.header("Header_retry") != null) {
            paraMap.put("try_request", "1");
            urlBuilder.addQueryParameter("wg_try_request", "1");
        }

        urlBuilder.addQueryParameter("wg_game_code", WGSDK.get().getGameCode());
        urlBuilder.addQueryParameter("wg_time", timestamp);
        urlBuilder.addQueryParameter("wg_sdk_version", "2.4.4.8");
        urlBuilder.addQueryParameter("wg_udid", WGSDK.get().getUdid());
        urlBuilder.addQueryParameter("wg_platform", "1");
        // sign query string
        String queryString = StringUtils.queryString(paraMap);
        Logger.log(queryString);
        // Body fields count toward the signature; a POST body that is not a form does not.
        urlBuilder.addQueryParameter("wg_sig", StringUtils.md5(queryString + WGSDK.get().getGameSecret()));
        // fill up to new request
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        if (request.method().equals("POST")) {
            if (request.body() instanceof FormBody) {
                requestBuilder.post(bodyBuilder.build());
            } else {
                requestBuilder.post(request.body());
            }
        }
        if (request.tag() != null) {
            requestBuilder.tag(request.tag());
        }
        Request processedRequest = requestBuilder.build();
        // 讓api可以快取當前值
        if (request.header("cache") != null) {
            // A random RequestTag gives an untagged request an identity before it is stored in the
            // cache.
            if (request.tag() == null) {
                // 若原request無tag，則自訂tag
                requestBuilder.tag(new RequestTag(UUID.randomUUID().toString()));
                processedRequest = requestBuilder.build();
            }
            WGSDK.get().storeCache(processedRequest);
        }
        Logger.log(processedRequest, request.header("cache"));
        // return interceptor
        return chain.proceed(processedRequest);
    }

    /**
     * Runs a blocking call through the same client, so this interceptor signs the refresh request
     * too; the returned tokens and expiry are saved to the session before the caller reads
     * getAccessToken.
     */
    public static void refreshAccessToken() throws IOException {
        // get refresh token
        String refreshToken = WGSDK.get().getUserContext().getRefreshToken();
        Log.w(WGSDK.TAG, "Get new accessToken...");
        ApiCall<ApiResponse> call = ApiClient.getInstance().getMemberService().refreshToken(refreshToken);
        ApiResponse response = call.execute();
        // save
        ResponseData account = response.getData();
        WGSDK.get().getUserContext().saveAccessToken(account.getAccessToken(), account.getRefreshToken(), account.getAccessTokenExpired());
        Log.w(WGSDK.TAG, "Get new accessToken success!");
    }
}
