/*
 * Produces the list of regions from a response by collecting each region element under data. Each
 * element goes through the shared RegionResponseExtractor.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.Region;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class RegionsResponseExtractor implements Extractor<List<Region>> {
    private static RegionsResponseExtractor Instance;

    private RegionsResponseExtractor() {
    }

    public static Extractor<List<Region>> instance() {
        if (Instance == null) {
            Instance = new RegionsResponseExtractor();
        }
        return Instance;
    }

    @Override
    public List<Region> extract(InputData data, String field) throws InputDataException {
        Extractor<Region> responseExtractor = RegionResponseExtractor.instance();
        return data.extractFilteredList(responseExtractor, "data", "region");
    }
}
