/*
 * Retrofit endpoints for guest accounts, all form-encoded POSTs. Apart from registration, each
 * call identifies the guest with a guest_id field rather than an access token. The calls cover
 * registration, binding the guest to a username and password, device check-in, play logging,
 * freezing, and setting or deleting a role on a server.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GuestApi {
    /**
     * source and auth_data are the only inputs, so no guest_id is needed to register.
     */
    @POST("guest/register")
    @FormUrlEncoded
    ApiCall<ApiResponse> guestRegister(@Field("source") String source,
                                       @Field("auth_data") String authData);

    /**
     * The password is sent as a form field in the POST body, URL-encoded by Retrofit and not
     * otherwise transformed here.
     */
    @POST("guest/bind-account")
    @FormUrlEncoded
    ApiCall<ApiResponse> guestBindAccount(@Field("guest_id") String guestId,
                                          @Field("username") String username,
                                          @Field("password") String password);

    @POST("guest/check-in-device-id")
    @FormUrlEncoded
    ApiCall<BaseResponse> guestCheckInDeviceId(@Field("guest_id") String guestId,
                                               @Field("platform") String platform,
                                               @Field("device_id") String deviceId,
                                               @Field("adjust_attribution") String adjustAttribution);

    /**
     * Unlike the other guest calls, this one also sends access_token, placed in the URL query
     * while the remaining values go in the form body.
     */
    @FormUrlEncoded
    @POST("guest/write-play-game-log")
    ApiCall<BaseResponse> guestWritePlayGameLog(@Query("access_token") String accessToken,
                                                @Field("password") String password,
                                                @Field("device_platform") String devicePlatform,
                                                @Field("device") String device,
                                                @Field("server_code") String serverCode,
                                                @Field("guest_id") String guestId,
                                                @Field("role_name") String roleName);

    /**
     * Takes the password alongside guest_id, as guestBindAccount does.
     */
    @POST("guest/freeze")
    @FormUrlEncoded
    ApiCall<ApiResponse> guestFreeze(@Field("guest_id") String guestId,
                                     @Field("password") String password);

    /**
     * The form carries guest_id, server_code, role_id and role_name in parameter order; the values
     * are identified by field name, not position.
     */
    @POST("guest/set-role")
    @FormUrlEncoded
    ApiCall<ApiResponse> guestSetRole(@Field("guest_id") String guestId,
                                      @Field("server_code") String serverCode,
                                      @Field("role_id") String gameRoleId,
                                      @Field("role_name") String gameRoleName);

    /**
     * Identifies the role only by guest and server code, with no role_id.
     */
    @POST("guest/delete-role")
    @FormUrlEncoded
    ApiCall<ApiResponse> guestDeleteRole(@Field("guest_id") String guestId,
                                         @Field("server_code") String serverCode);
}
