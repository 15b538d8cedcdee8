/*
 * Reads one delivery copy option from the current node: id, name, description and an integer
 * price. No read is guarded, so any InputDataException propagates to the caller.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class DeliveryInfoCopyResponseExtractor implements Extractor<DeliveryInfoResponse.DeliveryInfoCopies> {

    private static DeliveryInfoCopyResponseExtractor Instance;

    private DeliveryInfoCopyResponseExtractor() {

    }

    public static Extractor<DeliveryInfoResponse.DeliveryInfoCopies> instance() {
        // Each call builds a fresh, stateless extractor and stores it in the static field.
        Instance = new DeliveryInfoCopyResponseExtractor();
        return Instance;
    }

    @Override
    public DeliveryInfoResponse.DeliveryInfoCopies extract(InputData data, String key) throws InputDataException {
        DeliveryInfoResponse.DeliveryInfoCopies result = new DeliveryInfoResponse.DeliveryInfoCopies();

        // Keys are read straight from the node handed in, which is one "copy" item when called
        // from the delivery info list read.
        result.id = data.extractInteger("id");
        result.name = data.extractString("name");
        result.description = data.extractString("description");
        result.price = data.extractInteger("price");

        return result;
    }
}
