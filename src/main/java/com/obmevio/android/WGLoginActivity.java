/*
 * Hosts the login flow as an activity. It finishes at once unless WGSDK is initialized, then
 * builds a LoginPresenterImpl over the SDK's user context and swaps login fragments into
 * container_wg. On a fresh start it picks the first fragment from intent credentials or the
 * saved-login state, then stacks bulletin and policy screens when required. A DialogHelper shows
 * and hides loading, and a FragmentActionReceiver is registered only while resumed. The login
 * result goes to the SDK's login listener or, when none is set, back to the caller in the result
 * intent.
 */
package com.obmevio.android;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.DialogHelper;
import app.core.ImageUtils;
import app.util.Logger;
import bulletin.BulletinFragment;
import app.dialog.AlertDialogBuilder;
import base.BaseFragment;
import app.login.AuthLoginFragment;
import app.login.ManualLoginFragment;
import app.login.QuickLoginFragment;
import base.BaseActivity;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.utility.SystemUtils;
import com.obmevio.android.widget.view.FragmentBallListener;
import ui.policy.PolicyFragment;

public class WGLoginActivity extends BaseActivity implements LoginView, FragmentBallListener {

	/**
	 * Intent extra keys; EXTRA_RESPONSE is written into the returned intent, the others are read.
	 */
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_SIMPLE = "simple";
	public static final String EXTRA_RESPONSE = "response";
	public static final String EXTRA_BACKGROUND = "background";


	private DialogHelper loadingDialog;
	private FragmentActionReceiver actionReceiver;
	private LoginPresenter presenter;
	private AlertDialogBuilder statusFragment = null;

	/**
	 * background comes straight from EXTRA_BACKGROUND with no check before it is handed to
	 * ImageUtils.
	 */
	private void loadBackground(String background) {
		ImageView imageView = findViewById(R.id.imageview_background);
		imageView.setImageBitmap(ImageUtils.loadAssetBitmap(this, background));
	}

	/**
	 * With both extras non-empty, the credentials are saved and AuthLoginFragment(true) is shown,
	 * skipping bulletin and policy. Otherwise the saved-login state picks AuthLoginFragment(false)
	 * or QuickLoginFragment, with no back stack entry. Bulletin and then policy are pushed on top,
	 * so when both are required the policy screen ends up showing.
	 */
	private void handleIntentLogin() {
		String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
		String password = getIntent().getStringExtra(EXTRA_PASSWORD);
		Logger.log(account);

		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
			presenter.saveAccount(account, password);
			showFragment(AuthLoginFragment.newInstance(true), false);
			return;
		}

		showFragment(presenter.hasSavedLogin() ? AuthLoginFragment.newInstance(false) : QuickLoginFragment.newInstance(), false);

		if (presenter.isBulletinRequired()) {
			addFragment(new BulletinFragment());
		}

		if (presenter.isPolicyRequired()) {
			replaceFragment(new PolicyFragment(), true, "policy");
		}
	}

	/**
	 * Must run after setContentView, because loadBackground looks up imageview_background.
	 */
	private void initHelpers() {
		loadingDialog = new DialogHelper(this);
		actionReceiver = new FragmentActionReceiver(this);
		String background = getIntent().getStringExtra(EXTRA_BACKGROUND);
		loadBackground(background);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(SystemUtils.wrapLocale(newBase));
	}

	@Override
	public LoginPresenter getPresenter() {
		return presenter;
	}

	@Override
	public void updateLayouts() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismissProgress();
				}
			}
		});
	}

	@Override
	public void showGuestWarning() {
		int message = R.string.wgstring_guest_warning_message;
		int ok = R.string.wgstring_guest_warning_ok;
		// The cancel label depends on whether a saved login exists; that button has no listener,
		// so it only closes the dialog.
		String denied = getString(presenter.hasSavedLogin() ? R.string.wgstring_cancel : R.string.wg_login_other);
		DialogHelper.showDialog(new AlertDialog.Builder(this)
				.setTitle(R.string.wgstring_guest_warning_title)
				.setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.skipToGuest();
					}
				})
				.setNegativeButton(denied, null));
	}

	@Override
	public void removeViews() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.showProgress();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(requestCode, resultCode, data);
		// The presenter gets the first chance at the result; only results it does not consume go
		// to the SDK, and only while the SDK is initialized.
		if (presenter.onActivityResult(requestCode, resultCode, data)) {
			updateLayouts();
		} else if (WGSDK.isInit()) {
			WGSDK.get().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// With entries on the back stack, the key goes to super unless the policy fragment is
		// present. With an empty stack, an exit confirmation is shown instead.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			// The policy page cannot be left with the back key
			if (getFragmentManager().findFragmentByTag("policy") == null) {
				super.onBackPressed();
			}
		} else {
			DialogHelper.showDialog(new AlertDialog.Builder(this)
					.setTitle(R.string.wgstring_exit_game)
					.setMessage(R.string.wgstring_exit_game_desc)
					.setNegativeButton(R.string.wgstring_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WGSDK.get().exit(WGLoginActivity.this);
						}
					}));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// If the status dialog is showing, it is dismissed and the guest warning is built again
		// under the new configuration.
		if ((statusFragment != null) && (statusFragment.isShowing())) {
			statusFragment.dismiss();
			showGuestWarning();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter needs WGSDK.get(), so nothing below can run without it. Finishing inside
		// onCreate skips onResume and onPause, which leaves the null actionReceiver untouched, and
		// goes to onDestroy.
		if (!WGSDK.isInit()) {
			Log.e(WGSDK.TAG, "please init sdk first");
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// The presenter must exist before handleIntentLogin, which saves through it and hands it
		// to fragments.
		setPresenter(new LoginPresenterImpl(this, WGSDK.get().getUserContext()));
		initHelpers();
		// On recreation the framework restores the previous fragments, so the initial ones are not
		// added again.
		if (savedInstanceState != null) {
			return;
		}
		handleIntentLogin();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the loading dialog from outliving the activity.
		updateLayouts();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the receiver is registered only while the activity is in the
		// foreground.
		actionReceiver.unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		actionReceiver.register(this);
	}

	@Override
	public void setBindResult(boolean isSuccess) {
		if (isSuccess) {
			presenter.completeLogin();
			return;
		}
		updateLayouts();
		DialogHelper.showDialog(new AlertDialog.Builder(this)
				.setMessage(getString(R.string.wgstring_login_failed, presenter.getDisplayName()))
				.setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeViews();
						WGSDK.get().retryBind();
					}
				})
				.setNegativeButton(R.string.wgstring_cancel, null));
	}

	@Override
	public void removeFragment(Fragment fragment) {
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).setPresenter(presenter);
		}
		getFragmentManager().beginTransaction().add(R.id.container_wg, fragment).addToBackStack(null).commit();
	}

	@Override
	public void setPresenter(LoginPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void addFragment(Fragment fragment) {
		showFragment(fragment, true);
	}

	private void showFragment(Fragment fragment, boolean addToBackStack) {
		replaceFragment(fragment, addToBackStack, null);
	}

	/**
	 * Returns quietly when the current layout has no container_wg. BaseFragment instances get the
	 * presenter before the commit, so it is set before they attach. The tag lets onBackPressed
	 * find the policy fragment.
	 */
	private void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
		if (findViewById(R.id.container_wg) == null) {
			return;
		}
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).setPresenter(presenter);
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container_wg, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public void hideBall() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismissProgress();
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void showGuestBindWarning() {
		// The only button opens ManualLoginFragment on the back stack.
		DialogHelper.showDialog(new AlertDialog.Builder(this)
				.setTitle(R.string.wgstring_guest_bind_warning_title)
				.setMessage(R.string.wgstring_guest_bind_warning_message)
				.setPositiveButton(R.string.wgstring_wg_member_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addFragment(new ManualLoginFragment());
					}
				})
		);
	}

	@Override
	public void onLoginFinished(ApiResponse response) {
		// Clears the SDK login state first. A registered login listener gets the response
		// directly; otherwise it goes back in the launching intent under EXTRA_RESPONSE with
		// RESULT_OK. Either way the activity finishes.
		WGSDK.get().setLoginState(false);
		if (WGSDK.get().getLoginListener() != null) {
			WGSDK.get().getLoginListener().onLoginSuccess(response);
		} else {
			Intent result = getIntent();
			result.putExtra(EXTRA_RESPONSE, response);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	@Override
	public void moveToPosition(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismissProgress();
				DialogHelper.showAlert(getActivity(), message);
			}
		});
	}

	@Override
	public void showToast(String loginTypeName, String displayName) {
		// Skipped while finishing, so a late callback adds no toast after the screen closes. For
		// type X and name Y the text reads "X: Y" plus the localized suffix.
		if (isFinishing()) {
			return;
		}
		Toast toast = Toast.makeText(getApplicationContext(), loginTypeName + ": " + displayName + getString(R.string.wgstring_logining), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public AppCompatActivity getActivity() {
		return this;
	}
}
