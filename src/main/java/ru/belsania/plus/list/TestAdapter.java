/*
 * Lists tests and builds each row through CellsViewFactory.testCell. The modal-mode flag is read
 * from NavigationManager on every getView call, so rows drawn after a mode change follow the new
 * mode.
 */
package ru.belsania.plus.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.navigation.NavigationManager;

/**
 * Test rows. Prices are shown only in modal (ordering) mode.
 */
public class TestAdapter extends ItemsAdapter<Test> {
    public TestAdapter(List<Test> items) {
        super(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return CellsViewFactory.testCell(convertView, mItems.get(position), NavigationManager.instance().isModalMode());
    }
}
