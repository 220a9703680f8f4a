/*
 * Presenter contract for the category step, adding nothing to BackStackCallback.
 */
package app.question.category;

import com.obmevio.android.BackStackCallback;

public interface CategoryPresenter extends BackStackCallback {

}
