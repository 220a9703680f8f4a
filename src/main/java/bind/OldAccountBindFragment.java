/*
 * Binds the current account to an existing account given by name and password. The input goes to
 * the presenter without local checks, with no email and needRegister false, so the chain starts at
 * the bind step. The result comes back through setBindResult.
 */
package bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.core.DialogHelper;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

public class OldAccountBindFragment extends BaseFragment implements BindView {

	private BindPresenter presenter;
	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_widget_old_account_bind;
	}

	/**
	 * On failure, a dialog offers retry, which clears the views and calls WGSDK.retryBind; cancel
	 * only closes it.
	 */
	@Override
	public void setBindResult(boolean success) {
		if (success) {
			WGSDK.get().removeCacheBind();
			moveToPosition(getString(R.string.wgstring_account_bind_success));
			hideBall();
			hideBall();
		} else {
			updateLayouts();
			DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
					.setMessage(R.string.wgstring_bind_failed)
					.setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeViews();
							WGSDK.get().retryBind();
						}
					})
					.setNegativeButton(R.string.wgstring_cancel, null));
		}
	}

	@Override
	public void setPresenter(BindPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void initView(View view) {
		// Creating the presenter also registers it through setPresenter in its constructor.
		setPresenter(new BindPresenterImpl(this, userContext));
		accountEdit = view.findViewById(R.id.edittext_account);
		passwordEdit = view.findViewById(R.id.edittext_password);
		passwordEdit.setTypeface(Typeface.DEFAULT);
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account in userContext is the old account being bound.
				presenter.bindAccount(
						userContext.getAccount(),
						accountEdit.getText().toString(),
						passwordEdit.getText().toString(),
						null,
						false);
			}
		});
	}
}
