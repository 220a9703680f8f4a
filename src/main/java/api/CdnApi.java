/*
 * Retrofit declarations for two static JSON documents fetched per game code: a policy contents
 * file and a version-specific file, both sent with a skip:1 header.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.response.PolicyResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface CdnApi {
    @Headers({"skip:1"})
    @GET("policy/{gameCode}/contents.json")
    ApiCall<PolicyResponse> getPolicy(@Path("gameCode") String gameCode);

    @Headers({"skip:1"})
    @GET("version/{gameCode}/{version}.json")
    ApiCall<CdnResponse> getCdnVersion(@Path("gameCode") String gameCode,
                                       @Path("version") String version);
}
