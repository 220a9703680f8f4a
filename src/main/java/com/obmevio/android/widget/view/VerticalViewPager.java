/*
 * A pager subclass that either blocks scrolling or maps vertical drags onto the superclass's
 * horizontal paging by rewriting touch coordinates. While canScroll is false, moves of more than
 * 50px are intercepted and then not handled. This stops children from receiving those drags, and
 * no page turn occurs. While it is true, each event is passed to the superclass with its axes
 * remapped.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPager extends OffsetViewPager {
    private float downX;
    private float downY;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    /**
     * Starts false, so the pager stays fixed until setCanScroll(true).
     */
    private boolean canScroll = false;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changes the event in place. The vertical position is scaled onto the width, and the
     * horizontal position onto 30% of the height. On a 1080x1920 view, a touch at (540, 960)
     * becomes (540, 288).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height * 0.3f;

        ev.setLocation(newX, newY);

        return ev;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is recorded so later moves can be measured against it. A move beyond
        // 50px on either axis is intercepted, but onTouchEvent below returns false for it.
        if (!canScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float deltaY = downY - ev.getY();
                    float deltaX = downX - ev.getX();
                    if (Math.abs(deltaY) > 50 || Math.abs(deltaX) > 50) {
                        return true;
                    }
            }
            return false;
        } else {
            float x = ev.getX();
            float y = ev.getY();
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));

            ev.setLocation(x, y); // restore the axes for child views

            return intercepted;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, touches are left unhandled; with it on, the superclass sees the
        // remapped coordinates.
        if (!canScroll) return false;
        return super.onTouchEvent(swapXY(ev));
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
