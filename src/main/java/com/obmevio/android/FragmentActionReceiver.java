/*
 * Listens on the app-local broadcast bus for five fixed action strings and turns each into one
 * call on the FragmentBallListener given at construction. The receiver only hears broadcasts
 * between register and unregister, and both need an Activity. The two fragment actions build a
 * fresh fragment from a class and a bundle carried as intent extras. The other three actions read
 * no extras.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmevio.android.widget.view.FragmentBallListener;

class FragmentActionReceiver extends BroadcastReceiver {
    private IntentFilter filter;
    /**
     * Guards register so repeated calls register the receiver only once.
     */
    private boolean registered;
    private FragmentBallListener fragmentComponent;

    FragmentActionReceiver(FragmentBallListener fragmentBall) {
        this.fragmentComponent = fragmentBall;
        this.filter = new IntentFilter();
        this.filter.addAction("com.obmevio.android.action.ADD_FRAGMENT");
        this.filter.addAction("com.obmevio.android.action.REPLACE_FRAGMENT");
        this.filter.addAction("com.obmevio.android.action.POP_BACK_STACK");
        this.filter.addAction("com.obmevio.android.action.SHOW_PROGRESS");
        this.filter.addAction("com.obmevio.android.action.HIDE_PROGRESS");
    }

    void register(Activity context) {
        if (!registered) {
            registered = true;
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }
    }

    void unregister(Activity context) {
        // Clears the flag first, so a later register call registers again.
        registered = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.obmevio.android.action.ADD_FRAGMENT":
                try {
                    // The class extra must name a Fragment subclass with an accessible no-arg
                    // constructor. A missing extra, a wrong type or a failed instantiation is
                    // caught and only printed, so the listener is not called.
                    Class cls = (Class) intent.getSerializableExtra("EXTRA_FRAGMENT");
                    Fragment fragment = (Fragment) cls.newInstance();
                    // EXTRA_ARGS may be absent, in which case the fragment gets null arguments.
                    fragment.setArguments(intent.getParcelableExtra("EXTRA_ARGS"));
                    fragmentComponent.addFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "com.obmevio.android.action.REPLACE_FRAGMENT":
                try {
                    Class cls = (Class) intent.getSerializableExtra("EXTRA_FRAGMENT");
                    Fragment fragment = (Fragment) cls.newInstance();
                    fragment.setArguments(intent.getParcelableExtra("EXTRA_ARGS"));
                    // Same construction as the add case, but the new instance goes to
                    // removeFragment.
                    fragmentComponent.removeFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "com.obmevio.android.action.POP_BACK_STACK":
                // These three actions map to hideBall, removeViews and updateLayouts in that order
                // of cases.
                fragmentComponent.hideBall();
                break;
            case "com.obmevio.android.action.SHOW_PROGRESS":
                fragmentComponent.removeViews();
                break;
            case "com.obmevio.android.action.HIDE_PROGRESS":
                fragmentComponent.updateLayouts();
                break;
        }
    }
}
