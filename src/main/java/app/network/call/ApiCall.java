/*
 * Abstracts an HTTP request that runs either through a callback or blocking.
 */
package app.network.call;

import java.io.IOException;

public interface ApiCall<T> {
    void enqueue(ApiCallback<T> callback);

    T execute() throws IOException;
}
