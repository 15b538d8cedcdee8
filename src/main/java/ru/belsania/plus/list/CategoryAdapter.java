/*
 * Shows a list of categories. Each row is built by CellsViewFactory.categoryCell from the recycled
 * convertView and the category at that position.
 */
package ru.belsania.plus.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.belsania.plus.domain.Category;

/**
 * Category rows.
 */
public class CategoryAdapter extends ItemsAdapter<Category> {
    public CategoryAdapter(List<Category> items) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CellsViewFactory.categoryCell(convertView, mItems.get(position));
    }
}
