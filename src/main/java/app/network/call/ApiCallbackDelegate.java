/*
 * Turns Retrofit's onResponse and onFailure into ApiCallback success or failure. Unknown-host and
 * timeout exceptions become localized offline and timeout messages. Non-2xx responses report their
 * error body text. ApiResponse bodies are judged by their own success flag, and error code 1006
 * refreshes the access token, then retries a clone of the call with this same delegate. Every
 * notification runs on the executor when one is set, otherwise on the thread that invoked the
 * delegate.
 */
package app.network.call;

import api.AuthInterceptor;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import app.util.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ApiCallbackDelegate<T> implements Callback<T> {

    private ApiCallback<T> callback;
    private Executor executor;

    ApiCallbackDelegate(ApiCallback<T> callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

        if (t != null)
            Logger.log(t.getMessage());

        EventError eventError;
        if (t instanceof UnknownHostException) {
            eventError = new EventError(WGSDK.get().getString(R.string.wgstring_connection_offline));
        } else if (t instanceof SocketTimeoutException) {
            eventError = new EventError(WGSDK.get().getString(R.string.wgstring_request_timeout));
        } else {
            eventError = new EventError(t);
        }
        notifyFailure(eventError);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // The error body text becomes the message; if reading it throws, for example when
        // errorBody is null, that exception is reported instead.
        if (!response.isSuccessful()) {
            try {
                notifyFailure(new EventError(response.errorBody().string()));
            } catch (Exception e) {
                notifyFailure(new EventError(e));
            }
            return;
        }

        final T data = response.body();
        if (data == null) {
            notifyFailure(new EventError("body is empty"));
            return;
        }

        // Bodies that are not ApiResponse count as success once the HTTP status passed, with no
        // application-level error check.
        if (!(data instanceof ApiResponse)) {
            WGSDK.get().deleteCache(response.raw().request().tag());
            notifySuccess(data);
            return;
        }

        ApiResponse apiResponse = (ApiResponse) data;
        final boolean needsRefreshToken = apiResponse.getErrorCode() == 1006;
        if (apiResponse.isSuccess()) {
            WGSDK.get().deleteCache(response.raw().request().tag());
            notifySuccess(data);
        } else {
            if (needsRefreshToken) {
                try {
                    // refresh token and retry the request
                    AuthInterceptor.refreshAccessToken();
                    // A Retrofit Call runs only once, so a clone is needed; reusing this delegate
                    // means the retried response passes through this same logic, and returning
                    // here keeps a failure from also being reported.
                    call.clone().enqueue(this);
                    return;
                } catch (Exception e) {
                    // refresh token failed
                    e.printStackTrace();
                }
            }
            // Reached for ordinary API errors and also when the token refresh threw, so the caller
            // still gets the ApiResponse.
            notifyFailure(new EventError(apiResponse));
        }
    }

    private void notifySuccess(final T data) {
        // Without an executor the callback runs on the thread that called this delegate.
        if (executor == null) {
            callback.onSuccess(data);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    private void notifyFailure(final EventError eventError) {
        if (executor == null) {
            callback.onFailed(eventError);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(eventError);
            }
        });
    }
}
