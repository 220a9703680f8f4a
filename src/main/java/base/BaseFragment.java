package base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.DialogHelper;
import app.login2.UserSession;

import com.obmevio.android.LoginPresenter;
import com.obmevio.android.WGSDK;

/**
 * Base of the login screens shown in WGLoginActivity's container_wg. The activity hands every
 * screen the LoginPresenter; navigation goes through the local broadcasts its
 * FragmentActionReceiver handles.
 */
public abstract class BaseFragment extends Fragment {

    protected LoginPresenter presenter;
    protected UserSession account;

    protected abstract int getLayoutId();

    protected abstract void setupViews(View rootView);

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = WGSDK.get().getUserContext();
        View view = inflater.inflate(getLayoutId(), container, false);
        setupViews(view);
        return view;
    }

    /**
     * Replaces the current screen; back returns to it.
     */
    protected void switchFragment(Class<?> fragment) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.ADD_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", fragment));
    }

    protected void openFragment(Class<?> fragment) {
        openFragmentWithArgs(fragment, null);
    }

    /**
     * Opens the screen on top of the current one; back closes it.
     */
    protected void openFragmentWithArgs(Class<?> fragment, Bundle args) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.REPLACE_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", fragment)
                .putExtra("EXTRA_ARGS", args));
    }

    protected void goBack() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.POP_BACK_STACK"));
    }

    protected void showMessage(int resId) {
        showMessage(getString(resId));
    }

    protected void showMessage(String message) {
        DialogHelper.showAlert(getActivity(), message);
    }
}
