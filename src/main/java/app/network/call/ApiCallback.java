/*
 * Receives an ApiCall outcome: the parsed model or an EventError.
 */
package app.network.call;

import com.obmevio.android.event.EventError;

public interface ApiCallback<T> {

    void onSuccess(T model);

    void onFailed(EventError error);
}
