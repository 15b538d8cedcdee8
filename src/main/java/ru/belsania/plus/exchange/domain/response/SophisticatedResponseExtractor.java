/*
 * Parses the sophisticated node of a test detail into its list of sections. Each child is handed
 * to a SophisticatedSectionResponseExtractor bound to the same test. Sections and their properties
 * are saved as they are parsed, so the returned list is not the only result.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class SophisticatedResponseExtractor implements Extractor<List<SophisticatedSection>> {
    private static SophisticatedResponseExtractor Instance;
    private Test mForeignTest;

    private SophisticatedResponseExtractor(Test foreignTest) {
        mForeignTest = foreignTest;
    }

    /**
     * A new extractor is built per call because the owning test is stored in the instance.
     */
    public static Extractor<List<SophisticatedSection>> instance(Test foreignTest) {
        Instance = new SophisticatedResponseExtractor(foreignTest);
        return Instance;
    }

    @Override
    public List<SophisticatedSection> extract(InputData data, String field) throws InputDataException {
        return data.extractList(SophisticatedSectionResponseExtractor.instance(mForeignTest), null);
    }
}
