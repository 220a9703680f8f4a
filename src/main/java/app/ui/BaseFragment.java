/*
 * Provides a base for fragments that inflate a subclass layout and hand the view to the subclass
 * only once the SDK is initialised. Navigation and progress changes never touch a fragment manager
 * here. Each one is sent as a local broadcast action, with the fragment class and arguments as
 * extras, to whatever receiver in the host listens for it. Alerts go through moveToPosition or
 * showMessage, which first broadcast the hide-progress action. The SDK locale is reapplied before
 * inflation and on each configuration change.
 */
package app.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.DialogHelper;
import app.login2.UserSession;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.widget.view.BallController;

import locale.LocaleHelper;

public abstract class BaseFragment extends Fragment implements BallController {

    /**
     * Set in onCreateView only when the SDK is initialised, just before initView runs, so
     * subclasses can rely on it inside initView and later.
     */
    protected UserSession userContext;

    protected abstract int getLayoutId();

    /**
     * Called once per onCreateView, after userContext is set, and never when the SDK is not
     * initialised.
     */
    protected abstract void initView(View view);

    protected void addFragment(Class<?> fragment) {
        addFragment(fragment, null);
    }

    protected void replaceFragment(Class<?> fragment) {
        replaceFragment(fragment, null);
    }

    @Override
    public void updateLayouts() {
        // Broadcasts the hide-progress action; the alert helpers below call this before every
        // dialog.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.HIDE_PROGRESS"));
    }

    @Override
    public void removeViews() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.SHOW_PROGRESS"));
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleHelper.setLocale(getActivity(), WGSDK.locale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating, so strings resolved from the layout use the
        // SDK's language.
        LocaleHelper.setLocale(getActivity(), WGSDK.locale);

        View view = inflater.inflate(getLayoutId(), container, false);

        // The header button is optional in subclass layouts; when present, a click pops the back
        // stack through hideBall.
        View button = view.findViewById(R.id.button_header);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBall();
                }
            });
        }

        // Returning null leaves the fragment without a view, and initView is skipped, so subclass
        // setup never runs before the SDK is ready.
        if (!WGSDK.isInit()) {
            return null;
        }
        userContext = WGSDK.get().getUserContext();

        initView(view);

        return view;
    }

    protected void addFragment(Class<?> fragment, Bundle args) {
        // The host gets the fragment class and the args, which may be null, as extras; this and
        // replaceFragment differ only in the action string.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.ADD_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", fragment)
                .putExtra("EXTRA_ARGS", args));
    }

    protected void replaceFragment(Class<?> fragment, Bundle args) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.REPLACE_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", fragment)
                .putExtra("EXTRA_ARGS", args));
    }

    public void showMessage(int resId) {
        // Returns quietly when detached, since getString needs the fragment attached to an
        // activity.
        if (getActivity() == null) {
            return;
        }
        moveToPosition(getString(resId));
    }

    @Override
    public void hideBall() {
        // Goes back by asking the host to pop its back stack; the header and close buttons both
        // end here.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.obmevio.android.action.POP_BACK_STACK"));
    }

    @Override
    public void moveToPosition(String message) {
        updateLayouts();
        DialogHelper.showAlert(getActivity(), message);
    }

    public void showMessage(String message, DialogInterface.OnClickListener listener) {
        updateLayouts();
        DialogHelper.showAlert(getActivity(), message, listener);
    }
}
