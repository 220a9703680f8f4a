package api;

import app.util.Logger;

import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each request and response when the SDK is initialised and logging is enabled.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Before init, the call passes straight through with no logging and no loadCache.
        if (!WGSDK.isInit()) {
            return chain.proceed(request);
        }

        if (WGSDK.get().isEnableLog()) {
            String requestLog = String.format("Request %s%n%s",
                    request.url(),
                    StringUtils.bodyToString(request));

            WGSDK.get().logRequest(requestLog);
            Logger.log("requestLog", requestLog, request.headers());
        }

        Response response;
        try {
            response = chain.proceed(request);
        } finally {
            WGSDK.get().loadCache();
        }

        // A response body can be read only once, so it is read fully into memory here and rebuilt
        // below. This happens even with logging off.
        String responseString = response.body().string();

        if (WGSDK.get().isEnableLog()) {
            Response logResponse = response.networkResponse();
            // networkResponse is null when the response came from the cache; the outer response's
            // code is logged instead.
            int code = logResponse != null ? logResponse.code() : response.code();
            String responseLog = String.format(Locale.ENGLISH, "Response %s %s responseTime=%dms%n%s",
                    code,
                    response.request().url(),
                    (response.receivedResponseAtMillis() - response.sentRequestAtMillis()),
                    responseString);

            WGSDK.get().logResponse(responseLog);
            Logger.log("responseLog", responseLog);
        }

        // The rebuilt body keeps the original content type; interceptors and callers above this
        // one read this copy.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseString))
                .build();
    }
}
