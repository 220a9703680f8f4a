/*
 * Polls the server on a fixed schedule for the logged-in player's play-time limit and real-name
 * status, then answers with a real-name dialog, a limit tip dialog, or a bind broadcast. start
 * creates a one-thread scheduler that runs this task at once and then every limitTime seconds, and
 * each run calls limitGameTimeGet and handles the JSON in its callback. Four flags let each dialog
 * or broadcast happen at most once until clearShowState resets them, so repeated polls do not
 * stack dialogs. stop shuts the scheduler down, and start can then build a new one.
 */
package com.ixlefen.commonsdk.tasks;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixlefen.YWCommonApplication;
import com.ixlefen.commonsdk.YWCommonSDK;
import com.ixlefen.commonsdk.callback.OnCommonLimitTimeCallback;
import com.ixlefen.commonsdk.ui.dialog.AntiAddictionDetailDialog;
import com.ixlefen.commonsdk.ui.dialog.RealNameDialog;
import com.ixlefen.commonsdk.ui.dialog.TipDialog;
import com.ixlefen.commonsdk.util.ChannelUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 游戏防沉迷
 */
public class LimitGameTimeGetTask implements Runnable{

    /**
     * True between start and stop.
     */
    public boolean isRun = false;
    //定时任务线程池
    private ScheduledExecutorService mExecutorService;

    //提示弹窗是否已经显示
    private boolean tipShow = false;
    //实名制弹窗是否已经显示
    private boolean realNameShow = false;
    //广告渠道实名制弹窗是否已经显示
    private boolean adRealNameShow = false;
    //绑定账号广播是否已经发送
    private boolean isBindShow = false;
    /**
     * Used for the request, the channel checks and posting dialogs to the UI thread, for as long
     * as the task lives.
     */
    private Activity mActivity;

    public LimitGameTimeGetTask(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void run() {
        // 未登录时不请求
        String openId = YWCommonApplication.getOpenId();
        // With no openId nothing is requested, so once a logout path below sets the openId to
        // empty, later ticks do nothing until a new login sets it.
        if (TextUtils.isEmpty(openId)) {
            return;
        }

        YWCommonSDKTask.getInstance().limitGameTimeGet(mActivity, new OnCommonLimitTimeCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                boolean isRealName;
                int limitType;
                String limitMsg;
                boolean isBind;
                int gameTime;

                // The opt getters fall back to false, 0 or "" when a key is missing, so a bare
                // response counts as not real-named with limitType 0, and no tip is shown.
                isRealName = jsonObject.optBoolean("isRealName");
                limitType = jsonObject.optInt("limitType");
                limitMsg = jsonObject.optString("limitMsg");
                isBind = jsonObject.optBoolean("isBind");
                gameTime = jsonObject.optInt("gameTime");

                YWCommonApplication.setIsRealName(isRealName);
                // Example: not real-named, limitType 4 on an AD channel gives the force-exit
                // real-name dialog and no tip. On an official or AD channel with another
                // limitType, a non-visitor gets the normal real-name dialog, while a visitor falls
                // through to the tip check.
                if (!isRealName) {
                    //未实名制，官包或广告渠道直接弹出实名制
                    if (limitType == 4 && ChannelUtil.isADOfficial(mActivity)) {
                        showAdRealName();
                        return;
                    }else if (ChannelUtil.isOfficial(mActivity) || ChannelUtil.isADOfficial(mActivity)) {
                        //游客登录不弹出实名制
                        if (!YWCommonApplication.getIsVisitor()) {
                            showRealName();
                            return;
                        }
                    }
                }
                if (limitType != 0) {
                    //有限制时弹框提示
                    showTipDialog(limitType, limitMsg);
                }
            }
            @Override
            public void onError(int code, String error) {

            }
        });
    }

    // 绑定账号
    private void toBind() {
        // The broadcast goes out once until clearShowState resets the flag.
        if (isBindShow) {
            return;
        }
        isBindShow = true;
        Intent intent = new Intent();
        intent.setAction("com.dldl.official.bind.action");
        mActivity.sendBroadcast(intent);
    }

    //实名制弹窗
    private void showRealName() {
        if (mActivity == null) {
            return;
        }
        if (realNameShow) {
            return;
        }
        // The flag is set before posting to the UI thread, so ticks that arrive before the dialog
        // appears do not queue a second one.
        realNameShow = true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealNameDialog.showRealNameDialog(mActivity,RealNameDialog.FROM_LOGIN);
            }
        });
    }

    private void showAdRealName() {
        if (mActivity == null) {
            return;
        }
        if (adRealNameShow) {
            return;
        }
        // Passing true makes closing this dialog log out or exit on AD channels (see
        // RealNameDialog's close handler).
        adRealNameShow = true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealNameDialog.showRealNameDialog(mActivity,RealNameDialog.FROM_LOGIN,true);
            }
        });
    }

    //提示弹窗
    private void showTipDialog(final int limitType, final String limitMsg) {
        if (mActivity == null) {
            return;
        }
        if (tipShow) {
            return;
        }
        // The flag is set before the channel check inside the runnable, so a limitType 1 on other
        // channels shows nothing yet still blocks later tips until clearShowState.
        tipShow = true;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (limitType == 1) { // 仅对官包和广告渠道有效
                    if (!ChannelUtil.isOfficial(mActivity) && !ChannelUtil.isADOfficial(mActivity)) {
                        return;
                    }
                }
                final TipDialog dialog = new TipDialog(mActivity);
                // Back and outside taps cannot close it, so the player must use one of the two
                // buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTip(limitMsg);
                if (limitType == 1) {
                    dialog.setDetailText("退出");
                }
                // For limitType 1 this button, relabelled "退出", reports an exit to the event
                // handler; for other types it opens the anti-addiction detail dialog and leaves
                // this one open.
                dialog.setDetailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (limitType == 1) { // 客户端退出
                            if (YWCommonSDK.getEventHandler() != null) {
                                YWCommonSDK.getEventHandler().onExitComplete("success");
                            }
                        }else {
                            new AntiAddictionDetailDialog(mActivity).show();
                        }

                    }
                });
                dialog.setSubmitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For limitType 1 the dialog closes and the bind broadcast is sent once.
                        if (limitType == 1) { // 提示绑定账号
                            dialog.dismiss();
                            toBind();
                            return;
                        }
                        // For other types, a channel that supports logout has its openId cleared
                        // first, which stops the polling requests, and is logged out; otherwise
                        // the exit is reported and the dialog stays up.
                        if (YWCommonSDK.getInstance().hasLogout(mActivity)) {
                            YWCommonApplication.setOpenId("");
                            YWCommonSDK.getInstance().logout(mActivity, null);
                            dialog.dismiss();
                        } else {
                            if (YWCommonSDK.getEventHandler() != null) {
                                YWCommonSDK.getEventHandler().onExitComplete("success");
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }


    public void start() {
        if (null == mExecutorService) {
            // The pool is built lazily and rebuilt after stop, since a shut-down executor rejects
            // new tasks.
            mExecutorService = Executors.newScheduledThreadPool(1);
        }
        //定时请求
        if (YWCommonSDK.getInstance().limitTime <= 0) { // 非正数时默认30s
            // scheduleAtFixedRate rejects a period of zero or less, so the value is clamped: a
            // limitTime of 0 becomes 30 and runs land at 0 s, 30 s, 60 s and so on.
            YWCommonSDK.getInstance().limitTime = 30;
        }
        isRun = true;
        mExecutorService.scheduleAtFixedRate(this,0, YWCommonSDK.getInstance().limitTime, TimeUnit.SECONDS);
    }

    public void stop() {
        if (null != mExecutorService) {
            isRun = false;
            // shutdownNow cancels the repeating task and interrupts a run in progress, and
            // clearing the field lets the next start build a fresh pool.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    // 清除弹窗标志位
    public void clearShowState() {
        // Lets every dialog and the bind broadcast fire again on later polls.
        tipShow = false;
        realNameShow = false;
        isBindShow = false;
        adRealNameShow = false;
    }
}
