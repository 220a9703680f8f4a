/*
 * Shows the signed-in user's account panel: a picture chosen by login type, labelled lines for
 * account type, display name and ID, a bind button offered only to guests, and a member-center
 * button shown only for a valid login. getLayoutId names the layout, and initView fills that
 * layout from the inherited userContext. Every value is read once, when initView runs.
 */
package app.accountinfo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;

import app.ui.BaseFragment;

import bind.BindChoiceFragment;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WebLauncher;
import com.obmevio.android.widget.view.CircleImageViewTarget;

public class AccountInfoFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_account_info;
    }

    @Override
    protected void initView(View v) {
        //使用者頭像
        ImageView userPictureView = v.findViewById(R.id.imageview_user_picture);
        // Google, Facebook and Line logins load a remote picture, and a brand placeholder shows
        // until it arrives. ObmeVio and Guest use fixed drawables. Any other login type leaves the
        // image the layout declares.
        switch (userContext.getLoginType()) {
            case ObmeVio:
                userPictureView.setImageResource(R.drawable.btn_circle_obmevio);
                break;
            case Google:
                // asBitmap() makes Glide decode to a Bitmap, which is what CircleImageViewTarget
                // receives. Glide.with(this) ties the load to this fragment's lifecycle.
                Glide.with(this)
                        .asBitmap()
                        .load(userContext.getPicture())
                        .centerCrop()
                        .placeholder(R.drawable.btn_circle_google)
                        .into(new CircleImageViewTarget(userPictureView));
                break;
            case Facebook:
                Glide.with(this)
                        .asBitmap()
                        .load(userContext.getPicture())
                        .centerCrop()
                        .placeholder(R.drawable.btn_circle_facebook)
                        .into(new CircleImageViewTarget(userPictureView));
                break;
            case Line:
                Glide.with(this)
                        .asBitmap()
                        .load(userContext.getPicture())
                        .centerCrop()
                        .placeholder(R.drawable.btn_circle_line)
                        .into(new CircleImageViewTarget(userPictureView));
                break;
            case Guest:
                //Google PlayGame
                userPictureView.setImageResource(R.drawable.ic_googleplay_gamecenter);
                break;
        }

        //使用者類型
        TextView accountTypeView = v.findViewById(R.id.textview_account_type);
        // Each labelled line joins a string resource and its value with a full-width colon, for
        // example "<account type label>：<login type name>".
        accountTypeView.setText(getString(R.string.wgstring_account_type) + "：" + userContext.getLoginTypeName());

        //名稱
        TextView nameView = v.findViewById(R.id.textview_name);
        nameView.setText(getString(R.string.wgstring_alias) + "：" + userContext.getDisplayName());

        //ID
        TextView idView = v.findViewById(R.id.textview_id);
        idView.setText("ID：" + userContext.getAccount());

        //綁定
        Button bindButton = v.findViewById(R.id.button_bind);
        // INVISIBLE keeps the button's space in the layout for non-guests, while the member button
        // below uses GONE and frees its space.
        bindButton.setVisibility(userContext.isGuest() ? View.VISIBLE : View.INVISIBLE);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click swaps this screen for BindChoiceFragment through replaceFragment.
                replaceFragment(BindChoiceFragment.class);
            }
        });

        //是否有CRM的會員中心按鈕
        boolean withCRMMember = userContext.isValidLogin();
        Button memberCenter = v.findViewById(R.id.button_member);
        memberCenter.setVisibility(withCRMMember ? View.VISIBLE : View.GONE);
        memberCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member URL is read from ApiClient at click time, not when the view is built.
                WebLauncher.openWebView(getActivity(), ApiClient.getInstance().getMemberUrl());
            }
        });
    }
}
