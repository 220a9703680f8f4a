/*
 * Declares the task endpoints, whose paths resolve under the task base URL with its gameCode
 * segment; AuthInterceptor swaps access_token for the session token on a valid login and renames
 * each parameter and form field with a wg_ prefix before signing.
 */
package api;

import app.network.call.ApiCall;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TasksResponseData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TaskApi {
    @POST(value = "task/check-status")
    ApiCall<BaseResponse<TasksResponseData>> checkTaskStatus(@Query("access_token") String accessToken);

    @FormUrlEncoded
    @POST(value = "task/add-value")
    ApiCall<ApiResponse> addTaskValue(@Query("access_token") String accessToken, @Field("server_code") String serverCode, @Field("type") String type, @Field("value") String value);
}
