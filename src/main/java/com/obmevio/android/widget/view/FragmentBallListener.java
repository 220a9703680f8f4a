/*
 * Extends the ball controller with adding and removing framework fragments.
 */
package com.obmevio.android.widget.view;

import android.app.Fragment;

public interface FragmentBallListener extends BallController {
    void addFragment(Fragment fragment);
    void removeFragment(Fragment fragment);
}
