/*
 * Checks that the billing registry's single instance maps the ONE store and Samsung store types to
 * their own billing managers, built for a Robolectric activity.
 */
package com.obmevio.android.billing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IapTypeTest {

    @Test
    public void storeTypesBuildTheirStoresProviderWhenItsLibraryIsPresent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManagerRegistry registry = BillingManagerRegistry.getInstance();

        // Both calls pass a key and null as the last argument; only the class of the returned
        // manager is checked.
        assertTrue(registry.getIapManager(IapType.ONESTORE, activity, "KEY", null) instanceof OneStoreBillingManager);
        assertTrue(registry.getIapManager(IapType.SAMSUNG, activity, "KEY", null) instanceof SamsungBillingManager);
    }
}
