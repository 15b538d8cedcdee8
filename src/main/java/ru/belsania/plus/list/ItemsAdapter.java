package ru.belsania.plus.list;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows over the caller's own list, which is kept rather than copied: the caller changes it in place
 * and calls notifyDataSetChanged. Subclasses build each row with CellsViewFactory.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {
    protected final List<T> mItems;

    protected ItemsAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
