/*
 * Verifies that deliverySetAppGrade, called while Wow runs, launches the in-app review flow on
 * that activity. ShadowReviewManagerFactory keeps the launched activities in a static list, so the
 * list is cleared first. Idling the main looper lets the launch happen before the check.
 */
package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.dorleno.jsfb.Wow;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowReviewManagerFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReviewManagerFactory.class)
public class AppGradeTest {

    @Test
    public void setAppGradeLaunchesThePlayReviewFlowOnTheGame() {
        ShadowReviewManagerFactory.launched.clear();
        Wow wow = Robolectric.buildActivity(Wow.class).setup().get();

        QDeliveryHelper.deliverySetAppGrade();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(wow), ShadowReviewManagerFactory.launched);
    }
}
