/*
 * Register screen with account, password and optional email inputs, a terms checkbox, and a hint
 * that opens the policy in view-only mode. A submit click runs the checks in a fixed order and
 * asks for confirmation before registering.
 */
package ui.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.DialogHelper;

import com.obmevio.android.R;
import com.obmevio.android.utility.StringUtils;

import base.BaseFragment;

import ui.policy.PolicyFragment;

/**
 * Validates account, password and optional email, then calls presenter.register once the
 * user confirms the account name.
 */
public class QuickRegisterFragment extends BaseFragment {

    private EditText accountInput;
    private EditText passwordInput;
    private EditText emailInput;

    private CheckBox registerCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_quick_register;
    }

    @Override
    protected void setupViews(View root) {
        accountInput = root.findViewById(R.id.edittext_account);

        passwordInput = root.findViewById(R.id.edittext_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        emailInput = root.findViewById(R.id.edittext_email);
        root.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are read at click time and held as finals, so the dialog listener uses
                // exactly the strings that passed the checks.
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                final String email = emailInput.getText().toString();

                // Checks stop at the first failure, so only one message appears; for example, an
                // unticked box reports the terms warning even if the account is also invalid.
                if (!registerCheckBox.isChecked())
                    showMessage(R.string.wgstring_terms_of_service_warning);
                else if (!StringUtils.validAccount(account))
                    showMessage(R.string.wgstring_account_error);
                else if (!StringUtils.validPassword(password))
                    showMessage(R.string.wgstring_password_error);
                else if (account.equals(password))
                    showMessage(R.string.wgstring_password_error2);
                else if (!email.isEmpty() && !StringUtils.validEmail(email))
                    showMessage(getString(R.string.wgstring_email_error));
                else {
                    DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.wgstring_check_again_title)
                            .setMessage(getString(R.string.wgstring_check_again_message, account))
                            .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty email is passed as null rather than as an empty
                                    // string.
                                    presenter.register(account, password, email.isEmpty() ? null : email);
                                }
                            })
                            .setNegativeButton(R.string.wgstring_cancel, null));
                }
            }
        });

        // Assigned after the submit listener is attached; the listener reads this field only when
        // clicked, by which time this line has run.
        registerCheckBox = root.findViewById(R.id.checkbox_register);

        root.findViewById(R.id.textview_register_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // EXTRA_VIEW_ONLY makes PolicyFragment use its register layout and skip its
                // policy-updated alert.
                args.putBoolean("EXTRA_VIEW_ONLY", true);
                openFragmentWithArgs(PolicyFragment.class, args);
            }
        });
    }
}
