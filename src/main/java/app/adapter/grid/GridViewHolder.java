/*
 * Wraps a RecyclerView cell so that lookups by id reuse ViewHolder's per-id cache, built once for
 * the cell's itemView; the setters return this for chaining.
 */
package app.adapter.grid;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ViewHolder;

/**
 * The views of one grid cell, looked up once by id.
 */
public class GridViewHolder extends RecyclerView.ViewHolder {

    private final ViewHolder views;

    public GridViewHolder(View itemView) {
        super(itemView);
        // The holder stays with its cell, so the cache lives as long as the cell and serves every
        // rebind.
        views = new ViewHolder(itemView);
    }

    public <V extends View> V getView(int viewId) {
        return views.getView(viewId);
    }

    public GridViewHolder setImageResource(int viewId, int resId) {
        // The view must be an ImageView, or this assignment throws ClassCastException.
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public GridViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public GridViewHolder setOnClickListener(View.OnClickListener listener) {
        // The listener goes on the whole cell, not a child view; setting it again on a rebind
        // replaces the earlier one.
        itemView.setOnClickListener(listener);
        return this;
    }
}
