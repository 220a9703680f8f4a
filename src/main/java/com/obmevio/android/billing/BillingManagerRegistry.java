/*
 * Keeps one process-wide map from an integer store type to a ManagerBuilder and creates billing
 * providers on request. Callers get the singleton through getInstance(), register a builder for
 * each type, then ask getIapManager() for a provider bound to an activity, a public key and a
 * BallController. A type with no registered builder yields null.
 */
package com.obmevio.android.billing;

import android.app.Activity;

import app.util.Logger;
import com.obmevio.android.widget.view.BallController;

import java.util.HashMap;

public class BillingManagerRegistry {

    static BillingManagerRegistry instance;

    /**
     * Double-checked locking creates the instance once, and IapType.init() runs inside the lock
     * right after that first assignment.
     */
    public static BillingManagerRegistry getInstance() {
        if (instance == null) {
            synchronized (BillingManagerRegistry.class) {
                if (instance == null) {
                    instance = new BillingManagerRegistry();
                    IapType.init();
                }
            }
        }
        return instance;
    }

    public interface ManagerBuilder {

        BillingProvider createManager(Activity activity, String publicKey, BallController ballController);
    }

    final HashMap<Integer, ManagerBuilder> builders = new HashMap<>();

    private BillingManagerRegistry() {
    }

    /**
     * A second registration for the same type replaces the earlier builder. Returns this so
     * registrations can be chained.
     */
    public BillingManagerRegistry registerBuilder(int iapType, ManagerBuilder builder) {
        Logger.log("register", iapType);
        builders.put(iapType, builder);
        return this;
    }

    /**
     * Each call asks the builder for a new provider, and nothing is cached here, so callers keep
     * the returned object themselves.
     */
    public BillingProvider getIapManager(int iapType, Activity activity, String publicKey, BallController ballController) {
        Logger.log("getIapManager", iapType);
        ManagerBuilder builder = builders.get(iapType);
        if (builder == null) {
            Logger.log("builder == null");
            return null;
        }
        return builder.createManager(activity, publicKey, ballController);
    }

}
