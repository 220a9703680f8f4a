/*
 * Retrofit declarations for the main member service. They cover third-party and platform
 * registration and login, token refresh and validation, server codes and roles, customer-service
 * tickets, file upload, payment lists, the point shop and polls. Most member calls pass the token
 * as an access_token query parameter, even on form-encoded POSTs, while form fields carry the
 * payload. Several endpoints mirror a guest call keyed by guest_id, and some accept a per-call
 * Header_retry header or declare a static cache: 1 header.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.BuyBonusResponseData;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.response.PointsAndPurchasedInfoResponse;
import com.obmevio.android.api.response.UnEndCount;
import com.obmevio.android.api.response.UploadResponseData;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface MainApi {
    /**
     * Registers through an external account source; Retrofit omits any field whose argument is
     * null, such as an absent email.
     */
    @POST("third-party/register")
    @FormUrlEncoded
    ApiCall<ApiResponse> registerThirdParty(@Field("source") String source,
                                            @Field("unique_id") String uniqueId,
                                            @Field("open_id") String openId,
                                            @Field("device") String device,
                                            @Field("email") String email,
                                            @Field("device_platform") String devicePlatform);

    /**
     * Sends a single code field and returns the generic ApiResponse.
     */
    @POST("third-party/next-idol")
    @FormUrlEncoded
    ApiCall<ApiResponse> nextIdol(@Field("code") String code);


    /**
     * Creates a platform account; device and device_platform describe the client, as they do in
     * loginPlatform.
     */
    @POST("platform/register")
    @FormUrlEncoded
    ApiCall<ApiResponse> registerPlatform(@Field("username") String username,
                                          @Field("password") String password,
                                          @Field("email") String email,
                                          @Field("device") String device,
                                          @Field("device_platform") String devicePlatform);

    /**
     * Credentials travel in the form body, and location is one more form field sent with the
     * login.
     */
    @POST("platform/login")
    @FormUrlEncoded
    ApiCall<ApiResponse> loginPlatform(@Field("username") String username,
                                       @Field("password") String password,
                                       @Field("device") String device,
                                       @Field("device_platform") String devicePlatform,
                                       @Field("location") String location);

    /**
     * Takes the refresh token in the form body rather than in the query, unlike the calls that
     * pass access_token.
     */
    @POST("platform/refresh-token")
    @FormUrlEncoded
    ApiCall<ApiResponse> refreshToken(@Field("refresh_token") String refreshToken);

    /**
     * A GET with the token in the query string, so the token is part of the request URL and
     * appears in request logs when logging is enabled.
     */
    @GET("token/validate")
    ApiCall<ApiResponse> validateToken(@Query("access_token") String accessToken);

    /**
     * Header_retry is a per-call header that Retrofit omits when the argument is null.
     */
    @GET("member/get-server-code")
    ApiCall<ApiResponse> getMemberServerCode(@Query("access_token") String accessToken,
                                             @Query("server_group") String serverGroup,
                                             @Query("role_id") String roleId,
                                             @Header("Header_retry") String retry);

    /**
     * Member version of the guest device check-in, with identical form fields and access_token in
     * the query instead of guest_id.
     */
    @POST("member/check-in-device-id")
    @FormUrlEncoded
    ApiCall<BaseResponse> memberCheckInDeviceId(@Query("access_token") String accessToken,
                                                @Field("platform") String platform,
                                                @Field("device_id") String deviceId,
                                                @Field("adjust_attribution") String adjustAttribution);

    /**
     * Mixes a query token with form fields; unlike the guest variant there is no guest_id.
     */
    @FormUrlEncoded
    @POST("member/write-play-game-log")
    ApiCall<BaseResponse> writePlayGameLog(@Query("access_token") String accessToken,
                                           @Field("password") String password,
                                           @Field("device_platform") String devicePlatform,
                                           @Field("device") String device,
                                           @Field("role_name") String roleName,
                                           @Field("server_code") String serverCode);

    /**
     * The form body lists server_code, then role_name, then role_id; the values are identified by
     * field name, so this order differs harmlessly from the guest variant.
     */
    @POST("member/set-role")
    @FormUrlEncoded
    ApiCall<ApiResponse> setRole(@Query("access_token") String accessToken,
                                 @Field("server_code") String serverCode,
                                 @Field("role_name") String gameRoleName,
                                 @Field("role_id") String gameRoleId);

    @POST("member/delete-role")
    @FormUrlEncoded
    ApiCall<ApiResponse> deleteRole(@Query("access_token") String accessToken,
                                    @Field("server_code") String serverCode);

    /**
     * Guest counterpart of getMemberServerCode, keyed by guest_id instead of access_token and
     * taking the same optional Header_retry.
     */
    @GET("guest/get-server-code")
    ApiCall<ApiResponse> getGuestServerCode(@Query("guest_id") String guestId,
                                            @Query("server_group") String serverGroup,
                                            @Query("role_id") String roleId,
                                            @Header("Header_retry") String retry);

    @GET("game/get-servers")
    ApiCall<ApiResponse> getServers(@Query("access_token") String accessToken);

    @GET("service/get-reply-notify")
    ApiCall<ApiResponse> getReplyNotify(@Query("access_token") String accessToken);

    /**
     * The response type is parameterized, so the converter must build a BaseResponse typed with
     * UnEndCount.
     */
    @GET("service/get-un-end-count")
    ApiCall<BaseResponse<UnEndCount>> getUnEndCount(@Query("access_token") String accessToken);

    @GET("service/get-categories")
    ApiCall<ApiResponse> getCategories(@Query("access_token") String accessToken);

    /**
     * category and type are ints, which Retrofit form-encodes as decimal text; every other field
     * is sent as a string.
     */
    @FormUrlEncoded
    @POST("service/create")
    ApiCall<ApiResponse> createService(@Query("access_token") String accessToken,
                                       @Field("server_code") String serverCode,
                                       @Field("category") int category,
                                       @Field("type") int type,
                                       @Field("title") String title,
                                       @Field("paths") String paths,
                                       @Field("content") String content);


    /**
     * target, type and field go in the query, and each Part in the list becomes one part of the
     * multipart body.
     */
    @Multipart
    @POST("member/upload")
    ApiCall<BaseResponse<UploadResponseData>> uploadFile(@Query("access_token") String accessToken,
                                                         @Query("target") String target,
                                                         @Query("type") String type,
                                                         @Query("field") String field,
                                                         @Part List<MultipartBody.Part> partList);


    @GET("payment/get-list")
    ApiCall<PaymentResponse> getPaymentList(@Query("access_token") String accessToken,
                                            @Query("server_code") String serverCode);

    /**
     * Buys by product_id, and the typed response carries BuyBonusResponseData.
     */
    @POST("shop/buy")
    @FormUrlEncoded
    ApiCall<BaseResponse<BuyBonusResponseData>> buyProduct(@Query("access_token") String accessToken,
                                                           @Field("product_id") String productId);

    /**
     * A POST with no body parameters; only the token is sent, in the query.
     */
    @POST("shop/valid-points")
    ApiCall<BaseResponse<PointsAndPurchasedInfoResponse>> getValidPoints(@Query("access_token") String accessToken);

    /**
     * Sends both access_token and guest_id; either may be null and is then left out of the query.
     */
    @GET("poll/get-polled-ids")
    ApiCall<ApiResponse> getPolledIds(@Query("access_token") String accessToken,
                                      @Query("guest_id") String guestId);

    /**
     * The static cache: 1 header goes out on every call of this method, and the int ids are
     * form-encoded as decimal text.
     */
    @FormUrlEncoded
    @POST("poll/poll")
    @Headers({"cache: 1"})
    ApiCall<ApiResponse> submitPoll(@Query("access_token") String accessToken,
                                    @Query("guest_id") String guestId,
                                    @Field("poll_id") int pollId,
                                    @Field("poll_item_id") int pollItemId);
}
