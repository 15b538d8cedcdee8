/*
 * Maps one region element to a Region, using id as the numeric identifier and name as the title. A
 * missing field propagates InputDataException to the caller.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Region;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class RegionResponseExtractor implements Extractor<Region> {
    private static RegionResponseExtractor Instance;

    private RegionResponseExtractor() {
    }

    public static Extractor<Region> instance() {
        if (Instance == null) {
            Instance = new RegionResponseExtractor();
        }
        return Instance;
    }

    @Override
    public Region extract(InputData data, String field) throws InputDataException {
        Region region = new Region();
        region.setId(data.extractInteger("id"));
        region.setTitle(data.extractString("name"));
        return region;
    }
}
