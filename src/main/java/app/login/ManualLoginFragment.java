/*
 * Account-and-password login screen. Submit sends the typed account and the MD5 hash of the typed
 * password to the parent's presenter, so the plain password is not passed on. The screen also
 * switches to quick registration, opens the forgot-password page in a web view, and shows the
 * other-login panel with sample mode always off.
 */
package app.login;

import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import api.ApiClient;

import base.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.utility.StringUtils;

import ui.register.QuickRegisterFragment;

public class ManualLoginFragment extends BaseFragment{
    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_manual_login;
    }

    @Override
    protected void setupViews(View rootView) {
        accountInput = rootView.findViewById(R.id.edittext_account);
        passwordInput = rootView.findViewById(R.id.edittext_password);
        // Resetting the typeface keeps the password field in the default font instead of the
        // monospace face a password input type can switch it to.
        passwordInput.setTypeface(Typeface.DEFAULT);
        // Sets the keyboard's action key to Done; no editor-action listener is attached here, so
        // login still goes through the submit button.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        rootView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither field is checked before sending; whatever was typed, empty or not, is
                // passed on, with only the password hashed.
                presenter.login(accountInput.getText().toString(), StringUtils.md5(passwordInput.getText().toString()));
            }
        });
        rootView.findViewById(R.id.textview_register_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(QuickRegisterFragment.class);
            }
        });

        rootView.findViewById(R.id.textview_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.openWebViewWithMode(getActivity(),
                        ApiClient.getInstance().getForgotPasswordUrl(),false);
            }
        });

        LoginOtherBinder.bind(rootView.findViewById(R.id.view_login_other),presenter,false);
    }
}
