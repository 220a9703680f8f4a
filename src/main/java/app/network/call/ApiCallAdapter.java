/*
 * Wraps each Retrofit call in a RetrofitApiCall that delivers results through the Retrofit
 * instance's callback executor; responseType tells Retrofit which body type to convert responses
 * into.
 */
package app.network.call;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;

final class ApiCallAdapter<R> implements CallAdapter<R, ApiCall<R>> {

    private final Type type;
    private final Executor callbackExecutor;

    ApiCallAdapter(Type type, Executor callbackExecutor) {
        this.type = type;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public Type responseType() {
        return type;
    }

    @Override
    public ApiCall<R> adapt(Call<R> call) {
        return new RetrofitApiCall<>(call, callbackExecutor);
    }
}
