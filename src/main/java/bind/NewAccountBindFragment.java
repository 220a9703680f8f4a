/*
 * Collects a new account name, a password and an optional email, checks them, and asks the
 * presenter to register that account and bind the current account to it. The presenter is created
 * in initView and reports the outcome through setBindResult, which either confirms success or
 * offers a retry dialog.
 */
package bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.DialogHelper;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

import ui.policy.PolicyFragment;

public class NewAccountBindFragment extends BaseFragment implements BindView {

	private BindPresenter presenter;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText emailEdit;
	private CheckBox registerCheck;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_widget_new_account_bind;
	}

	/**
	 * On failure, the retry button clears the views and leaves the retry to WGSDK; the cancel
	 * button only closes the dialog.
	 */
	@Override
	public void setBindResult(boolean success) {
		if (success) {
			WGSDK.get().removeCacheBind();
			moveToPosition(getString(R.string.wgstring_account_bind_success));
			hideBall();
			hideBall();
		} else {
			updateLayouts();
			DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
					.setMessage(R.string.wgstring_bind_failed)
					.setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeViews();
							WGSDK.get().retryBind();
						}
					})
					.setNegativeButton(R.string.wgstring_cancel, null));
		}
	}

	@Override
	public void setPresenter(BindPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void initView(View view) {
		// The presenter's constructor already registers itself with this view through
		// setPresenter.
		setPresenter(new BindPresenterImpl(this, userContext));
		accountEdit = view.findViewById(R.id.edittext_account);
		passwordEdit = view.findViewById(R.id.edittext_password);
		passwordEdit.setTypeface(Typeface.DEFAULT);
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		emailEdit = view.findViewById(R.id.edittext_email);
		view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				String email = emailEdit.getText().toString();
				// Checks run in order and only the first failure is reported: the terms checkbox,
				// the account format, the password format, a password equal to the account, and
				// then the email, which may be left empty. For example, an account and a password
				// that are the same string are rejected with the second password error even if
				// both pass the format checks. An empty email is sent as null, and true makes the
				// presenter register before it binds.
				if (!registerCheck.isChecked())
					moveToPosition(getString(R.string.wgstring_terms_of_service_warning));
				else if (!StringUtils.validAccount(account))
					moveToPosition(getString(R.string.wgstring_account_error));
				else if (!StringUtils.validPassword(password))
					moveToPosition(getString(R.string.wgstring_password_error));
				else if (account.equals(password))
					moveToPosition(getString(R.string.wgstring_password_error2));
				else if (!email.isEmpty() && !StringUtils.validEmail(email))
					moveToPosition(getString(R.string.wgstring_email_error));
				else
					presenter.bindAccount(
							userContext.getAccount(),
							account, password, email.isEmpty() ? null : email,
							true);
			}
		});
		// This is assigned after the submit listener is set, which still works because the
		// listener reads it only when clicked.
		registerCheck = view.findViewById(R.id.checkbox_register);
		view.findViewById(R.id.textview_register_hint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Opens the policy screen in view-only mode.
				bundle.putBoolean("EXTRA_VIEW_ONLY", true);
				replaceFragment(PolicyFragment.class, bundle);
			}
		});
	}
}
