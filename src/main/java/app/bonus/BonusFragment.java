/*
 * Shows bonus products one at a time that the member can buy with points. initView starts two
 * separate requests: one fills the product list and shop URL, the other fills the member's points,
 * level and purchase history. The product view and the use button wait on the first request. The
 * next button plays an out animation, and its end callback moves currentIndex on and plays the in
 * animation. The use button checks cost, minimum level and the per-product limit; a failed check
 * opens LackBonusFragment, otherwise a confirm dialog leads to a purchase whose success opens
 * UseBonusFragment.
 */
package app.bonus;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;

import app.dialog.AlertDialogBuilder;
import app.network.call.ApiCallback;
import app.ui.BaseFragment;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.BuyBonusResponseData;
import com.obmevio.android.api.response.PointsAndPurchasedInfoResponse;
import com.obmevio.android.api.response.ProductItem;
import com.obmevio.android.api.response.ProductResponse;
import com.obmevio.android.api.response.PurchasedItem;
import com.obmevio.android.event.EventError;

import java.util.List;

public class BonusFragment extends BaseFragment implements Animation.AnimationListener {

    private TextView validPointsView;
    private ImageView iconView;
    private TextView titleView;
    private TextView pointsView;
    private Button useButton;
    private View contentView;

    /**
     * Comes from the product response and stays null until that request succeeds; it is opened in
     * the web view and passed to LackBonusFragment.
     */
    private String shopUrl;
    private List<ProductItem> products;
    /**
     * Index into products of the item on screen; only onAnimationEnd changes it, wrapping back to
     * 0 after the last item.
     */
    private int currentIndex;
    /**
     * Points and level stay 0 until the points request succeeds, so a tap on use before then
     * routes to the lack screen for any product that costs more than 0 points.
     */
    private long points;
    private int level;
    /**
     * Stays null until the points request succeeds; hasReachedLimit treats null as no purchases,
     * so no limit applies.
     */
    private List<PurchasedItem> purchasedItems;

    private Animation inAnimation;
    private Animation outAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_bonus;
    }

    @Override
    protected void initView(View view) {
        contentView = view.findViewById(R.id.content);
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bonus_in);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bonus_out);
        // Only the out animation has a listener, so its end swaps the product and starts the in
        // animation, and the in animation ends the cycle.
        outAnimation.setAnimationListener(this);

        // The shop link asks for confirmation before opening shopUrl in a web view; cancel only
        // closes the dialog.
        view.findViewById(R.id.textview_shop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AlertDialogBuilder(getActivity()).build()
                        .setTitle(getString(R.string.wgstring_open_web_title))
                        .setMessage(getString(R.string.wgstring_open_web_to, getString(R.string.wgstring_bonus_web)))
                        .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WebLauncher.openWebView(getActivity(), shopUrl);
                            }
                        })
                        .setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        });
        view.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until the product list has arrived.
                if (products == null) {
                    return;
                }
                contentView.startAnimation(outAnimation);
            }
        });

        validPointsView = view.findViewById(R.id.textview_valid_points);
        iconView = view.findViewById(R.id.imageview_icon);
        titleView = view.findViewById(R.id.textview_title);
        pointsView = view.findViewById(R.id.textview_points);

        useButton = view.findViewById(R.id.button_use_bonus);
        // Stays hidden until the product request returns a non-empty list.
        useButton.setVisibility(View.INVISIBLE);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (products == null) {
                    return;
                }
                // Any one of three checks sends the member to the lack screen. For example, with
                // 300 points and a product costing 500, 300 < 500 fails the first check. A level
                // below the product's minimum, or a used-up purchase limit, fails the same way.
                if (points < Long.valueOf(products.get(currentIndex).getPoints()) ||
                        level < products.get(currentIndex).getMin_level() ||
                        hasReachedLimit()) {
                    Bundle bundle = new Bundle();
                    // Points are narrowed to int because LackBonusFragment reads this key with
                    // getInt.
                    bundle.putInt("extra_points_info", (int) points);
                    bundle.putString("extra_shop_info", shopUrl);
                    replaceFragment(LackBonusFragment.class, bundle);
                } else {
                    showConfirmDialog();
                }
            }
        });


        // Asks for the products of the current game code; a failure is shown through
        // moveToPosition with the error message.
        ApiClient.getInstance().getSdkService().getProducts(WGSDK.get().getGameCode()).enqueue(new ApiCallback<ProductResponse>() {
            @Override
            public void onSuccess(ProductResponse response) {
                shopUrl = response.getUrl();
                products = response.getProducts();
                // updateProductView does nothing for a null or empty list, so the use button is
                // shown only when there is an item to act on.
                updateProductView();
                if (products != null && !products.isEmpty()) {
                    useButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(EventError error) {
                moveToPosition(error.getMessage());
            }
        });

        // This request runs independently of the product request, and their callbacks may finish
        // in either order, so neither callback reads the other's fields.
        ApiClient.getInstance().getMemberService().getValidPoints("").enqueue(new ApiCallback<BaseResponse<PointsAndPurchasedInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<PointsAndPurchasedInfoResponse> response) {
                points = response.getData().getPoints();
                level = response.getData().getLevel();
                purchasedItems = response.getData().getPurchased_items();
                validPointsView.setText(getString(R.string.wgstring_valid_points, points));
            }

            @Override
            public void onFailed(EventError error) {
                moveToPosition(error.getMessage());
            }
        });

    }

    /**
     * Buys the product at currentIndex. It is reached only from the confirm dialog, after the
     * use-button checks have passed. The code treats a status other than 1 as a failure and shows
     * the server message.
     */
    private void purchaseBonus() {
        ApiClient.getInstance().getMemberService().buyProduct("", products.get(currentIndex).getId())
                .enqueue(new ApiCallback<BaseResponse<BuyBonusResponseData>>() {
                    @Override
                    public void onSuccess(BaseResponse<BuyBonusResponseData> response) {
                        if (response.getStatus() != 1) {
                            moveToPosition(response.getMessage());
                        } else {
                            Bundle bundle = new Bundle();
                            // UseBonusFragment reads these three keys.
                            bundle.putSerializable("extra_product_info", products.get(currentIndex));
                            // Remaining points come from the purchase response, not from the local
                            // points field.
                            bundle.putInt("extra_points_info", response.getData().getPoints());
                            bundle.putString("extra_sn_info", response.getData().getProduct().getSn());
                            replaceFragment(UseBonusFragment.class, bundle);
                        }
                    }

                    @Override
                    public void onFailed(EventError error) {
                        moveToPosition(error.getMessage());
                    }
                });
    }

    private void updateProductView() {
        // The activity check keeps Glide and getString from running against an activity that is
        // gone, since these callbacks can arrive after the screen closes.
        if (products == null || products.isEmpty() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        ProductItem product = products.get(currentIndex);
        Glide.with(this).load(product.getImage()).into(iconView);
        titleView.setText(product.getTitle());
        pointsView.setText(getString(R.string.wgstring_points, product.getPoints()));
    }

    /**
     * Finds the first purchase record whose product id equals the current product id parsed as an
     * integer, then compares its count to the product's max. For example, a count of 3 with a max
     * of 3 gives true. With no matching record the result is false.
     */
    private boolean hasReachedLimit() {
        if (purchasedItems == null) {
            return false;
        }
        boolean limitReached = false;
        int currentId = Integer.valueOf(products.get(currentIndex).getId());
        for (PurchasedItem item : purchasedItems) {
            if (item.getProduct_id() == currentId) {
                limitReached = item.getCount() >= products.get(currentIndex).getMax();
                // Only the first matching record is considered.
                break;
            }
        }
        return limitReached;
    }

    /**
     * The message is filled with the product's cost and title. Confirm starts purchaseBonus, and
     * cancel only dismisses, because AlertDialogBuilder dismisses after each listener.
     */
    private void showConfirmDialog() {
        new AlertDialogBuilder(getActivity()).build()
                .setTitle(getString(R.string.wg_for_confirmation))
                .setMessage(getString(R.string.wg_hongli_des,
                        products.get(currentIndex).getPoints(), products.get(currentIndex).getTitle()))
                .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        purchaseBonus();
                    }
                })
                .setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Fires only for the out animation. With 3 products, index 2 becomes 3, which equals the size,
     * so it wraps to 0.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (products == null) {
            return;
        }
        currentIndex++;
        if (currentIndex == products.size()) {
            currentIndex = 0;
        }
        updateProductView();
        // The in animation brings the content back showing the new product.
        contentView.startAnimation(inAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
