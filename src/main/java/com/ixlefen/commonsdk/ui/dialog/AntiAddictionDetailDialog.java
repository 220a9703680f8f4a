/*
 * A dialog that shows the layout yw_game_anti_addiction_detail_layout and closes when close_btn is
 * tapped.
 */
package com.ixlefen.commonsdk.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ixlefen.commonsdk.util.YWResource;

/**
 * 防沉迷规则详情对话框
 */
public class AntiAddictionDetailDialog extends BaseDialog {

    public AntiAddictionDetailDialog(Activity activity) {
        // The theme is looked up through YWResource directly, because R is only set inside the
        // BaseDialog constructor that this call enters.
        super(activity, YWResource.getInstance(activity).getStyleForId("ActivityDialog"));
    }

    @Override
    protected int getLayoutId() {
        return R.getLayoutForId("yw_game_anti_addiction_detail_layout");
    }

    @Override
    protected void dialogCreated(View view) {
        view.findViewById(R.getIdForId("close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
