/*
 * Array adapter that shows a hint row at position 0 ahead of the real items, shifting each real
 * index up by one.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmevio.android.R;

public class HintArrayAdapter<T> extends ArrayAdapter<T> {
    private CharSequence hintText;
    private LayoutInflater inflater;

    /**
     * resource is the item layout, and items are bound to its android.R.id.text1 TextView.
     */
    public HintArrayAdapter(@NonNull Context context, int resource, CharSequence hint) {
        super(context, resource, android.R.id.text1);
        this.hintText = hint;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the hint, so three items report a count of four.
        return super.getCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The hint row is disabled and every item row is enabled.
        return position != 0;
    }

    @Override
    public T getItem(int position) {
        // Position 0 has no item; the others map down by one, so position 1 is item 0.
        if (position == 0) {
            return null;
        }
        return super.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Matches getItem's shift, so the hint row gets id -1.
        return position - 1;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The hint row inflates a fresh view and ignores convertView. Other rows pass position
        // through unshifted, because super.getView reads the item through the overridden getItem.
        if (position == 0) {
            TextView view = (TextView) inflater.inflate(R.layout.item_dropdown_more, parent,false);
            view.setText(hintText);
            return view;
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (position == 0) {
            // The open list uses item_dropdown for the hint, while the closed view uses
            // item_dropdown_more.
            TextView view = (TextView) inflater.inflate(R.layout.item_dropdown, parent,false);
            view.setText(hintText);
            return view;
        } else {
            return super.getDropDownView(position, convertView, parent);
        }
    }
}
