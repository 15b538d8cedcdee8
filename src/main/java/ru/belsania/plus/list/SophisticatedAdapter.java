/*
 * Lists SophisticatedSection items. Each row comes from CellsViewFactory.sophisticatedSectionCell,
 * which is given the recycled convertView and the section at that position in the caller's list.
 */
package ru.belsania.plus.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.belsania.plus.domain.SophisticatedSection;

/**
 * Sophisticated section rows.
 */
public class SophisticatedAdapter extends ItemsAdapter<SophisticatedSection> {
    public SophisticatedAdapter(List<SophisticatedSection> items) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CellsViewFactory.sophisticatedSectionCell(convertView, mItems.get(position));
    }
}
