// Stand-in for the LINE SDK's login entry points (com.linecorp.linesdk.auth.LineLoginApi). No LINE
// login screen exists here: the intent names an action nothing answers, and the result is read
// from the extras below, which the login screen (or a test) puts in the returned intent.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** Name of a LineApiResponseCode; a missing one reads as CANCEL (the screen was closed). */
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PICTURE_URL = "picture_url";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private LineLoginApi() {
    }

    /**
     * Unlike the LINE SDK, whose login intent opens its own login screen, this intent names only
     * an action and the app's own package. Starting it throws ActivityNotFoundException unless an
     * activity of this app declares that action.
     */
    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String code = intent == null ? null : intent.getStringExtra(EXTRA_RESPONSE_CODE);
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError("Login was cancelled."));
        }
        LineApiResponseCode responseCode;
        try {
            responseCode = LineApiResponseCode.valueOf(code);
        } catch (IllegalArgumentException e) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("Unknown response code: " + code));
        }
        if (responseCode != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(responseCode, null, null,
                    new LineApiError(intent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("Login result has no user id or access token."));
        }
        String picture = intent.getStringExtra(EXTRA_PICTURE_URL);
        LineProfile profile = new LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME),
                picture == null ? null : Uri.parse(picture));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile,
                new LineCredential(new LineAccessToken(token)), null);
    }
}
