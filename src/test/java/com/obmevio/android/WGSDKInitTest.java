/*
 * Checks that a full WGSDK.init on a Robolectric activity, run after Facebook's init provider is
 * set up and after a bare init, leaves the SDK with a user context, an overlay that bills through
 * Google and has a proxy fragment, and a floating ball whose container starts out hidden.
 */
package com.obmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.billing.GoogleBillingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WGSDKInitTest {

    @Test
    public void initAsTheChannelCallsItBuildsOverlaySessionAndGoogleBilling() throws Exception {
        // At app start the platform creates Facebook's init provider (declared in the manifest).
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WGSDK.init(activity);  // a bare instance first: the full init replaces it

        WGSDK sdk = WGSDK.init(activity, "dldl", "secret", "web-client-id", "", 0, "PUBLIC_KEY");
        // Runs the tasks init posted to the main looper, so the overlay, its fragment and the ball
        // views exist before the checks read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(sdk.getUserContext());
        // wgActivity is private, so reflection reads it; the cast below fails if the field holds
        // anything but an OverlayManager.
        Field overlayField = WGSDK.class.getDeclaredField("wgActivity");
        overlayField.setAccessible(true);
        OverlayManager overlay = (OverlayManager) overlayField.get(sdk);
        assertTrue(overlay.getBilling() instanceof GoogleBillingProvider);
        assertNotNull(overlay.findProxyFragment());

        ViewGroup cover = activity.findViewById(R.id.cover_container);
        View ball = cover.findViewById(R.id.imageview_ball);
        // Visibility is read from the ball's parent, the view hidden or shown as a whole, and it
        // must start GONE.
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
    }
}
