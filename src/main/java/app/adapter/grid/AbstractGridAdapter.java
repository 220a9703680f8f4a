/*
 * Supplies RecyclerView cells from a list. RecyclerView asks for a view type per position, and
 * onCreateViewHolder inflates the layout at that index of layoutIds into a new GridViewHolder.
 * onBindViewHolder then hands the holder and the item at the position to the subclass's bindItem.
 * With getItemViewType left at 0, every cell uses the first layout.
 */
package app.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list. getItemViewType picks the index into layoutIds, and bindItem
 * fills the cell through its GridViewHolder.
 */
public abstract class AbstractGridAdapter<T> extends RecyclerView.Adapter<GridViewHolder> {

    protected Context mContext;
    protected List<T> mList;
    private final int[] layoutIds;

    public AbstractGridAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.mList = list;
        // The varargs array is kept as given; at least one id is needed, since view type 0 reads
        // index 0.
        this.layoutIds = layoutIds;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used as an array index, so an override of getItemViewType must return values
        // from 0 to layoutIds.length - 1; with two layouts, for example, only 0 and 1 are allowed.
        return new GridViewHolder(LayoutInflater.from(mContext).inflate(layoutIds[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is 0 when mList is null.
        bindItem(holder, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    protected abstract void bindItem(GridViewHolder holder, int position, T item);
}
