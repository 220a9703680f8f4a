/*
 * Retrofit declarations that send store purchases to the server for Google Play, ONE store and
 * Samsung. A separate call requests a ONE store payload for a given product. Each call puts the
 * access token in the query and the purchase and identity details in the form body.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentApi {
    /**
     * Forwards the purchase data and its signature as separate form fields alongside game_info;
     * Header_retry is omitted from the request when passed as null.
     */
    @POST("payment/google")
    @FormUrlEncoded
    ApiCall<ApiResponse> payGoogle(@Query("access_token") String accessToken,
                                   @Field("server_code") String serverCode,
                                   @Field("role_name") String roleName,
                                   @Field("guest_id") String guestId,
                                   @Field("inapp_purchase_data") String inappPurchaseData,
                                   @Field("inapp_data_signature") String inappDataSignature,
                                   @Field("game_info") String gameInfo,
                                   @Header("Header_retry") String retry);

    /**
     * Declares a static cache: 1 header instead of a per-call Header_retry. It sends the payload
     * and purchase_id without server_code or role_name.
     */
    @POST("payment/one-store")
    @FormUrlEncoded
    @Headers({"cache: 1"})
    ApiCall<ApiResponse> payOneStore(@Query("access_token") String accessToken,
                                     @Field("payload") String payload,
                                     @Field("purchase_id") String purchaseId,
                                     @Field("guest_id") String guestId,
                                     @Field("game_info") String gameInfo);

    /**
     * Sends the same server, role and guest fields as the other payment calls, plus the in-app
     * product id the payload is requested for.
     */
    @POST("payment/one-store-payload")
    @FormUrlEncoded
    ApiCall<ApiResponse> getOneStorePayload(@Query("access_token") String accessToken,
                                            @Field("server_code") String serverCode,
                                            @Field("role_name") String roleName,
                                            @Field("guest_id") String guestId,
                                            @Field("inapp_product_id") String inappProductId);

    /**
     * Samsung purchases send the order, purchase and product ids as three separate fields; like
     * payGoogle, it accepts an optional Header_retry value.
     */
    @POST("payment/samsung")
    @FormUrlEncoded
    ApiCall<ApiResponse> paySamsung(@Query("access_token") String accessToken,
                                    @Field("server_code") String serverCode,
                                    @Field("role_name") String roleName,
                                    @Field("guest_id") String guestId,
                                    @Field("inapp_order_id") String inAppOrderId,
                                    @Field("inapp_purchase_id") String inAppPurchaseId,
                                    @Field("inapp_product_id") String inAppProductId,
                                    @Field("game_info") String gameInfo,
                                    @Header("Header_retry") String retry);
}
