/*
 * Ties a set of Rx subscriptions to one Activity. The constructor registers an application-wide
 * lifecycle callback, and callers add disposables. When that same Activity is destroyed, the
 * callback unregisters itself and disposes everything at once. dispose() may also be called
 * directly, and a second call is skipped by the isDisposed check.
 */
package api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ActivityDisposer {

    public transient Activity activity;
    public transient CompositeDisposable disposables = new CompositeDisposable();

    public ActivityDisposer(Activity activity) {
        registerLifecycle(activity);
    }

    private void registerLifecycle(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Callbacks fire for every activity in the application, so only the destruction of
                // the tracked instance triggers cleanup.
                if (ActivityDisposer.this.activity == activity) {
                    // Unregistering before disposing stops the application from keeping this
                    // callback, and through it the tracked activity, after destruction.
                    ActivityDisposer.this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    dispose();
                }
            }
        });
    }

    public void addDisposable(Disposable disposable) {
        // Once the composite has been disposed, CompositeDisposable disposes any newly added
        // disposable immediately instead of holding it.
        disposables.add(disposable);
    }

    public void dispose() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
