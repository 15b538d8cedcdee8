/*
 * Thin public entry points into TestsBaseScreen: a category with or without a region, or a ready
 * test list with a header and an optional general interpretation that adds a footer row. All
 * behaviour comes from the base class.
 */
package ru.belsania.plus.view.screens.tests;

import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.domain.Test;

public class TestsScreen extends TestsBaseScreen {

    public TestsScreen(Category category) {
        super(category);
    }

    public TestsScreen(List<Test> tests, String header) {
        super(tests, header);
    }

    public TestsScreen(List<Test> tests, String header, ContentSection generalInterpretation) {
        super(tests, header, generalInterpretation);
    }

    public TestsScreen(Category category, Region region) {
        super(category, region);
    }
}
