/*
 * Subclasses supply a layout id and wire up their views, and both steps run during this
 * constructor, before the subclass's own constructor body and field initializers.
 */
package com.ixlefen.commonsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixlefen.commonsdk.util.YWResource;

/**
 * 对话框基类：构造时加载getLayoutId()的布局并回调dialogCreated(view)
 */
public abstract class BaseDialog extends Dialog {
    /**
     * 按名称查找资源
     */
    protected YWResource R;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // R is set before getLayoutId and dialogCreated run, because subclasses use it in both.
        R = YWResource.getInstance(context);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(view);
        dialogCreated(view);
    }

    protected abstract int getLayoutId();

    protected abstract void dialogCreated(View view);
}
