/*
 * Presenter type for the question screen. It declares nothing beyond what BackStackCallback
 * provides.
 */
package app.question;

import com.obmevio.android.BackStackCallback;

public interface QuestionPresenter extends BackStackCallback {

}
