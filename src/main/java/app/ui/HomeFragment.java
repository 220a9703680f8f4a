/*
 * Shows a horizontal carousel of menu entries and runs the action of the selected entry when the
 * submit button is pressed. initView builds the entry list, keeping only the ids the SDK reports
 * as enabled, binds it to a ViewPager through the inner adapter, and tracks the selected entry's
 * menu id with a page listener. handleMenuClick maps that id to an action: opening a web page,
 * calling an SDK method, or asking the host to replace this fragment through the base class
 * broadcasts. Most actions check login and guest status first and show an alert or a bind-account
 * dialog instead.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;

import app.accountinfo.AccountInfoFragment;
import app.bonus.BonusFragment;
import app.core.DialogHelper;
import app.gift.GiftFragment;
import app.payment.PaymentFragment;
import app.question.QuestionFragment;
import app.question.model.HomeMenuItem;
import app.screenrecord.ScreenRecordFragment;

import banner.BannerFragment;
import bind.BindChoiceFragment;
import tasks.TasksFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.WebLauncher;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Rebuilt on each initView and holding only enabled entries in the order they were added, so a
     * pager position indexes this list.
     */
    private List<HomeMenuItem> items;

    /**
     * This holds the menu id of the selected page, not its position in
     * items. The two differ once a disabled entry is skipped.
     */
    private int currentMenuId;
    /**
     * Keeps currentMenuId in step with the page the user settles on; items must already be filled
     * before any page is selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            HomeMenuItem info = items.get(position);
            currentMenuId = info.getMenuId();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_list_home;
    }

    @Override
    protected void initView(View view) {
        items = new ArrayList<>();
        // Menu ids 0 to 9 must match the cases in handleMenuClick, and addItem drops any the SDK
        // disables. For example, if id 1 is disabled, position 1 holds id 2.
        addItem(R.drawable.ic_account, R.string.wgstring_account_info, 0);
        addItem(R.drawable.ic_list_detail, R.string.wgstring_pay_details, 1);
        addItem(R.drawable.ic_question, R.string.wgstring_request_question, 2);
        // The share entry also needs a non-empty share URL in addition to being enabled.
        if (!TextUtils.isEmpty(WGSDK.get().getFacebookShareUrl())) {
            addItem(R.drawable.ic_firendshare, R.string.wgstring_share_facebook, 3);
        }
        addItem(R.drawable.ic_camera, R.string.wgstring_screen_record, 4);
        addItem(R.drawable.ic_gift, R.string.wgstring_gift_exchange, 5);
        addItem(R.drawable.ic_activity, R.string.wgstring_activity, 6);
        addItem(R.drawable.ic_question, R.string.wgstring_cafe, 7);
        addItem(R.drawable.ic_bonus, R.string.wgstring_bonus, 8);
        addItem(R.drawable.ic_task, R.string.wgstring_task, 9);

        // Close pops the back stack, the same as the optional header button in the base class.
        Button closeButton = view.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBall();
            }
        });

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new ItemPagerAdapter());
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.list_page_margin));
        // Up to four pages on each side of the current one stay instantiated, so nearby pages are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages half a width or more from centre are drawn small and faint, and closer
                // ones fade and shrink linearly. At 0.25, alpha is 1 - 0.4 = 0.6 and scale is 1 -
                // 0.2 = 0.8. At 0.5, the linear formula would give 0.2 and 0.6, the same as the
                // fixed values, so there is no jump at the boundary.
                if (Math.abs(position) >= 0.5) {
                    view.setAlpha(0.2f);
                    view.setScaleX(0.6f);
                    view.setScaleY(0.6f);
                } else {
                    view.setAlpha(1 - Math.abs(position) * 1.6f);
                    view.setScaleX(1 - Math.abs(position) * 0.8f);
                    view.setScaleY(1 - Math.abs(position) * 0.8f);
                }
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // currentMenuId is seeded from the first item here rather than through onPageSelected. With
        // no enabled items it stays 0.
        if (!items.isEmpty()) {
            currentMenuId = items.get(0).getMenuId();
        }

        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts on the tracked menu id, not on the pager position, because positions shift
                // when entries are disabled.
                handleMenuClick(currentMenuId);
            }
        });
    }

    private void addItem(int iconRes, int titleRes, int menuId) {
        // Entries are appended only when enabled, so list order follows call order in initView.
        if (WGSDK.get().isEnable(menuId)) {
            items.add(new HomeMenuItem(iconRes, titleRes, menuId));
        }
    }

    /**
     * menuId is not a pager position. Most actions need a logged-in, non-guest user, and
     * guests are offered account binding instead.
     */
    private void handleMenuClick(int menuId) {
        switch (menuId) {
            case 0:
                // Account info sends members to the web member page and guests to the in-app
                // account screen; a signed-out user gets an alert.
                if (userContext.isLoggedIn()) {
                    if (!userContext.isGuest()) {
                        WebLauncher.openWebView(getActivity(), ApiClient.getInstance().getMemberUrl());
                    } else {
                        replaceFragment(AccountInfoFragment.class);
                    }
                } else {
                    moveToPosition(getString(R.string.wgstring_not_login));
                }
                break;
            case 1:
                if (!userContext.isLoggedIn()) {
                    moveToPosition(getString(R.string.wgstring_not_login));
                } else if (userContext.isGuest()) {
                    showGuestPermissionDialog();
                } else {
                    replaceFragment(PaymentFragment.class);
                }
                break;
            case 2:
                if (!userContext.isLoggedIn()) {
                    moveToPosition(getString(R.string.wgstring_not_login));
                } else if (userContext.isGuest()) {
                    showGuestPermissionDialog();
                } else if (System.currentTimeMillis() > userContext.getUnfreezeTime() * 1000L) {
                    replaceFragment(QuestionFragment.class);
                } else {
                    moveToPosition(getString(R.string.wgstring_freeze_question_action));
                }
                break;
            case 3:
                // Sharing, screen recording, banners and the cafe entry run without any login or
                // guest check.
                WGSDK.get().shareOfWidget();
                break;
            case 4:
                replaceFragment(ScreenRecordFragment.class);
                break;
            case 5:
                if (!userContext.isLoggedIn()) {
                    moveToPosition(getString(R.string.wgstring_not_login));
                } else if (userContext.isGuest()) {
                    showGuestPermissionDialog();
                } else if (WGSDK.get().getRoleName() == null) {
                    showMessage(R.string.wgstring_empty_role_name);
                } else {
                    replaceFragment(GiftFragment.class);
                }
                break;
            case 6:
                replaceFragment(BannerFragment.class);
                break;
            case 7:
                WGSDK.get().clickCafe();
                break;
            case 8:
                if (!userContext.isLoggedIn()) {
                    moveToPosition(getString(R.string.wgstring_not_login));
                } else if (userContext.isGuest()) {
                    showGuestPermissionDialog();
                } else {
                    replaceFragment(BonusFragment.class);
                }
                break;
            case 9:
                if (!userContext.isLoggedIn()) {
                    moveToPosition(getString(R.string.wgstring_not_login));
                } else if (userContext.isGuest()) {
                    showGuestPermissionDialog();
                } else {
                    replaceFragment(TasksFragment.class);
                }
                break;
        }
    }

    private void showGuestPermissionDialog() {
        // Offers account binding to a guest, and the bind action is the only button set on the
        // dialog.
        DialogHelper.showDialog(new AlertDialog.Builder(getActivity()).setMessage(R.string.wgstring_guest_permission_not_allow).setPositiveButton(R.string.wgstring_account_bind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Account info is requested first and the bind choice second, so the bind choice
                // is the last replace request the host receives.
                replaceFragment(AccountInfoFragment.class);
                replaceFragment(BindChoiceFragment.class);
            }
        }));
    }

    /**
     * Builds one page per item on demand and uses the page view itself as the key object, which is
     * why isViewFromObject compares identity.
     */
    private class ItemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container here, because
            // instantiateItem must add its own page view.
            View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_content, null);

            HomeMenuItem item = items.get(position);

            ImageView imageView = itemView.findViewById(R.id.imageview_icon);
            imageView.setImageResource(item.getIconRes());
            imageView.setTag(position);
            TextView textView = itemView.findViewById(R.id.textview_title);
            textView.setText(getString(item.getTitleRes()));

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
