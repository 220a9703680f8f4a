/*
 * Shows the product just bought, its serial number and the points left after the purchase, all
 * read from the three argument keys set by BonusFragment.purchaseBonus. The copy button puts the
 * serial on the clipboard and reports the result in a toast. The exchange button opens
 * GiftFragment only after login, guest and role-name checks pass.
 */
package app.bonus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.accountinfo.AccountInfoFragment;
import app.core.DialogHelper;
import app.gift.GiftFragment;
import app.ui.BaseFragment;

import bind.BindChoiceFragment;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ProductItem;
import com.obmevio.android.utility.SystemUtils;

public class UseBonusFragment extends BaseFragment implements View.OnClickListener {

    private TextView pointsView;
    private ImageView iconView;
    private TextView titleView, snView;
    private Button copyButton;
    private Button exchangeButton;
    private View contentView;

    /**
     * Points remaining after the purchase, as returned by the purchase response.
     */
    private int points;
    private String sn;

    private ProductItem product;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_use_bonus;
    }

    /**
     * Both buttons share this listener, which dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_copy_sn) {
            // SystemUtils.copyText gets the product title and the serial, and its boolean result
            // picks the success or error toast; toasts use the application context.
            if (SystemUtils.copyText(getActivity(), product.getTitle(), sn)) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.wgstring_copy_bonus_product_sn_result_ok,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.wgstring_copy_bonus_product_sn_result_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.button_gift_exchange) {
            // The checks run in order: not logged in shows a message, a guest gets the bind
            // dialog, and a missing role name shows a message; only when all pass does
            // GiftFragment open.
            if (!userContext.isLoggedIn()) {
                moveToPosition(getString(R.string.wgstring_not_login));
                return;
            }
            if (userContext.isGuest()) {
                showGuestDialog();
                return;
            }
            if (WGSDK.get().getRoleName() == null) {
                showMessage(R.string.wgstring_empty_role_name);
                return;
            }
            replaceFragment(GiftFragment.class);
        }
    }

    @Override
    protected void initView(View view) {
        product = (ProductItem) getArguments().getSerializable("extra_product_info");
        points = getArguments().getInt("extra_points_info");
        sn = getArguments().getString("extra_sn_info");
        // Without a product, hideBall runs and view setup is skipped, so no click listener is
        // attached.
        if (product == null) {
            hideBall();
            return;
        }
        contentView = view.findViewById(R.id.content);
        pointsView = view.findViewById(R.id.textview_valid_points);
        iconView = view.findViewById(R.id.imageview_icon);
        copyButton = view.findViewById(R.id.button_copy_sn);
        exchangeButton = view.findViewById(R.id.button_gift_exchange);
        titleView = view.findViewById(R.id.tv_product_name);
        snView = view.findViewById(R.id.tv_product_sn);
        titleView.setText(product.getTitle());
        copyButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        Glide.with(this).load(product.getImage()).into(iconView);
        pointsView.setText(getString(R.string.wgstring_last_points, points));
        snView.setText(getString(R.string.wgstring_product_sn, sn));
    }

    /**
     * The dialog has only a positive button, which replaces the fragment with AccountInfoFragment
     * and then with BindChoiceFragment.
     */
    private void showGuestDialog() {
        DialogHelper.showDialog(new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wgstring_guest_permission_not_allow)
                .setPositiveButton(R.string.wgstring_account_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replaceFragment(AccountInfoFragment.class);
                        replaceFragment(BindChoiceFragment.class);
                    }
                }));
    }
}
