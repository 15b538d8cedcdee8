/*
 * Lists TestContent items. getView passes the recycled convertView and the item at that position
 * to CellsViewFactory.testContentCell, which builds the row.
 */
package ru.belsania.plus.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.belsania.plus.domain.TestContent;

/**
 * Test content rows.
 */
public class TestContentAdapter extends ItemsAdapter<TestContent> {
    public TestContentAdapter(List<TestContent> items) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CellsViewFactory.testContentCell(convertView, mItems.get(position));
    }
}
