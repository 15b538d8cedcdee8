/*
 * Builds an edit-order reply from two reads of the same input. One is the basket, parsed by the
 * basket extractor with key "data"; the other is a Region holding only the region_id under "data".
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Region;
import ru.belsania.plus.domain.response.EditOrderResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class EditOrderResponseExtractor implements Extractor<EditOrderResponse> {

    private static EditOrderResponseExtractor Instance;

    private EditOrderResponseExtractor() {

    }

    public static Extractor<EditOrderResponse> instance() {
        if (Instance == null)
            Instance = new EditOrderResponseExtractor();
        return Instance;
    }

    @Override
    public EditOrderResponse extract(InputData data, String key) throws InputDataException {
        EditOrderResponse result = new EditOrderResponse();
        // Basket parsing runs first, so if it throws, no region is read.
        result.basket = BasketResponseExtractor.instance().extract(data, "data");
        result.region = new Region();
        // Only the id is set; the region's other fields stay at their defaults.
        result.region.setId(data.goTo("data").extractInteger("region_id"));
        return result;
    }
}
