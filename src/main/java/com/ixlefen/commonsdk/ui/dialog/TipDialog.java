/*
 * A dialog holding a tip text and two buttons whose text and click handlers the caller sets after
 * construction. No handler is attached here, so a button does nothing until one is set.
 */
package com.ixlefen.commonsdk.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.commonsdk.util.YWResource;

/**
 * 防沉迷提示对话框：提示文字、详情按钮和确定按钮
 */
public class TipDialog extends BaseDialog {
    /**
     * Assigned in dialogCreated during the super constructor; because these fields have no
     * initializers, they keep those values when this class's fields are initialized.
     */
    private TextView mTipTv;
    private Button mDetailBtn;
    private Button mSubmitBtn;

    public TipDialog(Activity activity) {
        super(activity, YWResource.getInstance(activity).getStyleForId("ActivityDialog"));
    }

    @Override
    protected int getLayoutId() {
        return R.getLayoutForId("yw_game_tip_layout");
    }

    @Override
    protected void dialogCreated(View view) {
        mTipTv = view.findViewById(R.getIdForId("tip_tv"));
        mDetailBtn = view.findViewById(R.getIdForId("detail_btn"));
        mSubmitBtn = view.findViewById(R.getIdForId("submit_btn"));
    }

    public void setTip(String tip) {
        mTipTv.setText(tip);
    }

    public void setDetailText(String text) {
        mDetailBtn.setText(text);
    }

    public void setDetailClickListener(View.OnClickListener listener) {
        mDetailBtn.setOnClickListener(listener);
    }

    public void setSubmitClickListener(View.OnClickListener listener) {
        mSubmitBtn.setOnClickListener(listener);
    }
}
