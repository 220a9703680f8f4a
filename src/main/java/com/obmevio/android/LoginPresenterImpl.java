/*
 * Drives the login screen. Every entry point (username and password, registration, Google, Play
 * Games guest, Line, Facebook, Nextidol, the saved account) first records who is logging in in the
 * presenter's fields, then starts an ApiClient request or a provider sign-in whose answer lands in
 * one of the callback fields. Provider answers lead to registerThirdParty or guestRegister. Server
 * answers go to loginCallback or the guest callback, which save the login in UserSession and call
 * completeLogin to hand apiResponse to the view. All paths share the fields, so a second start
 * before an answer arrives overwrites what that answer will be saved with.
 */
package com.obmevio.android;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.linesdk.LineApiError;
import api.ApiClient;
import com.obmevio.android.api.response.ApiResponse;
import app.login2.FacebookLogin;
import app.login2.GamesLogin;
import app.login2.GoogleLogin;
import app.login2.LineLogin;
import app.login2.LocalAccountStore;
import app.login2.LoginType;
import app.login2.OAuthLauncher;
import app.login2.UserSession;
import app.util.Logger;
import app.network.call.ApiCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenterImpl implements LoginPresenter {

    /**
     * Model name of this device, sent with loginPlatform and with the Google and Facebook
     * registerThirdParty calls.
     */
    private final String deviceModel = Build.MODEL;
    /**
     * These fields describe the login in progress: each entry point sets them before its request,
     * and loginCallback saves them with session.saveLogin when the answer arrives.
     */
    private LoginType loginPlatform;
    private String platformUid;
    private String password;
    private String userName;
    private String pictureUrl;

    private GamesLogin playGamesHelper;
    private GoogleLogin googleHelper;
    private LineLogin lineHelper;

    private LoginView view;
    private UserSession session;

    /**
     * 1 for logins with an existing account (login and the saved ObmeVio account) and 0 for
     * registration and provider logins; loginCallback and completeLogin look at it only when
     * loginPlatform is ObmeVio.
     */
    private int bindMode;
    /**
     * Set by showLoading and cleared by hideLoading; loginWithSavedAccount and loginAsGuest return
     * at once while it is true.
     */
    private boolean loading;
    /**
     * Answer of the last successful login, kept so that completeLogin can pass it to
     * view.onLoginFinished.
     */
    private ApiResponse apiResponse;

    LoginPresenterImpl(LoginView view, UserSession session) {
        this.view = view;
        this.session = session;
        // The provider helpers are read from the session once; onActivityResult, loginWith and
        // skipToGuest use these copies.
        this.playGamesHelper = session.getGamesLogin();
        this.googleHelper = session.getGoogleLogin();
        this.lineHelper = session.getLineLogin();

        // Field initializers, including the callback fields declared below, run before this body,
        // so every callback exists when the view receives the presenter.
        view.setPresenter(this);
    }

    private GoogleLogin.GoogleCallback googleCallback = new GoogleLogin.GoogleCallback() {
        @Override
        public void onSuccess(String id, String email, String name, String picture) {
            showLoading();
            bindMode = 0;
            loginPlatform = LoginType.Google;
            platformUid = id;
            password = "";
            userName = name;
            pictureUrl = picture;
            // The email is sent in two argument positions, and the answer goes straight to
            // loginCallback, so no registerCallback step follows.
            ApiClient.getInstance().getMemberService().registerThirdParty("google", email, id, deviceModel, email, "")
                    .enqueue(loginCallback);
        }

        @Override
        public void onFailure(ApiException e) {
            hideLoading();
            // A sign-in the user cancelled only clears the loading state; any other status code
            // shows its status name through moveToPosition.
            if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                view.moveToPosition(CommonStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
    };

    private GamesLogin.GamesCallback playGamesCallback = new GamesLogin.GamesCallback() {
        @Override
        public void onSuccess(String playerId, String authCode, String name) {
            // Guest logins keep the Play Games player id in password and leave platformUid as it
            // was; the guest id from the answer is saved as the account instead.
            loginPlatform = LoginType.Guest;
            password = playerId;
            userName = name;
            pictureUrl = "";
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("playerId", playerId);
            params.put("authCode", authCode);
            ApiClient.getInstance().getGuestService()
                    .guestRegister("google", GsonHolder.GSON.toJson(params))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse data) {
                            apiResponse = data;
                            session.saveLogin(LoginType.Guest, data.getData().getGuestId(),
                                    password, userName, pictureUrl);
                            // For example, isFirstLogin true on the answer gives playedGame false,
                            // so a first guest login counts as not having played.
                            data.getData().setPlayedGame(!data.getData().isFirstLogin());
                            data.getData().setPlatformUid(data.getData().getGuestId());
                            data.getData().setAccessToken(password);
                            data.getData().setType(loginPlatform.toString());
                            completeLogin();
                        }

                        @Override
                        public void onFailed(EventError error) {
                            hideLoading();
                            // Error code 1159 shows the guest-bind warning; every other error
                            // shows its message.
                            if (error.getErrorCode() == 1159) {
                                view.showGuestBindWarning();
                            } else {
                                view.moveToPosition(error.getMessage());
                            }
                        }
                    });
        }

        @Override
        public void onFailure(ApiException e) {
            hideLoading();
            if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                view.moveToPosition(CommonStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
    };

    private LineLogin.LineCallback lineCallback = new LineLogin.LineCallback() {
        @Override
        public void onSuccess(String id, String token, String name, String picture) {
            showLoading();
            bindMode = 0;
            loginPlatform = LoginType.Line;
            platformUid = id;
            password = "";
            userName = name;
            pictureUrl = picture;
            ApiClient.getInstance().getMemberService().registerThirdParty("line", id, id, name, "", "")
                    .enqueue(loginCallback);
        }

        @Override
        public void onCancel() {
            hideLoading();
        }

        @Override
        public void onFailure(LineApiError error) {
            hideLoading();
            view.moveToPosition(error.getMessage());
        }
    };

    private FacebookLogin.FacebookLoginCallback facebookCallback = new FacebookLogin.FacebookLoginCallback() {
        @Override
        public void onSuccess(String id, String tokenForBusiness, String name, String picture, String email) {
            showLoading();
            bindMode = 0;
            loginPlatform = LoginType.Facebook;
            platformUid = id;
            password = "";
            userName = name;
            pictureUrl = picture;
            ApiClient.getInstance().getMemberService()
                    .registerThirdParty("facebook", tokenForBusiness, id, deviceModel, email, "")
                    .enqueue(loginCallback);
        }

        @Override
        public void onCancel() {
            hideLoading();
        }

        @Override
        public void onError(Exception e) {
            hideLoading();
            view.moveToPosition(e.getMessage());
        }
    };

    private ApiCallback<ApiResponse> registerCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse data) {
            // Registration succeeded, so this logs in with the same platformUid and the MD5
            // password kept by register, and lets loginCallback finish.
            ApiClient.getInstance().getMemberService()
                    .loginPlatform(platformUid, password, deviceModel, "", "")
                    .enqueue(loginCallback);
        }

        @Override
        public void onFailed(EventError error) {
            hideLoading();
            view.moveToPosition(error.getMessage());
        }
    };

    private ApiCallback<ApiResponse> loginCallback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse data) {
            Logger.debug(data.getStatus(), data.getMessage());
            apiResponse = data;
            // The tokens and login details are saved on every success before any branch below,
            // including the bind branch that skips completeLogin.
            session.saveAccessToken(data.getData().getAccessToken(),
                    data.getData().getRefreshToken(), data.getData().getAccessTokenExpired());
            Logger.debug(new Object[]{Long.valueOf(data.getData().getAccessTokenExpired())});
            session.saveLogin(loginPlatform, platformUid, password, userName,
                    pictureUrl);
            data.getData().setType(loginPlatform.toString());
            // Overwrites fields of the answer per path: Guest takes its account and password from
            // the session, an ObmeVio registration (bindMode 0) is marked as a first login, and an
            // ObmeVio account login (bindMode 1) checks for a stored bind.
            if (loginPlatform == LoginType.Guest) {
                data.getData().setPlayedGame(true);
                data.getData().setPlatformUid(session.getAccount());
                data.getData().setAccessToken(session.getPassword());
            } else if (loginPlatform == LoginType.ObmeVio && bindMode == 0) {
                data.getData().setPlayedGame(false);
                data.getData().setFirstLogin(true);
            } else if (loginPlatform == LoginType.ObmeVio && bindMode == 1) {
                // When the session holds a bind for this uid, WGSDK.onBindAccount takes over and
                // completeLogin is not called; loading is cleared without view.updateLayouts.
                String caches = session.getBind(data.getData().getPlatformUid());
                if (caches != null) {
                    loading = false;
                    WGSDK.get().onBindAccount(caches, data.getData().getPlatformUid(),
                            data.getData().getAccessToken(), view);
                    return;
                }
            }
            completeLogin();
        }

        @Override
        public void onFailed(EventError error) {
            hideLoading();
            view.moveToPosition(error.getMessage());
        }
    };

    @Override
    public void cancelPolicy() {
        // Ends the screen through onLoginFinished with a failed ApiResponse carrying POLICY_CANCEL
        // and -1.
        view.onLoginFinished(ApiResponse.fail("POLICY_CANCEL", -1));
    }

    @Override
    public void login(String username, String password) {
        showLoading();
        bindMode = 1;
        loginPlatform = LoginType.ObmeVio;
        this.platformUid = username;
        this.password = password;
        userName = "";
        pictureUrl = "";
        // The password is sent as given, unlike register, which hashes it first.
        ApiClient.getInstance().getMemberService()
                .loginPlatform(username, password, deviceModel, "", "")
                .enqueue(loginCallback);
    }

    @Override
    public void register(String username, String password, String email) {
        showLoading();
        bindMode = 0;
        loginPlatform = LoginType.ObmeVio;
        this.platformUid = username;
        // Stored hashed so that registerCallback logs in with the same value the account was
        // registered with.
        this.password = StringUtils.md5(password);
        userName = "";
        pictureUrl = "";
        ApiClient.getInstance().getMemberService()
                .registerPlatform(username, this.password, email, "", "")
                .enqueue(registerCallback);
    }

    @Override
    public void completeLogin() {
        // Only an ObmeVio account login clears the cached bind; registration and provider logins
        // leave it in place.
        if (loginPlatform == LoginType.ObmeVio && bindMode == 1) {
            WGSDK.get().removeCacheBind();
        }
        FirebaseAnalytics.getInstance(WGSDK.get().getActivity()).setUserId(session.getAccount());
        LocalAccountStore.writeMarkerFile();
        WGSDK.get().scheduleDeviceCheckIn(loginPlatform);
        WGSDK.get().startLoginContinueTimer();
        // The steps above run in this order on every path; apiResponse must already have been set
        // by a login callback.
        view.onLoginFinished(apiResponse);
        view.showToast(session.getLoginTypeName(), session.getDisplayName());
    }

    @Override
    public void saveAccount(String account, String password) {
        session.login(LoginType.ObmeVio, account, password);
    }

    @Override
    public boolean isPolicyRequired() {
        // For example, policy version 3 against an agreed version 2 gives true; equal versions
        // give false.
        return WGSDK.get().getPolicyVersion() > session.getAgreedPolicyVersion();
    }

    @Override
    public boolean isBulletinRequired() {
        // A bulletin is needed only when bulletins are on and either a newer version exists or the
        // session asks for an update.
        return WGSDK.get().isBulletin() && (WGSDK.get().getBulletinVersion() > session.getSeenBulletinVersion()
                || session.needsBulletinUpdate());
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes match the ones passed to startActivityForResult in loginWith and
        // skipToGuest; each is handled here and reports true.
        switch (requestCode) {
            case 1002: // google
                googleHelper.handleSignInResult(data, googleCallback);
                return true;
            case 1003: // guest
                playGamesHelper.handleSignInResult(data, playGamesCallback);
                return true;
            case 1007: // line third party login
                lineHelper.handleLoginResult(data, lineCallback);
                return true;
        }
        // Any other code goes to LocalAccountStore, whose result is returned; an account it finds
        // logs in through login, so bindMode is 1.
        return LocalAccountStore.handleActivityResult(requestCode, resultCode, data,
                new LocalAccountStore.LocalLoginCallback() {
                    @Override
                    public void onAccount(String account, String password) {
                        Logger.debug(new Object[]{account});
                        login(account, password);
                    }

                    @Override
                    public void onCancelled() {
                        view.moveToPosition(view.getActivity().getResources().getString(R.string.wg_humao_failure));
                    }
                });
    }

    private void hideLoading() {
        loading = false;
        view.updateLayouts();
    }

    private void showLoading() {
        loading = true;
        view.removeViews();
    }

    @Override
    public void loginWithSavedAccount() {
        // Ignored while a login is already running.
        if (loading) {
            return;
        }
        showLoading();
        switch (session.getLoginType()) {
            case Guest:
                // A saved guest login does not sign in here: WGSDK's guest click listener is used
                // and the screen closes, or the guest warning shows when no listener is set.
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    WGSDK.get().clickGuestLogin();
                    view.finish();
                } else {
                    hideLoading();
                    view.showGuestWarning();
                }
                break;
            case ObmeVio:
                // Logs in again with the stored account and password, handled the same way as
                // login().
                bindMode = 1;
                loginPlatform = LoginType.ObmeVio;
                platformUid = session.getAccount();
                password = session.getPassword();
                userName = "";
                pictureUrl = "";
                ApiClient.getInstance().getMemberService()
                        .loginPlatform(platformUid, password, deviceModel, "", "")
                        .enqueue(loginCallback);
                break;
            // Provider types start the provider sign-in again through loginWith.
            case Google:
                loginWith(LoginType.Google);
                break;
            case Facebook:
                loginWith(LoginType.Facebook);
                break;
            case Line:
                loginWith(LoginType.Line);
                break;
            case Nextidol:
                loginWith(LoginType.Nextidol);
                break;
        }
    }

    @Override
    public void loginAsGuest() {
        if (loading) {
            return;
        }
        if (WGSDK.get().hasGuestLoginClickListener()) {
            WGSDK.get().clickGuestLogin();
            view.finish();
        } else {
            view.showGuestWarning();
        }
    }

    @Override
    public boolean hasSavedLogin() {
        return session.isLoggedIn();
    }

    @Override
    public String getDisplayName() {
        return session.getDisplayName();
    }

    @Override
    public void loginWith(LoginType loginType) {
        showLoading();
        loginPlatform = loginType;
        // Only loginPlatform is set here; for Google, Facebook and Line, bindMode and the other
        // fields are set by the provider callbacks when their sign-in succeeds.
        switch (loginType) {
            case Google:
                // Google and Line answer through onActivityResult with codes 1002 and 1007, while
                // Facebook answers facebookCallback directly.
                Intent intent = googleHelper.getSignInIntent();
                view.startActivityForResult(intent, 1002);
                break;
            case Facebook:
                session.getFacebookLogin().login(view.getActivity(), facebookCallback);
                break;
            case Line:
                Intent intent1 = lineHelper.getLoginIntent(view.getActivity());
                view.startActivityForResult(intent1, 1007);
                break;
            // Opens the registration page for this game code through WebLauncher; no login
            // callback is attached on this path.
            case Fumao:
                WebLauncher.openWebViewForResult(view.getActivity(), "https://member.game.example/lucky-cat/register?game_code=" +
                        WGSDK.get().getGameCode());
                break;
            case Nextidol:
                // The Nextidol answer goes straight to loginCallback, and the lambda stores the
                // account it receives in platformUid.
                OAuthLauncher.INSTANCE.launchLogin(view.getActivity(), loginCallback, account -> {
                    this.platformUid = account;
                    return null;
                });
                break;
        }
    }

    @Override
    public void skipToGuest() {
        // Starts the Play Games sign-in; the result comes back through onActivityResult with code
        // 1003 and goes to playGamesCallback.
        Intent intent = playGamesHelper.getSignInIntent();
        view.startActivityForResult(intent, 1003);
    }

    /**
     * Hides the progress and leaves the current screen.
     */
    @Override
    public void hideLoadingAndPop() {
        // Clearing loading lets loginWithSavedAccount and loginAsGuest accept the next tap.
        hideLoading();
        view.hideBall();
    }
}
