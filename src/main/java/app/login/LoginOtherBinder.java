/*
 * Wires the panel that offers other ways to log in on a login screen. On construction it sets
 * which provider buttons are visible and sends each button's tap to the presenter's loginWith with
 * the matching LoginType. In sample mode the whole panel is hidden. The Next Idol button shows
 * only when that app is installed, and the lucky-cat and Line buttons follow the SDK's login
 * options. The lucky-cat button is re-evaluated on each 'First_install' event from the event bus,
 * and detaching the panel unregisters that event.
 */
package app.login;

import android.view.View;

import app.login2.LoginType;
import app.login2.OAuthLauncher;

import com.obmevio.android.LoginPresenter;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import app.core.DimensionUtils;
import app.core.EventBus;
import app.util.Logger;

public class LoginOtherBinder {
    Runnable pendingRefresh;
    LoginPresenter loginCallback;
    public LoginOtherBinder(LoginPresenter loginCallback,View view,boolean sampleMode) {
        this.loginCallback=loginCallback;
        Logger.log(WGSDK.get().getLoginEnable().canShowLuckyCat());
        DimensionUtils.setVisible(!sampleMode, view);
        DimensionUtils.setVisible(OAuthLauncher.INSTANCE.isNextIdolInstalled(view.getContext()), view.findViewById(R.id.next_idol));
        DimensionUtils.setVisible(WGSDK.get().getLoginEnable().canShowLuckyCat(), view.findViewById(R.id.humao_login));
        DimensionUtils.setVisible(WGSDK.get().getLoginEnable().isLineEnabled(), view.findViewById(R.id.view_line_login));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getInstance().unregister("First_install");
            }
        });
        // Captures the view so the lucky-cat button can be shown or hidden again after the
        // first-install flag changes; LocalAccountStore posts this event from both checkFirstLoad
        // and writeMarkerFile.
        pendingRefresh = () -> DimensionUtils.setVisible(WGSDK.get().getLoginEnable().canShowLuckyCat(), view.findViewById(R.id.humao_login));
        EventBus.getInstance().observe("First_install").subscribe(o -> {
            if(pendingRefresh!=null) {
                pendingRefresh.run();
            }
        });
        view.findViewById(R.id.view_fb_login).setOnClickListener(v-> loginCallback.loginWith(LoginType.Facebook));
        view.findViewById(R.id.view_google_login).setOnClickListener(v-> loginCallback.loginWith(LoginType.Google));
        view.findViewById(R.id.view_line_login).setOnClickListener(v-> loginCallback.loginWith(LoginType.Line));
        view.findViewById(R.id.humao_login).setOnClickListener(v-> loginCallback.loginWith(LoginType.Fumao));
        view.findViewById(R.id.next_idol).setOnClickListener(v-> loginCallback.loginWith(LoginType.Nextidol));
    }

    /**
     * The binder is not kept by the caller; the event subscription refers to its pendingRefresh
     * field, so it stays reachable while subscribed.
     */
    public static void bind(View view,LoginPresenter loginPresenter,boolean sampleMode) {
        new LoginOtherBinder(loginPresenter,view,sampleMode);
    }


}
