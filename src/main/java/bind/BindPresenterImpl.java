/*
 * Runs account binding as a chain of asynchronous requests that share one callback and a step
 * counter. bindAccount stores the inputs, hashes the new password, picks the starting step and
 * sends the first request. Each success advances the step and then either sends the next request
 * or, at step 3, saves the new tokens, logs in with the new account, records the bind and reports
 * it to WGSDK. A failure shows the error message through the view and ends the chain.
 */
package bind;

import android.util.Log;

import api.ApiClient;

import app.login2.LoginType;
import app.login2.UserSession;
import app.network.call.ApiCallback;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

public class BindPresenterImpl implements BindPresenter {

	private String oldAccount;
	private String newAccount;
	private String hashedPassword;
	private String email;

	/**
	 * 0 registers, 1 binds the guest account, 2 freezes it and 3 finishes; sendBindRequest handles
	 * 0 to 2 and the callback handles 3.
	 */
	private int step;
	private BindView view;
	private UserSession model;
	private ApiResponse lastResponse;

	BindPresenterImpl(BindView view, UserSession model) {
		this.view = view;
		this.model = model;
		view.setPresenter(this);
	}

	private ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>() {
		@Override
		public void onSuccess(ApiResponse apiResponse) {
			advanceStep();
			switch (step) {
				case 1:
					sendBindRequest();
					break;
				case 2:
					// keep the bind response for the final step
					lastResponse = apiResponse;
					sendBindRequest();
					break;
				case 3:
					// When the freeze step ran, its response is set aside in favour of the saved
					// bind response; when it was skipped, this response comes from the bind
					// request.
					ResponseData newData = (lastResponse != null ? lastResponse : apiResponse).getData();
					Log.d(WGSDK.TAG, "notify account success with old id: " + oldAccount + " and new id: " + newData.getPlatformUid());
					model.setPreviousPassword(model.getPassword());
					model.saveAccessToken(
							newData.getAccessToken(),
							newData.getRefreshToken(),
							newData.getAccessTokenExpired());
					model.login(LoginType.ObmeVio, newAccount, hashedPassword);
					model.putBind(newData.getPlatformUid(), oldAccount);
					WGSDK.get().onBindAccount(oldAccount, newData.getPlatformUid(), newData.getAccessToken(), view);
					break;
			}
		}

		@Override
		public void onFailed(EventError error) {
			view.moveToPosition(error.getMessage());
		}
	};

	private void sendBindRequest() {
		switch (step) {
			case 0:
				ApiClient.getInstance()
						.getMemberService()
						.registerPlatform(newAccount, hashedPassword, email, "", "")
						.enqueue(callback);
				break;
			case 1:
				ApiClient.getInstance()
						.getGuestService()
						.guestBindAccount(oldAccount, newAccount, hashedPassword)
						.enqueue(callback);
				break;
			case 2:
				// The freeze request uses the hash of the guest's current stored password, not the
				// new password.
				ApiClient.getInstance()
						.getGuestService()
						.guestFreeze(oldAccount, StringUtils.md5(model.getPassword()))
						.enqueue(callback);
				break;
		}
	}

	private void advanceStep() {
		switch (step) {
			case 0:
				step = 1;
				break;
			case 1:
				// If a guest login click listener is set, the freeze step is skipped.
				step = WGSDK.get().hasGuestLoginClickListener() ? 3 : 2;
				break;
			case 2:
				step = 3;
				break;
		}
	}

    @Override
    public void bindAccount(
            String oldAccount,
            String newAccount,
            String newPassword,
            String email,
            boolean needRegister) {
        this.oldAccount = oldAccount;
        this.newAccount = newAccount;
        // The hash is computed once here and reused for registration, binding and the final login.
        this.hashedPassword = StringUtils.md5(newPassword);
        this.email = email;
        // Registration starts at step 0; otherwise the target account already exists and the chain
        // starts at the bind step.
        this.step = needRegister ? 0 : 1;
        view.removeViews();
        sendBindRequest();
    }

	/**
	 * Hides the progress and leaves the current screen.
	 */
	@Override
	public void hideLoadingAndPop() {
		view.updateLayouts();
		view.hideBall();
	}
}
