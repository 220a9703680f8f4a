/*
 * Retrofit declaration that fetches a game's poll definition JSON by game code, sent with the
 * skip:1 header.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.PollResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface PollApi {
    @Headers({"skip:1"})
    @GET("upload/poll/{gameCode}.json")
    ApiCall<PollResponse> getPoll(@Path("gameCode") String gameCode);
}
