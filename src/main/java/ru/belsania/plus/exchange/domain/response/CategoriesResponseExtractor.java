/*
 * Turns a response's "data" node into a list of categories. Each "category" item under "region"
 * goes to the shared single-category extractor, which also stores that category and its tests.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Category;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class CategoriesResponseExtractor implements Extractor<List<Category>> {

    /**
     * Created on the first instance() call and then reused; the extractor keeps no per-call state.
     */
    private static CategoriesResponseExtractor Instance;
    /**
     * Raw-typed and fetched once at class load, so every list read reuses the same category
     * extractor.
     */
    private static Extractor categoryExtractor = CategoryResponseExtractor.instance();

    private CategoriesResponseExtractor() {

    }

    public static Extractor<List<Category>> instance() {
        if (Instance == null)
            Instance = new CategoriesResponseExtractor();
        return Instance;
    }

    @Override
    public List<Category> extract(InputData data, String key) throws InputDataException {
        return data.goTo("data").extractFilteredList(categoryExtractor, "region", "category");
    }
}
