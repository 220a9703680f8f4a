/*
 * Abstract activity that inflates the subclass layout from getLayoutId and takes two ConstraintSet
 * copies of a root ConstraintLayout. At creation it applies the shown set in portrait and the
 * hidden set in any other orientation. Both sets start as clones of the same layout, so they
 * differ only if one of them is edited afterwards.
 */
package base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public abstract class BaseConstraintActivity extends BaseActivity {

    public ConstraintLayout rootLayout;
    public ConstraintSet shownLayoutSet, hiddenLayoutSet;

    /**
     * Does nothing until a root layout exists; initLayoutSets builds both sets right after it gets
     * a non-null root, so neither set is null here when the root came from there.
     */
    public void applyLayoutState(boolean shown) {
        if (rootLayout == null)
            return;
        if (shown)
            shownLayoutSet.applyTo(rootLayout);
        else
            hiddenLayoutSet.applyTo(rootLayout);
    }

    /**
     * The default null makes initLayoutSets return early, which leaves layout switching disabled;
     * an override must return the ConstraintLayout to clone.
     */
    public ConstraintLayout createRootLayout() {
        return null;
    }

    public void initLayoutSets() {
        // Repeat calls do nothing once the sets exist, so constraints are cloned only once.
        if (shownLayoutSet != null)
            return;
        rootLayout = createRootLayout();
        if (rootLayout == null)
            return;
        shownLayoutSet = new ConstraintSet();
        shownLayoutSet.clone(rootLayout);

        hiddenLayoutSet = new ConstraintSet();
        hiddenLayoutSet.clone(rootLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Called after setContentView, so a root taken from the inflated content can be cloned.
        initLayoutSets();

        // Portrait uses the shown set, any other orientation the hidden one
        int orientation = getResources().getConfiguration().orientation;
        applyLayoutState(orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public abstract int getLayoutId();
}
