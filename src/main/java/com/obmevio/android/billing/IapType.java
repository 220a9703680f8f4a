/*
 * Registers factories under three integer store keys; each factory creates a billing provider for
 * Google Play, ONE store or Samsung. Before building, each factory loads a class of that store's
 * SDK by name. It returns null when that class is missing or the provider constructor throws, so
 * an app built without a store's library gets no provider for that store.
 */
package com.obmevio.android.billing;

import android.app.Activity;

import com.obmevio.android.widget.view.BallController;

public class IapType {

    /**
     * These are the keys passed to BillingManagerRegistry; each value selects one registered
     * builder.
     */
    public static final int GOOGLE = 0;

    public static final int ONESTORE = 1;

    public static final int SAMSUNG = 2;

    public static void init() {
        BillingManagerRegistry.getInstance()
                .registerBuilder(GOOGLE, new BillingManagerRegistry.ManagerBuilder() {
                    @Override
                    public BillingProvider createManager(Activity activity, String publicKey, BallController ballController) {
                        try {
                            // Catching Throwable covers ClassNotFoundException and also errors
                            // such as NoClassDefFoundError raised while building the provider.
                            Class.forName("com.android.billingclient.api.BillingClient");
                            return new GoogleBillingProvider(activity, publicKey);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .registerBuilder(ONESTORE, new BillingManagerRegistry.ManagerBuilder() {
                    @Override
                    public BillingProvider createManager(Activity activity, String publicKey, BallController ballController) {
                        try {
                            Class.forName("com.onestore.iap.api.PurchaseClient");
                            // Only this store's provider receives the BallController.
                            return new OneStoreBillingManager(activity, publicKey, ballController);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .registerBuilder(SAMSUNG, new BillingManagerRegistry.ManagerBuilder() {
                    @Override
                    public BillingProvider createManager(Activity activity, String publicKey, BallController ballController) {
                        try {
                            Class.forName("com.samsung.android.sdk.iap.lib.helper.IapHelper");
                            return new SamsungBillingManager(activity, publicKey);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
    }
}
