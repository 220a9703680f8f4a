/*
 * Presenter contract for account binding, with back-stack callbacks.
 */
package bind;

import com.obmevio.android.BackStackCallback;

public interface BindPresenter extends BackStackCallback {

    void bindAccount(String oldAccount, String newAccount, String newPassword, String email, boolean needRegister);

}
