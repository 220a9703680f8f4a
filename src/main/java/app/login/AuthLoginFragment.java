/*
 * Login screen for a returning user: it extends the quick-login screen and adds the saved
 * account's name and a picture chosen by its login type, and tapping either logs in with that
 * saved account. The 'isSample' argument is set through newInstance and read back in onCreate. It
 * switches on a sample mode that hides the other-login panel and the guest, own-account, policy
 * and bulletin buttons. The presenter and account come from the parent, and the parent's
 * setupViews assigns the button fields, so super.setupViews has to run first.
 */
package app.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.DebouncedClickListener;
import com.obmevio.android.R;

public class AuthLoginFragment extends QuickLoginFragment {
    private boolean sampleMode = false;
    /**
     * One listener instance serves both the picture and the name.
     */
    private View.OnClickListener savedAccountClickListener = new DebouncedClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.loginWithSavedAccount();
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, as when the fragment is built with the plain constructor instead of
        // newInstance, sampleMode keeps its default of false.
        if (bundle == null) return;
        sampleMode = bundle.getBoolean("isSample");
    }

    public static AuthLoginFragment newInstance(boolean isSample) {
        final AuthLoginFragment instance = new AuthLoginFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isSample", isSample);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected void setupViews(View rootView) {
        // Has to run before the button fields below are touched, because the parent assigns them
        // here.
        super.setupViews(rootView);
        final ImageView userPicture = rootView.findViewById(R.id.imageview_user_picture);
        final TextView name = rootView.findViewById(R.id.textview_name);
        userPicture.setOnClickListener(savedAccountClickListener);
        name.setOnClickListener(savedAccountClickListener);
        name.setText(account.getDisplayName());
        // Types without a case here, Fumao and Unknow, leave the picture as the layout defines it.
        switch (account.getLoginType()) {
            case ObmeVio:
                userPicture.setImageResource(R.drawable.btn_circle_obmevio);
                break;
            case Google:
                userPicture.setImageResource(R.drawable.btn_circle_google);
                break;
            case Facebook:
                userPicture.setImageResource(R.drawable.ic_bottonin_facebook);
                break;
            case Line:
                userPicture.setImageResource(R.drawable.ic_bottonin_line);
                break;
            case Guest:
                userPicture.setImageResource(R.drawable.ic_googleplay_gamecenter);
                break;
            case Nextidol:
                userPicture.setImageResource(R.drawable.ic_next_idol);
                // Only for this type is the name hidden.
                name.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The parent's setupViews already bound this panel with sample mode off; this second
        // binding applies this screen's flag and hides the whole panel in sample mode.
        LoginOtherBinder.bind(rootView.findViewById(R.id.view_login_other),presenter,sampleMode);
        if (sampleMode) {
            // INVISIBLE keeps each button's space in the layout, so the rest of the screen does
            // not shift.
            guestButton.setVisibility(View.INVISIBLE);
            obmevioButton.setVisibility(View.INVISIBLE);
            policyButton.setVisibility(View.INVISIBLE);
            bulletinButton.setVisibility(View.INVISIBLE);
        }
    }
}
