package com.obmevio.android;

import android.content.Intent;

import app.login2.LoginType;

/**
 * The login logic behind LoginView. WGLoginActivity hands it to every BaseFragment it shows.
 */
public interface LoginPresenter extends BackStackCallback {
	void bindAccount(String userId, String password, String platformToken);

	void cancelLogin();

	void checkSession();

	String getUserId();

	boolean isBindRequired();

	boolean isGuest();

	boolean isPolicyRequired();

	void login(String account, String password);

	/**
	 * Returns true when the result was handled, so the activity does not forward it to WGSDK.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void onBindSuccess();

	void register(String account, String font);

	void setOnLoginListener(LoginType loginType);

	void showLoading();

	void skipToGuest();
}
