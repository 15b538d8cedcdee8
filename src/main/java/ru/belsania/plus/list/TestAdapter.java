package ru.belsania.plus.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.navigation.NavigationManager;

/**
 * Test rows over the caller's own list, which is kept rather than copied: the caller changes it in
 * place and calls notifyDataSetChanged. Prices are shown only in modal (ordering) mode.
 */
public class TestAdapter extends BaseAdapter {
    private List<Test> mItems;

    public TestAdapter(List<Test> items) {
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
        return CellsViewFactory.testCell(convertView, mItems.get(position), NavigationManager.instance().isModalMode());
    }
}
