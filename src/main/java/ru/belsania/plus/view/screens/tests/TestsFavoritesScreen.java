/*
 * Favorites list screen that only forwards its category or its test list and header to
 * TestsBaseScreen, with no interpretation footer.
 */
package ru.belsania.plus.view.screens.tests;

import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.Test;

public class TestsFavoritesScreen extends TestsBaseScreen {

    public TestsFavoritesScreen(Category category) {
        super(category);
    }

    public TestsFavoritesScreen(List<Test> tests, String header) {
        super(tests, header);
    }
}
