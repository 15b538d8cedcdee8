/*
 * Reads the integer value "timestamp" from the response through one lazily created shared
 * instance.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class TimestampResponseExtractor implements Extractor<Integer> {

    private static TimestampResponseExtractor Instance;

    private TimestampResponseExtractor(){
    }

    public static Extractor<Integer> instance(){
        if(Instance == null){
            Instance = new TimestampResponseExtractor();
        }
        return Instance;
    }

    @Override
    public Integer extract(InputData inputData, String topLevel) throws InputDataException {

        // A missing or non-numeric value raises InputDataException instead of returning a default.
        return inputData.extractInteger("timestamp");

    }

}
