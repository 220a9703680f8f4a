/*
 * Lets the user choose between binding to an existing account and creating a new one, by replacing
 * this fragment with OldAccountBindFragment or NewAccountBindFragment.
 */
package bind;

import android.view.View;

import app.ui.BaseFragment;

import com.obmevio.android.R;

public class BindChoiceFragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_widget_account_bind;
	}

	@Override
	protected void initView(View view) {
		view.findViewById(R.id.button_bind_old_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceFragment(OldAccountBindFragment.class);
			}
		});
		view.findViewById(R.id.button_bind_new_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceFragment(NewAccountBindFragment.class);
			}
		});
	}
}
