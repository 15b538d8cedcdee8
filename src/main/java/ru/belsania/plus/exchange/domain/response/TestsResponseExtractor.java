/*
 * Turns a list response into Tests by passing each "test" element under "data" to a
 * TestResponseExtractor bound to this extractor's category. Each test is therefore stored, and
 * linked when a category is set, while the list is parsed.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class TestsResponseExtractor implements Extractor<List<Test>> {

    private static TestsResponseExtractor Instance;

    public static Extractor<List<Test>> instance(Category category){
        Instance = new TestsResponseExtractor(category);
        return Instance;
    }

    private Category mForeignCategory;

    private TestsResponseExtractor(Category category){
        mForeignCategory = category;
    }

    @Override
    public List<Test> extract(InputData inputData, String topLevel) throws InputDataException {
        Extractor<Test> testExtractor = TestResponseExtractor.instance(mForeignCategory);
        // If "data" is absent, MainXmlInputData falls back to the current node. An exception from
        // any single test aborts the whole list.
        return inputData.extractFilteredList(testExtractor, "data", "test");
    }

}
