/*
 * Makes a RelativeLayout as tall as it is wide. The width comes from the parent's width spec, then
 * both specs are rewritten to that exact width before the normal child layout runs.
 */
package com.obmevio.android.utility.imageselector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 一个宽高一样的RelativeLayout <br/>
 * 支持在xml中使用
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // getDefaultSize with a zero minimum takes the spec size for AT_MOST and EXACTLY and 0 for
        // UNSPECIFIED. A 320px-wide slot therefore yields a 320x320 layout, and the parent's
        // height spec is ignored.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
