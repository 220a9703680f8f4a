/*
 * Contract for the login screen's presenter, covering account, guest and typed logins,
 * saved-account, bulletin and policy queries, and activity results. WGLoginActivity calls it and
 * treats a true return from onActivityResult as the result being consumed, so the SDK never sees
 * it.
 */
package com.obmevio.android;

import android.content.Intent;

import app.login2.LoginType;

public interface LoginPresenter extends BackStackCallback {
	void register(String account, String password, String email);

	void loginAsGuest();

	void cancelPolicy();

	String getDisplayName();

	boolean isBulletinRequired();

	boolean hasSavedLogin();

	boolean isPolicyRequired();

	void saveAccount(String account, String password);

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void completeLogin();

	void login(String account, String password);

	void loginWith(LoginType loginType);

	void loginWithSavedAccount();

	void skipToGuest();
}
