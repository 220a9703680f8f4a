/*
 * Modal dialog that collects a name and ID-card number, checks them locally and sends them to the
 * server for real-name verification. The static showRealNameDialog builds the dialog, sets the
 * owner activity that all later toasts and requests use, and shows it as non-cancelable. Its text
 * and layout depend on the channel and on whether it was opened from login or pay. The close
 * button either just dismisses it or, on official channels and force-exit AD dialogs, also logs
 * out or exits the game.
 */
package com.ixlefen.commonsdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.YWCommonApplication;
import com.ixlefen.commonsdk.YWCommonSDK;
import com.ixlefen.commonsdk.callback.OnCommonRealNameCallback;
import com.ixlefen.commonsdk.tasks.YWCommonSDKTask;
import com.ixlefen.commonsdk.util.ChannelUtil;
import com.ixlefen.commonsdk.util.RegexUtil;
import com.ixlefen.commonsdk.util.YWResource;
import com.yw.game.sdk.utils.DensityUtils;
import com.yw.game.sdk.utils.ToastUtil;

/**
 * @Description: 实名制对话框
 */
public class RealNameDialog extends BaseDialog{
    private TextView mContentTv;
    private TextView mTitleTv;
    private EditText mNameEdit;
    private EditText mIdCardEdit;
    private ImageView mCloseImg;
    private Button mSubmitBtn;
    /**
     * Either FROM_LOGIN or FROM_PAY; on AD channels it picks which text is shown.
     */
    private int mFrom;
    /**
     * When true on an AD channel, closing the dialog logs out or exits instead of only dismissing.
     */
    private boolean mIsForceExit;
    public static final int FROM_LOGIN = 1;
    public static final int FROM_PAY = 2;

    public RealNameDialog(Context context) {
        super(context, YWResource.getInstance(context).getStyleForId("ActivityDialog"));
        this.mFrom = FROM_LOGIN;
        this.mIsForceExit = false;

    }

    public RealNameDialog(Context context,int from,boolean isForceExit) {
        super(context, YWResource.getInstance(context).getStyleForId("ActivityDialog"));
        this.mFrom = from;
        this.mIsForceExit = isForceExit;
        // setViewData reads the views assigned in dialogCreated, so they must already be bound
        // when this constructor runs.
        setViewData();

    }
    public static void showRealNameDialog(Activity activity,int from){
        RealNameDialog.showRealNameDialog(activity,from,false);
    }
    public static void showRealNameDialog(Activity activity,int from,boolean isForceExit){
        RealNameDialog dialog = new RealNameDialog(activity,from,isForceExit);
        // The click handlers and request callbacks all use getOwnerActivity, so the owner must be
        // set before the player can act.
        dialog.setOwnerActivity(activity);
        // Back and outside taps are blocked, so only submit or the close image dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.getLayoutForId("yw_game_real_name_layout");
    }

    @Override
    protected void dialogCreated(View view) {
        mContentTv = view.findViewById(R.getIdForId("real_name_content_tv"));
        mTitleTv = view.findViewById(R.getIdForId("title_tv"));
        mNameEdit = view.findViewById(R.getIdForId("name_edit"));
        mIdCardEdit = view.findViewById(R.getIdForId("id_card_edit"));
        mSubmitBtn = view.findViewById(R.getIdForId("submit_btn"));
        mCloseImg = view.findViewById(R.getIdForId("close_img"));
    }

    private void setViewData() {
        if (ChannelUtil.isOfficial(getContext())) {
            mContentTv.setText(Html.fromHtml(R.getString("yw_game_real_name_content")));
        }else if(ChannelUtil.isADOfficial(getContext())){
            // AD channels hide the title and push the content down 30 dp (converted to pixels) to
            // take its place.
            mTitleTv.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentTv.getLayoutParams();
            lp.topMargin = DensityUtils.dp2px(getContext(),30);

            // Any other mFrom value keeps the layout's default text.
            switch (mFrom){
                case FROM_LOGIN:
                    mContentTv.setText(R.getString("yw_game_real_name_ad_content"));
                    break;
                case FROM_PAY:
                    mContentTv.setText(Html.fromHtml(R.getString("yw_game_ad_tip")));
                    break;
            }
        }
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameEdit.getText().toString();
                String idCard = mIdCardEdit.getText().toString();
                // Checks run in this order and stop at the first failure, showing a toast and
                // leaving the dialog open for correction.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getOwnerActivity(),"请输入您的姓名",Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.show(getOwnerActivity(),"请输入您的身份证号",Toast.LENGTH_SHORT);
                    return;
                }
                if (!RegexUtil.isRealIDCard(idCard)) {
                    ToastUtil.show(getOwnerActivity(),"请填写真实的身份证号码",Toast.LENGTH_SHORT);
                    return;
                }
                if (!RegexUtil.isRealName(name)) {
                    ToastUtil.show(getOwnerActivity(),"请填写真实的姓名",Toast.LENGTH_SHORT);
                    return;
                }
                // The request is only started here; the dialog closes right away, and the result
                // arrives later as a toast.
                YWCommonSDKTask.getInstance().realNameTask(getOwnerActivity(), idCard, name, new OnCommonRealNameCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the local flag is set; the next time-limit poll overwrites it with
                        // the server's value.
                        YWCommonApplication.setIsRealName(true);
                        if (getOwnerActivity() != null) {
                            // The callback may arrive off the main thread, so the toast is posted
                            // to the UI thread, and nothing happens if the owner is gone.
                            getOwnerActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getOwnerActivity(),"实名制成功！",Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                        if (getOwnerActivity() != null) {
                            getOwnerActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getOwnerActivity(),"实名制失败！",Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
                dismiss();
            }
        });
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an AD channel opened with isForceExit true (limitType 4 from the
                // time-limit task) logs out or exits on close, while one opened with false just
                // dismisses.
                if (ChannelUtil.isOfficial(getContext()) || (ChannelUtil.isADOfficial(getContext()) && mIsForceExit)) {
                    // On channels that support logout, the openId is cleared so polling stops,
                    // then the player is logged out; otherwise an exit is reported to the event
                    // handler.
                    if (YWCommonSDK.getInstance().hasLogout(getOwnerActivity())) {
                        YWCommonApplication.setOpenId("");
                        YWCommonSDK.getInstance().logout(getOwnerActivity(), null);
                    } else {
                        if (YWCommonSDK.getEventHandler() != null) {
                            YWCommonSDK.getEventHandler().onExitComplete("success");
                        }
                    }
                }
                dismiss();
            }
        });
    }

}
