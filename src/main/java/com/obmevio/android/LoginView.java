/*
 * Contract for the login screen, implemented by WGLoginActivity. It covers finishing, toasts,
 * guest warnings, starting activities for results and receiving the final ApiResponse, and it also
 * inherits setPresenter and BindResultCallback.
 */
package com.obmevio.android;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.home.bind.BindResultCallback;

public interface LoginView extends PresenterView<LoginPresenter>, BindResultCallback {
	void finish();

	AppCompatActivity getActivity();

	LoginPresenter getPresenter();

	void onLoginFinished(ApiResponse response);

	void showGuestBindWarning();

	void showGuestWarning();

	void showToast(String loginTypeName, String displayName);

	void startActivityForResult(Intent intent, int requestCode);
}
