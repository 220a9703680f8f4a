package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that wraps item positions around the adapter count and shifts them by an adapter-supplied offset.
 */
public class OffsetViewPager extends ViewPager {
    /**
     * Adapter that supplies the offset added to wrapped item positions.
     */
    public interface OffsetSource {
        int getOffset();
    }

    public OffsetViewPager(@NonNull Context context) {
        super(context);
    }

    public OffsetViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero for an empty adapter or one without OffsetSource. An adapter must be set before calling
     * this.
     */
    private int getOffsetAmount() {
        if (getAdapter().getCount() == 0) {
            return 0;
        }
        if (getAdapter() instanceof OffsetSource) {
            return ((OffsetSource) getAdapter()).getOffset();
        }
        return 0;
    }

    @Override
    public void setCurrentItem(int item) {
        // ViewPager's one-argument form does not pass through the two-argument one
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int realCount = getAdapter().getCount();
        if (realCount == 0) {
            // An empty adapter gets the item unchanged.
            super.setCurrentItem(item, smoothScroll);
        } else {
            // Wraps the item into the adapter count, then adds the offset. For example, count 5,
            // offset 500 and item 7 give 502. Java's % keeps the sign, so -1 gives 499.
            super.setCurrentItem(getOffsetAmount() + (item % realCount), smoothScroll);
        }
    }
}
