/*
 * Main quick-login screen and the base class of AuthLoginFragment. setupViews binds the
 * other-login panel, then finds the guest, own-account, policy, bulletin and optional clean-data
 * buttons and keeps them in protected fields so subclasses can hide them. Guest login goes to the
 * presenter through a debounced listener, and the own-account button switches to
 * ManualLoginFragment. The policy and bulletin buttons open their screens on top, with the policy
 * in view-only mode. The clean-data button asks for confirmation, then logs the account out and
 * shows a notice whose close button finishes the activity and asks the SDK to log in again.
 */
package app.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import base.BaseFragment;
import bulletin.BulletinFragment;

import com.obmevio.android.DebouncedClickListener;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import ui.policy.PolicyFragment;

public class QuickLoginFragment extends BaseFragment{
    protected View guestButton;
    protected View obmevioButton;
    protected View policyButton;
    protected View bulletinButton;
    protected View cleanDataButton;

    /**
     * Reached only after the user confirms; logout happens before the notice appears, so closing
     * the notice cannot undo it.
     */
    private void showDeleteAccountDialog() {
        account.logout(true);
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.wg_del_account_over))
                .setPositiveButton(getString(R.string.wg_close), (dialog, which)->{
                        getActivity().finish();
                        WGSDK.get().reLogin();
                        dialog.dismiss();
                })
                  .show();
    }

    public static QuickLoginFragment newInstance() {
        return new QuickLoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login_quickly;
    }

    @Override
    protected void setupViews(View rootView) {
        // Bound before the buttons with sample mode off; AuthLoginFragment binds the same panel
        // again afterwards with its own flag.
        LoginOtherBinder.bind(rootView.findViewById(R.id.view_login_other),presenter,false);
        guestButton = rootView.findViewById(R.id.textview_guest_login);
        guestButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loginAsGuest();
            }
        }));
        obmevioButton = rootView.findViewById(R.id.view_obmevio_login);
        obmevioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(ManualLoginFragment.class);
            }
        });
        policyButton = rootView.findViewById(R.id.textview_user_policy);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle argument = new Bundle();
                // The view-only flag travels as a fragment argument for PolicyFragment to read.
                argument.putBoolean("EXTRA_VIEW_ONLY", true);
                openFragmentWithArgs(PolicyFragment.class, argument);
            }
        });
        bulletinButton = rootView.findViewById(R.id.textview_bulletin);
        bulletinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(BulletinFragment.class);
            }
        });

        cleanDataButton = rootView.findViewById(R.id.textview_clean_data);
        // Layouts without this view leave the field null, and no listener is attached.
        if (cleanDataButton != null) {
            cleanDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.wgstring_warning))
                            .setMessage(getString(R.string.wg_del_account_ask))
                            .setNegativeButton(getString(R.string.wgstring_confirm), (dialog, which)->{
                                    showDeleteAccountDialog();
                                    dialog.dismiss();
                                })
                            .setPositiveButton(getString(R.string.wg_close), (dialog, which) -> {
                                dialog.dismiss();
                            })
                              .show();
                }
            });
        }
    }
}
