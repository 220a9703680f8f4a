/*
 * Generic view contract that receives its presenter through setPresenter and also inherits every
 * BallController method.
 */
package com.obmevio.android;

import com.obmevio.android.widget.view.BallController;

public interface PresenterView<T> extends BallController {
	void setPresenter(T presenter);
}
