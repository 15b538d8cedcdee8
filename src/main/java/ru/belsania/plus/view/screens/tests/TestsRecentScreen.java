/*
 * Recent-tests screen that only forwards to TestsBaseScreen; a header containing the recent string
 * gets newest-first sorting there.
 */
package ru.belsania.plus.view.screens.tests;

import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.Test;

public class TestsRecentScreen extends TestsBaseScreen {

    public TestsRecentScreen(Category category) {
        super(category);
    }

    public TestsRecentScreen(List<Test> tests, String header) {
        super(tests, header);
    }
}
