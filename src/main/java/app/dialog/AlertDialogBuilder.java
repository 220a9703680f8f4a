/*
 * Wraps a platform Dialog with a custom layout, using chained setters. Calls must come in order:
 * constructor, build(), then setters, then show(). The views only exist after build, so a setter
 * called earlier fails on a null view. Each setter fills its view and sets a flag, and show() uses
 * the flags to pick which parts are visible and which button backgrounds apply.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevio.android.R;

public class AlertDialogBuilder {

    private Context context;
    private Display display;
    private Dialog dialog;
    private LinearLayout container;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View lineView;

    /**
     * These flags are read only by updateButtons when show() runs.
     */
    private boolean titleSet = false;
    private boolean messageSet = false;
    private boolean positiveSet = false;
    private boolean negativeSet = false;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    public AlertDialogBuilder setTitle(String title) {
        titleSet = true;
        // An empty title is replaced by a default string resource; any other value is shown as
        // given.
        if ("".equals(title)) {
            titleView.setText(context.getString(R.string.wg_title));
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        messageSet = true;
        if ("".equals(msg)) {
            messageView.setText(context.getString(R.string.wg_content));
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(final String text, final View.OnClickListener listener) {
        positiveSet = true;
        if ("".equals(text)) {
            positiveButton.setText(context.getString(R.string.wgstring_confirm));
        } else {
            positiveButton.setText(text);
        }
        // The wrapper runs the caller's listener and then dismisses, so callers never dismiss the
        // dialog themselves; a null listener just dismisses.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        negativeSet = true;
        if ("".equals(text)) {
            negativeButton.setText(context.getString(R.string.wgstring_cancel));
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Each call inflates new views and creates a new Dialog, hiding every part until updateButtons
     * decides what to show.
     */
    public AlertDialogBuilder build() {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);
        container = view.findViewById(R.id.alert_container);
        titleView = view.findViewById(R.id.alert_txt_title);
        titleView.setVisibility(View.GONE);
        messageView = view.findViewById(R.id.alert_txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.alert_btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = view.findViewById(R.id.alert_btn_pos);
        positiveButton.setVisibility(View.GONE);
        lineView = view.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        Point size = new Point();
        display.getSize(size);

        // The container is 75% of the display width; for example, a 1080 px wide display gives
        // 810.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (size.x * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);

        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * With neither title nor message, a default system-alert title is shown. With no buttons, a
     * single confirm button appears that only dismisses. With both buttons, each gets a left or
     * right selector and the divider line shows; with only one, it gets the single selector.
     */
    private void updateButtons() {

        if (!titleSet && !messageSet) {
            titleView.setText(context.getString(R.string.wgstring_system_alert));
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (messageSet) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (!positiveSet && !negativeSet) {
            positiveButton.setText(context.getString(R.string.wgstring_confirm));
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

        if (positiveSet && negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            lineView.setVisibility(View.VISIBLE);

        }

        if (positiveSet && !negativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_single_selector);
        }

        if (!positiveSet && negativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alert_dialog_single_selector);
        }

    }

    /**
     * Visibility is set just before showing, so every setter call must come before show().
     */
    public void show() {
        updateButtons();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
