package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class ContentSectionsResponseExtractor implements Extractor<List<ContentSection>> {

    private static ContentSectionsResponseExtractor Instance;
    private Extractor<ContentSection> contentSectionExtractor;

    /**
     * Binds this extractor's own section extractor to this test, so a later instance() call for
     * another test leaves it as it is.
     */
    private ContentSectionsResponseExtractor(Test currentTest) {
        contentSectionExtractor = ContentSectionResponseExtractor.instance(currentTest);
    }

    public static Extractor<List<ContentSection>> instance(Test currentTest) {
        Instance = new ContentSectionsResponseExtractor(currentTest);
        return Instance;
    }

    @Override
    public List<ContentSection> extract(InputData data, String key) throws InputDataException {
        // Each child of "content" goes through the section extractor, so synonyms and sections
        // without text yield null from it.
        return data.extractList(contentSectionExtractor, "content");
    }


}
