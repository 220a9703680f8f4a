/*
 * A RecyclerView that swaps visibility with a separate empty view according to the adapter's item
 * count. An observer is moved from the old adapter to the new one on every setAdapter call. Full
 * changes, insertions and removals re-run the same count check.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero items shows the empty view and hides this list; any items do the reverse. Nothing
     * happens until both an adapter and an empty view are set.
     */
    private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }

        }

        // Range inserts and removals re-run the count check. Range changes and moves keep
        // AdapterDataObserver's default empty handling, since they cannot change the count.
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    /**
     * The observer is removed from the previous adapter before switching, so one adapter never
     * keeps notifying this view after it is replaced.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Checks visibility at once for the new adapter, since no data event may follow.
        observer.onChanged();
    }

    /**
     * Setting the empty view does not re-check visibility. Call it before setAdapter, or the swap
     * waits for the next data change.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
