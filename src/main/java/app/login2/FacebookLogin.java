/*
 * Facebook login that ends in a profile lookup. login stores the caller's callback weakly. If the
 * current access token is already active it goes straight to fetchProfile; otherwise it starts the
 * SDK login with public_profile and email read permissions. The handlers registered in the
 * constructor receive the SDK result: success also leads to fetchProfile, while cancel and error
 * are forwarded to the callback. fetchProfile asks the Graph API 'me' request for the business
 * token, name, picture and email, and reports them together with the user id.
 */
package app.login2;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {
    /**
     * Weak, so this object does not keep the caller alive; once the callback has been collected,
     * every later result is dropped without notice.
     */
    private WeakReference<FacebookLoginCallback> callbackRef;

    /**
     * The CallbackManager passed in must also be given the activity's results, or these handlers
     * never run.
     */
    FacebookLogin(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A fresh login still needs the profile fields, so it goes through the same lookup
                // as an already-active token.
                fetchProfile();
            }

            @Override
            public void onCancel() {
                if (callbackRef.get() == null) return;
                callbackRef.get().onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                if (callbackRef.get() == null) return;
                callbackRef.get().onError(exception);
            }
        });
    }

    public void login(Activity activity, FacebookLoginCallback callback) {
        callbackRef = new WeakReference<>(callback);
        if (AccessToken.isCurrentAccessTokenActive()) {
            fetchProfile();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    private void fetchProfile() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (callbackRef.get() == null) return;
                if (response.getError() != null) {
                    callbackRef.get().onError(response.getError().getException());
                } else {
                    // Stays empty when any level of picture.data.url is absent, so a missing
                    // picture does not fail the login.
                    String pictureUri = "";
                    try {
                        if (object.has("picture") && object.getJSONObject("picture").has("data") && object.getJSONObject("picture").getJSONObject("data").has("url")) {
                            pictureUri = object.getJSONObject("picture").getJSONObject("data").getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // id, token_for_business and name are required: getString throws when one
                        // is missing, and that becomes onError. email uses optString, so a missing
                        // email arrives as an empty string.
                        callbackRef.get().onSuccess(object.getString("id"),
                                object.getString("token_for_business"),
                                object.getString("name"),
                                pictureUri,object.optString("email"));
                    } catch (Exception e) {
                        callbackRef.get().onError(e);
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business,name,picture,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public interface FacebookLoginCallback {
        void onSuccess(String id, String tokenForBusiness, String name, String pictureUri,String email);

        void onCancel();

        void onError(Exception e);
    }
}
