/*
 * A one-method callback interface; LoginPresenter extends it, so every login presenter must also
 * provide hideLoadingAndPop.
 */
package com.obmevio.android;

public interface BackStackCallback {
	void hideLoadingAndPop();
}
