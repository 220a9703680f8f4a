/*
 * Supplies ListView rows from a list. getView inflates layoutId only when no recycled row is
 * passed in, stores a ViewHolder in the row's tag, and reuses that holder for recycled rows. It
 * then calls the subclass's bindItem with the item at that position. mList is read on each call,
 * so changes to it show once the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list: each row is inflated once from layoutId, and bindItem fills it
 * through its ViewHolder.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    private final int layoutId;

    public AbstractListAdapter(Context context, List<T> list, int layoutId) {
        this.mContext = context;
        this.mList = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem or getView for a
        // position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // Throws for a position outside the list; only positions below getCount are valid.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false so the parent's layout params apply but ListView
            // itself adds the row.
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            // The tag keeps the holder with the row, so a recycled row skips the id lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bindItem runs for new and recycled rows alike, so it must set every view it uses and not
        // rely on values left by an earlier item.
        bindItem(holder, position, getItem(position));
        return convertView;
    }

    public abstract void bindItem(ViewHolder holder, int position, T item);
}
