/*
 * Hosts an overlay UI on top of one activity: a full-screen cover view, a floating ball, a main
 * view whose container holds fragments, a loading dialog and a billing provider. The constructor
 * registers application-wide lifecycle callbacks that act only for the stored activity, builds the
 * views, adds a headless fragment tagged "proxy" and registers a FragmentActionReceiver that
 * points back at this manager. Tapping the ball hides it, adds the main view and shows
 * HomeFragment. Back presses and hideBall() pop fragments, and when the back stack is empty they
 * remove the main view and show the ball again. release() tears this down and nulls the fields, so
 * methods that dereference activity, floatButton or billing without a check are only valid before
 * it.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.DialogHelper;
import app.util.Logger;
import app.ui.HomeFragment;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.BillingManagerRegistry;
import com.obmevio.android.billing.BillingProvider;
import com.obmevio.android.billing.PayDataStore;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.event.PayEvent;
import com.obmevio.android.utility.SystemUtils;
import com.obmevio.android.widget.view.FloatingBall;
import com.obmevio.android.widget.view.FragmentBallListener;
import locale.LocaleHelper;
import poll.PollFragment;

public final class OverlayManager implements View.OnKeyListener, View.OnTouchListener, FragmentBallListener {

    /**
     * Inflated anew by each addMainView() call; null while the main view is not shown or after
     * removeMainView().
     */
    private View overlayView;
    private View coverView;
    private FloatingBall floatButton;
    private Activity activity;
    private DialogHelper loadingDialog;
    private BillingProvider billing;
    /**
     * A non-null value means release() has not yet unregistered anything; release() uses it as its
     * guard.
     */
    private FragmentActionReceiver actionReceiver;
    /**
     * Kept so that release() can unregister the same callback instance it registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    OverlayManager(final Activity activity, int iapType, final String base64PublicKey) {
        super();

        this.activity = activity;
        // Every callback below compares against the stored activity. Other activities in the app
        // are ignored, and release() unregisters them.
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // This callback has no activity check, so it runs for every activity created in
                // the application.
                PayEvent.retryServerCode();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (OverlayManager.this.activity == activity && null != billing) {
                    // Runs on every start of the stored activity, including a return from the
                    // background, so purchases are re-queried each time.
                    billing.queryPurchases();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Nothing runs before the SDK is initialised. The receiver is registered here and
                // unregistered in onActivityPaused, so it is registered only while the activity is
                // resumed.
                if (OverlayManager.this.activity == activity && WGSDK.isInit()) {
                    if (null != actionReceiver) {
                        actionReceiver.register(activity);
                    }

                    if (null != floatButton) {
                        // The ball re-lays out its views each time the activity resumes.
                        floatButton.updateLayouts();
                    }

                    // Re-login happens only when a login state already exists. The timer is
                    // started here and stopped in onActivityPaused, so it runs only while the
                    // activity is resumed.
                    if (WGSDK.get().isLoginState()) {
                        WGSDK.get().reLogin();
                    }
                    WGSDK.get().startLoginContinueTimer();
                    WGSDK.get().loadCache();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (OverlayManager.this.activity == activity && WGSDK.isInit()) {
                    if (null != actionReceiver) {
                        actionReceiver.unregister(activity);
                    }

                    WGSDK.get().stopLoginContinueTimer();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // When the stored activity is destroyed, the ball's views are removed and the
                // billing provider is destroyed, but the fields themselves stay set.
                if (OverlayManager.this.activity == activity) {
                    if (null != floatButton) {
                        floatButton.removeViews();
                    }

                    if (null != billing) {
                        billing.destroy();
                    }
                }
            }
        });
        // addContentView stacks children in the content frame. The cover goes in first, so any
        // main view added later by addMainView draws above it.
        addCoverView();

        LayoutInflater inflater = activity.getLayoutInflater();
        View floatButtonLayout = inflater.inflate(R.layout.layout_float_button, null);
        floatButton = new FloatingBall(floatButtonLayout, 2, activity);
        floatButton.setOnBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a poll fragment is present, ball taps are ignored, so home can never
                // replace an open poll.
                if (null != findPollFragment()) {
                    return;
                }

                hideFloatButton();
                addMainView();
                // HomeFragment is not put on the back stack. With home on top the count is 0, and
                // one back press closes the main view through hideBall().
                replaceFragment(new HomeFragment(), false);
            }
        });
        // The ball starts hidden and appears only when expandFloatButton() calls show().
        floatButton.hideBall();

        loadingDialog = new DialogHelper(activity);
        billing = BillingManagerRegistry.getInstance().getIapManager(iapType, activity, base64PublicKey, this);

        // commitAllowingStateLoss lets the add go through even if the activity has already saved
        // its state. The "proxy" tag is what findProxyFragment() looks up.
        activity.getFragmentManager().beginTransaction().add(new SdkFragment(), "proxy").commitAllowingStateLoss();

        actionReceiver = new FragmentActionReceiver(this);
        // The receiver is registered at once. Afterwards, pause and resume unregister it and
        // register it again.
        actionReceiver.register(this.activity);
    }

    private void addCoverView() {
        // coverView holds the cover; overlayView holds the main view, so removeCoverView() and
        // removeMainView() each act on their own reference.
        coverView = activity.getLayoutInflater().inflate(R.layout.layout_main_cover, null);
        coverView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The SDK locale is applied again on every layout change of the cover.
                LocaleHelper.setLocale(v.getContext(), WGSDK.locale);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(coverView, params);
    }

    private void addMainView() {
        overlayView = activity.getLayoutInflater().inflate(R.layout.layout_main, null);
        // The key listener only receives events while the view has focus, so requestFocus() is
        // what lets back presses reach onKey().
        overlayView.setOnKeyListener(this);
        // onTouch() consumes every event, so touches on the overlay do not reach the views beneath
        // it.
        overlayView.setOnTouchListener(this);
        overlayView.requestFocus();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(overlayView, params);
    }

    private Fragment findPollFragment() {
        // The "poll" tag is set only by showPoll() through commitFragment().
        return activity.getFragmentManager().findFragmentByTag("poll");
    }

    BillingProvider getBilling() {
        return billing;
    }

    Fragment findProxyFragment() {
        return activity.getFragmentManager().findFragmentByTag("proxy");
    }

    void hideFloatButton() {
        if (null != floatButton) {
            floatButton.hideBall();
        }
    }

    void release() {
        Logger.log("release");

        if (null != actionReceiver) {
            // Unregisters the receiver and the lifecycle callbacks before the activity is cleared,
            // because both need it; a second release (a new init after WGSDK.release) skips this.
            actionReceiver.unregister(this.activity);
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            actionReceiver = null;
        }

        // The activity is nulled only after the receiver and the callbacks that need it have been
        // unregistered.
        this.activity = null;
        this.loadingDialog = null;
        if (null != billing) {
            billing.destroy();
        }

        billing = null;
        // removeMainView() and removeCoverView() are both null-safe and clear their fields, so
        // calling release() twice does not throw on the views.
        removeMainView();
        if (null != floatButton) {
            floatButton.hideBall();
        }

        floatButton = null;
        removeCoverView();
    }

    void removeCoverView() {
        // The view is detached only if it still has a parent, and the field is nulled either way,
        // so a repeated call does nothing.
        if (null != coverView && null != coverView.getParent()) {
            ViewGroup parent = (ViewGroup) coverView.getParent();
            parent.removeView(coverView);
        }

        coverView = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled. The key-down returns false and passes on, while the
        // up is consumed.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != findPollFragment()) {
                // With a poll open, back is consumed and nothing else happens, so a poll cannot be
                // closed with the back key.
                return true;
            }

            hideBall();
            return true;
        }
        return false;
    }

    void removeMainView() {
        if (null != overlayView && null != overlayView.getParent()) {
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            parent.removeView(overlayView);
        }

        overlayView = null;
    }

    void expandFloatButton() {
        // Dereferences floatButton without a check, as do the other ball setters below, so it is
        // only valid before release().
        floatButton.show();
    }

    void moveFloatButton(String position) {
        floatButton.moveToPosition(position);
    }

    void setDockPosition(String dockPosition) {
        floatButton.setDockPosition(dockPosition);
    }

    @Override
    public void updateLayouts() {
        // Dismisses the loading progress on the UI thread; removeViews() below does the opposite
        // and shows it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadingDialog is null after release(), hence the check.
                if (null != loadingDialog) {
                    loadingDialog.dismissProgress();
                }
            }
        });
    }

    @Override
    public void removeViews() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.showProgress();
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    void setFloatButtonSize(int ballSize) {
        if (ballSize <= 0) {
            // Non-positive sizes fall back to 12: 0 or -5 become 12, while 20 passes through
            // unchanged.
            ballSize = 12;
        }

        floatButton.setBallSize(ballSize);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // Adds the fragment on top of the container without replacing anything, with a back-stack
        // entry so that back returns one step.
        activity.getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    void setFloatButtonAutoHide(boolean autoHide) {
        floatButton.setAutoHide(autoHide);
    }

    @Override
    public void addFragment(Fragment fragment) {
        // Replaces the container's content and records a back-stack entry, so back pops to the
        // previous fragment.
        replaceFragment(fragment, true);
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        commitFragment(fragment, addToBackStack, null);
    }

    private void commitFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // If the activity has no view with the container id, the fragment is dropped without
        // error.
        if (activity.findViewById(R.id.container) == null) {
            return;
        }

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // The tag is null for ordinary fragments and "poll" for polls, which is how
        // findPollFragment() tells them apart.
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void hideBall() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: from home (count 0), the main view is removed and the ball is shown.
                // After one addFragment() (count 1), the entry is popped and home returns.
                SystemUtils.hideKeyboard(activity);
                //返回栈为空时关闭主页
                if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
                    removeMainView();
                    expandFloatButton();
                } else if (findPollFragment() != null) {
                    //问卷页面,退回的同时移除问卷
                    activity.getFragmentManager().popBackStackImmediate();
                    removeMainView();
                } else {
                    // The asynchronous pop leaves the main view in place.
                    activity.getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void moveToPosition(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the progress and then shows the message as an alert. loadingDialog is
                // not null-checked here.
                loadingDialog.dismissProgress();
                DialogHelper.showAlert(activity, message);
            }
        });
    }

    void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        billing.setBeforePurchaseCallback(callback);
    }

    void setPurchaseCallback(PurchaseCallback callback) {
        billing.setPurchaseCallback(callback);
    }

    void startPurchase(String serverCode,
                       String roleId,
                       String roleName,
                       String productId,
                       String productType,
                       String gameInfo) {
        // The bean is saved to PayDataStore before the purchase flow is launched, so the stored
        // record exists while the flow runs.
        PayDataStore.PayBean payBean = new PayDataStore.PayBean()
                .setProductType(productType)
                .setGameInfo(gameInfo)
                .setRoleId(roleId)
                .setServerCode(serverCode)
                .setRoleName(roleName)
                .setProductId(productId)
                .ensureUuid();

        PayDataStore.getInstance().savePayBean(payBean);
        // Logs the concrete provider class name together with the bean.
        Logger.logValues(billing.getClass().getName(), payBean);
        billing.launchPurchaseFlow(payBean);
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false after release() or when the registry gave no provider, so the caller can
        // handle the result itself.
        if (null == billing) {
            return false;
        }

        return billing.onActivityResult(requestCode, resultCode, data);
    }

    void showPoll(PollData data) {
        // A fresh main view is added each time and the ball is not hidden here. The poll goes on
        // the back stack with the tag "poll", which the ball, back and hideBall() checks rely on.
        addMainView();
        Fragment fragment = new PollFragment();
        Bundle args = new Bundle();
        // The poll data is passed to the fragment in its arguments under "EXTRA_POLL", which is
        // why PollData is Serializable.
        args.putSerializable("EXTRA_POLL", data);
        fragment.setArguments(args);
        commitFragment(fragment, true, "poll");
    }
}
