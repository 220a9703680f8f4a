package base;

import android.view.View;

import com.obmevio.android.LoginPresenter;

/**
 * A login screen: an overlay screen that also holds the login presenter, which the login
 * activity hands to each screen it shows.
 */
public abstract class BaseFragment extends app.ui.BaseFragment {

    protected LoginPresenter presenter;

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initView(View view) {
        setupViews(view);
    }

    protected abstract void setupViews(View rootView);
}
