package com.obmevio.android.widget.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a fixed pixel gap before every item except the first, so n items get n - 1 gaps. It also
 * applies to subclasses such as GridLayoutManager, where the gap goes before every row (or column)
 * but the first; other layout managers get no spacing.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Don't apply spacing to the first item (in a grid, the first row or column)
        int position = parent.getChildLayoutPosition(view);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
            position = grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
        }
        if (position > 0) {
            // Determine the orientation of the RecyclerView
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

                // Vertical RecyclerView, add top spacing
                if (layoutManager.canScrollVertically()) {
                    outRect.top = spacing;
                }
                // Horizontal RecyclerView, add left spacing
                else {
                    outRect.left = spacing;
                }
            }
        }
    }
}
