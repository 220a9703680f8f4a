/*
 * A password field with a right-hand icon that toggles between masked and plain text. init
 * installs the masked state and icon, records the icon's bounds, and registers this view as its
 * own touch listener. Later, any ACTION_UP at or right of the icon's width from the right edge
 * flips the state.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.obmevio.android.R;

public class PasswordEditText extends AppCompatEditText implements View.OnTouchListener {

    private Rect iconBounds;
    private Drawable showIcon;
    private Drawable hideIcon;

    public PasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setPasswordShown must run before the icon bounds are read, because it places the drawable at
     * compound index 2. The with-intrinsic-bounds setter gives that drawable bounds equal to its
     * intrinsic size.
     */
    private void init(Context context) {
        showIcon = ContextCompat.getDrawable(context, R.drawable.pass_show);
        hideIcon = ContextCompat.getDrawable(context, R.drawable.pass_hide);

        // The password variation needs TYPE_CLASS_TEXT to take effect.
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        setPasswordShown(false);
        iconBounds = getCompoundDrawables()[2].getBounds();
        setFocusableInTouchMode(true);
        setOnTouchListener(this);

    }

    private void setPasswordShown(boolean showPassword) {
        if (showPassword) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            setCompoundDrawablesWithIntrinsicBounds(null, null, showIcon, null);
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Adds the flag on every connection, so the keyboard never opens the full-screen extracted
        // editor, as it can in landscape.
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        return super.onCreateInputConnection(outAttrs);
    }

    /**
     * Only the horizontal position is tested. With a 600px-wide view and a 48px icon, any release
     * at x >= 552 toggles, at any height.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() >= getWidth() - iconBounds.width()) {
                // The field is masked exactly when the password transformation is installed, so
                // this call shows a masked password and masks a shown one. Returning true consumes
                // that release.
                setPasswordShown(getTransformationMethod() == PasswordTransformationMethod.getInstance());
                return true;
            }
        }
        return false;
    }
}
