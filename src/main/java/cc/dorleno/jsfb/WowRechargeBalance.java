/*
 * Shows a dialog with three text lines and a confirm and a close button; its layout and view ids
 * are looked up by resource name at runtime. Callers store texts with setMessage and store the
 * confirm label and the listeners through the setters. The texts must be set before the dialog is
 * first created, because onCreate copies the stored strings into the views only then. Button taps
 * go to the registered listener, if any; the click handlers themselves never dismiss the dialog.
 */
package cc.dorleno.jsfb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WowRechargeBalance extends Dialog {
    private TextView buyNumTV, costTV, balanceTV;
    private Button conformBtn, closeBtn;
    private String buyNumStr, costStr, balanceStr, conformStr;
    private onCloseOnclickListener closeOnclickListener;
    private onConformOnclickListener conformOnclickListener;
    private Context context;

    public interface onCloseOnclickListener {
        public void onCloseClick();
    }

    public interface onConformOnclickListener {
        public void onConformOnclick();
    }

    public void setCloseOnclickListener(onCloseOnclickListener onClickListener) {
        this.closeOnclickListener = onClickListener;
    }

    /**
     * A null label keeps the label stored earlier, or the layout's own text if none was stored;
     * the listener is replaced even when it is null.
     */
    public void setConformOnclickListener(String str, onConformOnclickListener onClickListener) {
        if (str != null) {
            conformStr = str;
        }
        this.conformOnclickListener = onClickListener;
    }

    public WowRechargeBalance(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout named "dialog" and the ids "yes", "no", "text1" to "text3" must exist in the
        // app's package, since they are found by name.
        setContentView(context.getResources().getIdentifier("dialog", "layout", context.getPackageName()));
        // Touching outside the dialog does not close it, so the user must use one of the buttons.
        setCanceledOnTouchOutside(false);
        // Views must be found first, because initData and initEvent write to the fields that
        // initView fills.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        conformBtn = findViewById(context.getResources().getIdentifier("yes", "id", context.getPackageName()));
        closeBtn = findViewById(context.getResources().getIdentifier("no", "id", context.getPackageName()));
        buyNumTV = findViewById(context.getResources().getIdentifier("text1", "id", context.getPackageName()));
        costTV = findViewById(context.getResources().getIdentifier("text2", "id", context.getPackageName()));
        balanceTV = findViewById(context.getResources().getIdentifier("text3", "id", context.getPackageName()));
    }

    private void initData() {
        // A null string leaves the text that the layout already defines.
        if (buyNumStr != null) {
            buyNumTV.setText(buyNumStr);
        }
        if (costStr != null) {
            costTV.setText(costStr);
        }
        if (balanceStr != null) {
            balanceTV.setText(balanceStr);
        }
        if (conformStr != null) {
            conformBtn.setText(conformStr);
        }
    }

    private void initEvent() {
        conformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the button is clicked, so a listener set after the
                // dialog is shown still takes effect.
                if (conformOnclickListener != null) {
                    conformOnclickListener.onConformOnclick();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnclickListener != null) {
                    closeOnclickListener.onCloseClick();
                }
            }
        });
    }

    /**
     * The values are only stored; a dialog that was already created keeps showing its old texts.
     */
    public void setMessage(String buyNumStr, String costStr, String balanceStr) {
        this.buyNumStr = buyNumStr;
        this.costStr = costStr;
        this.balanceStr = balanceStr;
    }
}
