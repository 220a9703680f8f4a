/*
 * Retrofit declarations fetching per-game static content by game code. Point products, tasks and
 * ad banners come back as JSON, and news comes back as plain text mapped to a String. Every call
 * sends both the skip:1 and test:1 headers.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.BannerResponse;
import com.obmevio.android.api.response.ProductResponse;
import com.obmevio.android.api.response.TasksResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface GameContentApi {
    @Headers({"skip:1", "test:1"})
    @GET("game-point-products/{gameCode}.json")
    ApiCall<ProductResponse> getProducts(@Path("gameCode") String gameCode);

    @Headers({"skip:1", "test:1"})
    @GET("game-tasks/{gameCode}.json")
    ApiCall<TasksResponse> getTasks(@Path("gameCode") String gameCode);

    @Headers({"skip:1", "test:1"})
    @GET("game-ad-banners/{gameCode}.json")
    ApiCall<BannerResponse> getBanners(@Path("gameCode") String gameCode);

    /**
     * A String result needs a converter that can produce plain strings, since this resource is a
     * .txt file rather than JSON.
     */
    @Headers({"skip:1", "test:1"})
    @GET("popup/{gameCode}/news.txt")
    ApiCall<String> getNews(@Path("gameCode") String gameCode);
}
