/*
 * A FrameLayout that clips its own drawing to a path with rounded bottom corners and traces the
 * same path with a dashed grey stroke above its children. onLayout caches the size, onDraw
 * rebuilds the path and decides whether clipping applies, and dispatchDraw strokes that path
 * afterwards. setRadius turns the feature on by enabling onDraw.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core.DimensionUtils;

public class RoundView extends FrameLayout {
    /**
     * Copied from getWidth and getHeight after each layout, and used to build the path.
     */
    float width;
    float height = 0;
    /**
     * Radius in dp; onDraw converts it to pixels through DimensionUtils.
     */
    private int radius = 0;

    public RoundView(Context context) {
        super(context);
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The dashed outline is drawn after the children, so it sits on top of them. clipEnabled and
     * path come from the most recent onDraw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (clipEnabled) {
            canvas.drawPath(path, getPaint());
        }
    }

    Paint paint;
    /**
     * Created lazily and reused: a 10px grey stroke with 20px dashes and 20px gaps.
     */
    Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(10);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff979797);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
        }
        return paint;
    }

    Path path = new Path();
    boolean clipEnabled = false;
    @Override
    protected void onDraw(Canvas canvas) {
        // The bottom edge is offset by the scroll position so the rounded corners follow the
        // visible area.
        float scrollY = getScrollY();
        int radius = DimensionUtils.toPixels(getContext(), this.radius);
        // Clipping needs a positive pixel radius smaller than both sides. Example: 10dp at a 3x
        // density is 30px, so a 300x200 view qualifies and a 25px-high one does not.
        clipEnabled = (width > radius && height > radius) && radius > 0;
        if (clipEnabled) {
            path.reset();
            // The top corners stay square. The path runs along the top edge and down the right
            // side, curves around the bottom-right corner with control point (width, bottom), and
            // crosses the bottom. It then curves around the bottom-left corner and climbs back;
            // the final quadTo is zero-length.
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width, scrollY + height - radius);
            path.quadTo(width, scrollY + height, width - radius, scrollY + height);
            path.lineTo(radius, scrollY + height);
            path.quadTo(0, scrollY + height, 0, scrollY + height - radius);
            path.lineTo(0, radius);
            path.quadTo(0,0,0,0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    /**
     * Takes dp, not pixels. setWillNotDraw(false) makes onDraw run, which is where the clip is
     * built.
     */
    public void setRadius(int dp) {
        radius = dp;
        // a FrameLayout without background skips onDraw, where the clip is built
        setWillNotDraw(false);
        invalidate();
    }
}
