package ru.belsania.plus.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.belsania.plus.domain.Category;

/**
 * Category rows over the caller's own list, which is kept rather than copied: the caller changes it
 * in place and calls notifyDataSetChanged.
 */
public class CategoryAdapter extends BaseAdapter {
    private List<Category> mItems;

    public CategoryAdapter(List<Category> items) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CellsViewFactory.categoryCell(convertView, mItems.get(position));
    }
}
