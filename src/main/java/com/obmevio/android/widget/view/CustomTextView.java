/*
 * A TextView whose background, text colors and optional inline icon are built from customTextView
 * XML attributes. initAttributes reads the attributes once. It builds a StateListDrawable from a
 * pressed-or-selected layer and a default layer, each a GradientDrawable wrapped in a
 * LayerDrawable so single stroke edges can be pushed out. When both text colors are given, it also
 * installs a matching ColorStateList. The public setters later swap the background for
 * solidDrawable alone, replacing the state list. Only the attribute-taking constructors run
 * initAttributes.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obmevio.android.R;

public class CustomTextView extends AppCompatTextView {


    /**
     * Holds the pressed or selected layer first and the default layer last. It exists only after
     * initAttributes has run.
     */
    private StateListDrawable stateDrawable;
    /**
     * Created here as well as in initAttributes, so the setters still have a drawable to change on
     * a view made with the one-argument constructor.
     */
    private GradientDrawable solidDrawable = new GradientDrawable();
    private GradientDrawable pressedDrawable;
    /**
     * Stroke width in pixels from XML. It stays 0 when that attribute is absent or initAttributes
     * never ran.
     */
    private int strokeWidth;
    protected Context context;
    protected Resources resources;
    /**
     * Uniform corner radius from XML. When non-zero it overrides the per-corner radii in
     * applyCornerRadii.
     */
    private int radius;


    public CustomTextView(Context context) {
        super(context);
        this.context = context;
        resources = context.getResources();
    }

    /**
     * All four corners get the same value. Like the other setters, this installs solidDrawable
     * directly as the background, so a pressed or selected background from XML is no longer shown.
     */
    public void setRadius(int radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        //获取属性
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.customTextView);
        // Colors default to 0. Later steps treat 0 as "not set", so a fully transparent black
        // given in XML behaves as absent.
        int strokeColor = ta.getColor(R.styleable.customTextView_textStrokeColor, 0);
        radius = ta.getDimensionPixelSize(R.styleable.customTextView_textRadius, 0);
        int left_top_radius = ta.getDimensionPixelSize(R.styleable.customTextView_textLeftTopRadius, 0);
        int left_bottom_radius = ta.getDimensionPixelSize(R.styleable.customTextView_textLeftBottomRadius, 0);
        int right_top_radius = ta.getDimensionPixelSize(R.styleable.customTextView_textRightTopRadius, 0);
        int right_bottom_radius = ta.getDimensionPixelSize(R.styleable.customTextView_textRightBottomRadius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.customTextView_textStrokeWidth, 0);
        int normalStringColor = ta.getColor(R.styleable.customTextView_textNormalTextColor, 0);
        int selectStringColor = ta.getColor(R.styleable.customTextView_textSelectedTextColor, 0);
        int normalSolidColor = ta.getColor(R.styleable.customTextView_textNormalSolidColor, 0);
        int pressedSolidColor = ta.getColor(R.styleable.customTextView_textPressedSolidColor, 0);
        boolean isSelected = ta.getBoolean(R.styleable.customTextView_textIsSelected, false);
        boolean noLeftStroke = ta.getBoolean(R.styleable.customTextView_textNoLeftStroke, false);
        boolean noRightStroke = ta.getBoolean(R.styleable.customTextView_textNoRightStroke, false);
        boolean noTopStroke = ta.getBoolean(R.styleable.customTextView_textNoTopStroke, false);
        boolean noBottomStroke = ta.getBoolean(R.styleable.customTextView_textNoBottomStroke, false);
        Drawable textDrawable = ta.getDrawable(R.styleable.customTextView_textDrawable);
        ta.recycle();

        //创建背景
        stateDrawable = new StateListDrawable();
        solidDrawable = new GradientDrawable();
        pressedDrawable = new GradientDrawable();

        // The pressed or selected state must be added before the empty state set. A
        // StateListDrawable uses the first matching entry, and an empty set matches every state,
        // so adding it first would hide the other entry.
        addStateDrawable(left_top_radius, left_bottom_radius, right_bottom_radius, right_top_radius,
                strokeColor, pressedSolidColor, noLeftStroke, noRightStroke, noTopStroke, noBottomStroke, isSelected);
        addNormalState(left_top_radius, left_bottom_radius, right_bottom_radius, right_top_radius, strokeColor, normalSolidColor,
                noLeftStroke, noRightStroke, noTopStroke, noBottomStroke);
        setBackgroundDrawable(stateDrawable);
        //若存在文本icon
        if (textDrawable != null) {
            // The cast requires textDrawable to be a bitmap drawable; a shape or vector resource
            // throws ClassCastException here.
            BitmapDrawable spanBitmapDrawable = (BitmapDrawable) textDrawable;
            ImageSpan imageSpan = new ImageSpan(getContext(), spanBitmapDrawable.getBitmap());
            // The six-character placeholder is fully covered by the span at 0..6, so only the icon
            // shows. setText replaces any text set in XML.
            SpannableString spannableString = new SpannableString("[icon]");
            spannableString.setSpan(imageSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
        //是否存在点击状态
        if (normalStringColor != 0 && selectStringColor != 0) {
            this.setClickable(true);
            //是否有默认选中状态
            ColorStateList textColorStateList;
            // In selected mode only the selected state gets selectStringColor; a press alone keeps
            // the normal color.
            if (isSelected) {
                int[][] textColorState = new int[2][1];
                textColorState[0] = new int[]{android.R.attr.state_selected};
                textColorState[1] = new int[]{};
                int[] textColorSelectedInt = new int[]{selectStringColor, normalStringColor};
                textColorStateList = new ColorStateList(textColorState, textColorSelectedInt);
            } else {
                // Otherwise either the selected or the pressed state shows selectStringColor, and
                // the empty set supplies the normal color.
                int[][] textColorState = new int[3][1];
                textColorState[0] = new int[]{android.R.attr.state_selected};
                textColorState[1] = new int[]{android.R.attr.state_pressed};
                textColorState[2] = new int[]{};
                int[] textColorSelectInt = new int[]{selectStringColor, selectStringColor, normalStringColor};
                textColorStateList = new ColorStateList(textColorState, textColorSelectInt);
            }
            setTextColor(textColorStateList);
        } else {
            this.setClickable(false);
        }
    }

    public void setSolidColor(int color) {
        solidDrawable.setColor(color);
        this.setBackgroundDrawable(solidDrawable);
    }

    /**
     * The argument is a color resource id, not a color value. The width is the XML strokeWidth, so
     * a view made without attributes gets a zero-width stroke.
     */
    public void setStrokeColorAndWidth(int colorResId) {
        solidDrawable.setStroke(strokeWidth, getResources().getColor(colorResId));
        this.setBackgroundDrawable(solidDrawable);
    }

    /**
     * An id of 0 leaves the text unchanged. Like the XML icon, the resource must be a
     * BitmapDrawable.
     */
    public void setTextDrawable(int resourceId) {
        if (resourceId != 0) {
            BitmapDrawable spanBitmapDrawable = (BitmapDrawable) getResources().getDrawable(resourceId);
            ImageSpan imageSpan = new ImageSpan(getContext(), spanBitmapDrawable.getBitmap());
            SpannableString spannableString = new SpannableString("[icon]");
            spannableString.setSpan(imageSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
    }

    /**
     * initAttributes reads its context parameter and getContext(), not the context and resources
     * fields, which are assigned only afterwards.
     */
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        this.context = context;
        resources = context.getResources();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        this.context = context;
        resources = context.getResources();
    }

    /**
     * Registered under an empty state set, so it is the fallback whenever no earlier entry
     * matches.
     */
    private void addNormalState(int left_top_radius, int left_bottom_radius, int right_bottom_radius, int right_top_radius, int strokeColor, int normalSolidColor,
                                boolean noLeftStroke, boolean noRightStroke, boolean noTopStroke, boolean noBottomStroke) {
        //创建默认（一般）状态的背景
        solidDrawable.setColor(normalSolidColor);
        solidDrawable.setStroke(strokeWidth, strokeColor);
        applyCornerRadii(solidDrawable, left_top_radius, left_bottom_radius, right_bottom_radius, right_top_radius);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{solidDrawable});
        applyStrokeInsets(layerDrawable, 0, noLeftStroke, noRightStroke, noTopStroke, noBottomStroke);
        stateDrawable.addState(new int[]{}, layerDrawable);
    }

    /**
     * Adds nothing when pressedSolidColor is 0, so the view then has only the default background.
     * isSelected decides whether the layer answers to the selected or the pressed state, never
     * both.
     */
    private void addStateDrawable(int left_top_radius, int left_bottom_radius, int right_bottom_radius, int right_top_radius,
                                  int strokeColor, int pressedSolidColor,
                                  boolean noLeftStroke, boolean noRightStroke, boolean noTopStroke, boolean noBottomStroke,
                                  boolean isSelected) {
        //若存在按压状态
        if (pressedSolidColor != 0) {
            pressedDrawable.setColor(pressedSolidColor);
            pressedDrawable.setStroke(strokeWidth, strokeColor);
            applyCornerRadii(pressedDrawable, left_top_radius, left_bottom_radius, right_bottom_radius, right_top_radius);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{pressedDrawable});
            applyStrokeInsets(layerDrawable, 0, noLeftStroke, noRightStroke, noTopStroke, noBottomStroke);
            if (isSelected) {
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            } else {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
            }
        }
    }

    /**
     * The uniform radius wins. Otherwise per-corner values are used if any is non-zero, in
     * GradientDrawable's order of x/y pairs: top-left, top-right, bottom-right, bottom-left. With
     * all values 0 the drawable keeps square corners.
     */
    private void applyCornerRadii(GradientDrawable drawable, int left_top_radius, int left_bottom_radius, int right_bottom_radius, int right_top_radius) {
        if (radius != 0) {
            drawable.setCornerRadius(radius);
        } else if (left_top_radius != 0 || right_top_radius != 0 || right_bottom_radius != 0 || left_bottom_radius != 0) {
            drawable.setCornerRadii(new float[]{left_top_radius, left_top_radius,
                    right_top_radius, right_top_radius,
                    right_bottom_radius, right_bottom_radius,
                    left_bottom_radius, left_bottom_radius});
        }
    }

    /**
     * Each disabled side gets a negative inset of strokeWidth. The layer then extends that far
     * past the drawable's edge, and the stroke on that side lies outside the bounds. Example:
     * strokeWidth 2 with noLeftStroke gives insets (-2, 0, 0, 0).
     */
    private void applyStrokeInsets(LayerDrawable layerDrawable, int index, boolean noLeftStroke, boolean noRightStroke, boolean noTopStroke, boolean noBottomStroke) {
        int left = noLeftStroke ? -strokeWidth : 0;
        int top = noTopStroke ? -strokeWidth : 0;
        int right = noRightStroke ? -strokeWidth : 0;
        int bottom = noBottomStroke ? -strokeWidth : 0;
        layerDrawable.setLayerInset(index, left, top, right, bottom);
    }

    /**
     * The parameter order (topLeft, bottomLeft, topRight, bottomRight) differs from the array
     * order GradientDrawable expects, so the values are reordered here. setCornerRadii(4, 8, 0, 0)
     * rounds the top-left corner by 4 and the bottom-left by 8.
     */
    public void setCornerRadii(int topLeft, int bottomLeft, int topRight, int bottomRight) {
        this.solidDrawable.setCornerRadii(new float[]{topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft});
        this.setBackgroundDrawable(solidDrawable);
    }
}
