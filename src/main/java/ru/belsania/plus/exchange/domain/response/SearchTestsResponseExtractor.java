/*
 * Collects each test element under data of a search response into a list of Test objects. The
 * conversion of each element is delegated to the shared TestSearchResponseExtractor.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class SearchTestsResponseExtractor implements Extractor<List<Test>> {
    private static SearchTestsResponseExtractor Instance;

    private SearchTestsResponseExtractor() {
    }

    public static Extractor<List<Test>> instance() {
        if (Instance == null) {
            Instance = new SearchTestsResponseExtractor();
        }
        return Instance;
    }

    @Override
    public List<Test> extract(InputData data, String field) throws InputDataException {
        Extractor<Test> testExtractor = TestSearchResponseExtractor.instance();
        return data.extractFilteredList(testExtractor, "data", "test");
    }
}
