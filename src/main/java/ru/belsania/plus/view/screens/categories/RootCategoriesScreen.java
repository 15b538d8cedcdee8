/*
 * A BaseCategoriesScreen over the given categories that also marks itself as a navigation tab
 * root, reporting Tab_Analysis as its tab type.
 */
package ru.belsania.plus.view.screens.categories;

import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.view.common.NavigationTabRoot;

public class RootCategoriesScreen extends
        BaseCategoriesScreen implements NavigationTabRoot {

    public RootCategoriesScreen(List<Category> categories) {
        super(categories);
    }

    @Override
    public int navigationTabType() {
        return Tab_Analysis;
    }
}
