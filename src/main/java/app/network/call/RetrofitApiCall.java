/*
 * Implements ApiCall over a Retrofit Call. enqueue normally hands the call to Retrofit with an
 * ApiCallbackDelegate; when the static synchronous flag is set it runs the call inline and reports
 * the raw body. execute builds a blocking call on top of enqueue with a latch, and clone copies
 * the underlying Retrofit call so a request can run again.
 */
package app.network.call;

import com.obmevio.android.event.EventError;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;

public class RetrofitApiCall<T> implements ApiCall<T> {

    /**
     * Static, so one value governs every instance.
     */
    private static boolean synchronous = false;
    private final Call<T> call;
    private final Executor callbackExecutor;

    RetrofitApiCall(Call<T> call, Executor callbackExecutor) {
        this.call  = call;
        this.callbackExecutor = callbackExecutor;
    }


    @Override
    public void enqueue(ApiCallback<T> callback) {
        // This path skips ApiCallbackDelegate: any completed response, including an error status
        // with a null body, goes to onSuccess, and only IOException reaches onFailed.
        if (synchronous) {
            try {
                Response<T> response = call.execute();
                callback.onSuccess(response.body());
            } catch (IOException e) {
                callback.onFailed(new EventError(e));
            }
        } else {
            call.enqueue(new ApiCallbackDelegate<>(callback, callbackExecutor));
        }
    }

    @Override
    public T execute() throws IOException {
        // Blocks until the callback reports either a result or an error.
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<EventError> err = new AtomicReference<>();
        // A count of one lets whichever callback fires first release the await.
        final CountDownLatch latch = new CountDownLatch(1);

        enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T model) {
                result.set(model);
                latch.countDown();
            }

            @Override
            public void onFailed(EventError error) {
                err.set(error);
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new IOException("canceled");
        }

        T data = result.get();
        // A null result is treated as failure, so a success that delivered null also throws here.
        if (data == null) {
            throw new IOException(err.get());
        }
        return data;
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public ApiCall<T> clone() {
        // The Retrofit call is copied because each one executes only once, while the callback
        // executor is shared.
        return new RetrofitApiCall<>(call.clone(), callbackExecutor);
    }

}
