/*
 * LINE login for one channel ID. The caller starts the activity from getLoginIntent and passes the
 * result intent to handleLoginResult, which maps the SDK response code to the callback. Success
 * reports the user ID, the access token string, the display name and the picture URL, which is
 * empty when there is none. A user cancel and an authentication-agent error both count as a
 * cancel, and any other code goes to onFailure with the SDK's error data.
 */
package app.login2;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineLogin {
    private LineApiClient client;
    private String channelId;

    LineLogin(Context context, String channelId) {
        this.channelId = channelId;
        // The API client is used only for logout; login goes through the static LineLoginApi with
        // the stored channel ID.
        client = new LineApiClientBuilder(context, channelId).build();
    }

    public Intent getLoginIntent(Context context) {
        return LineLoginApi.getLoginIntent(context, channelId);
    }

    public void handleLoginResult(Intent intent, LineCallback callback) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(intent);
        switch (result.getResponseCode()) {
            case SUCCESS:
                callback.onSuccess(result.getLineProfile().getUserId(), result.getLineCredential().getAccessToken().getAccessToken(), result.getLineProfile().getDisplayName(),result.getLineProfile().getPictureUrl()!=null?result.getLineProfile().getPictureUrl().toString() :"");
                break;
            case CANCEL:
            case AUTHENTICATION_AGENT_ERROR:
                callback.onCancel();
                break;
            default:
                callback.onFailure(result.getErrorData());
                break;
        }
    }

    public void logout() {
        // The client call runs on a new thread instead of the caller's, and its result is not
        // checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.logout();
            }
        }).start();
    }

    public interface LineCallback {
        void onSuccess(String userId, String accessToken, String name, String pictureUrl);

        void onCancel();

        void onFailure(LineApiError error);
    }
}
