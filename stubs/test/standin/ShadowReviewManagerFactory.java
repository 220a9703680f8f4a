// Stand-in for the Play Store app's in-app review service, which Robolectric lacks: the review
// library's own FakeReviewManager, recording each activity the review flow was launched on.
package standin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    /** The activities the review flow was launched on, in order. */
    public static final List<Activity> launched = new ArrayList<>();

    @Implementation
    protected static ReviewManager create(Context context) {
        return new FakeReviewManager(context) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launched.add(activity);
                return super.launchReviewFlow(activity, reviewInfo);
            }
        };
    }
}
