/*
 * Parses one test element into a Test the same way as the stored-test extractor, but without
 * touching any database or category. Optional code, prices, type and complex flag are left unset
 * when missing, with no stored copy to fall back on.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.IntegerExtractor;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class TestSearchResponseExtractor implements Extractor<Test> {

    private static TestSearchResponseExtractor Instance;

    /**
     * Each call creates a new extractor and overwrites the static field. The class keeps no state,
     * so every instance behaves the same.
     */
    public static Extractor<Test> instance(){
        Instance = new TestSearchResponseExtractor();
        return Instance;
    }

    @Override
    public Test extract(InputData inputData, String topLevel) throws InputDataException {

        Test test = new Test();

        int testId = IntegerExtractor.instance().extract(inputData, "id");

        test.setTitle(StringExtractor.instance().extract(inputData, null));
        test.setTestId(testId);
        if(test.getSynonyms() == null){
            test.setSynonyms(test.getTitle().toLowerCase());
        } else {
            test.setSynonyms(test.getTitle().toLowerCase() + test.getSynonyms());
        }

        // The reads stop at the first failure. If "code" is present but "price_old" is missing,
        // the code stays set and both prices stay unset.
        try {
            test.setCode(StringExtractor.instance().extract(inputData, "code"));
            test.setPriceIOld(StringExtractor.instance().extract(inputData, "price_old"));
            test.setPriceNew(StringExtractor.instance().extract(inputData, "price_new"));
        } catch (InputDataException e){

        }

        try {
            test.setType(StringExtractor.instance().extract(inputData, "type"));
        } catch (InputDataException e){

        }

        try {
            // Only the text "1" sets the flag; a missing "complex" leaves Test's default.
            test.setComplex(StringExtractor.instance().extract(inputData, "complex").equalsIgnoreCase("1"));
        } catch (InputDataException e){

        }

        return test;
    }

}
