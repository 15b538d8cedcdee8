/*
 * Reads an order-creation reply. Its top-level "status" picks which part of "data" is parsed: an
 * order id for ok, a reference for redirect, or a list of error strings for error.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.CreateOrderResponse;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class CreateOrderResponseExtractor implements Extractor<CreateOrderResponse> {

    private static CreateOrderResponseExtractor Instance;

    private CreateOrderResponseExtractor() {

    }

    public static Extractor<CreateOrderResponse> instance() {
        // A new extractor replaces the static field on each call; the object holds no state, so
        // only its identity changes.
        Instance = new CreateOrderResponseExtractor();
        return Instance;
    }

    @Override
    public CreateOrderResponse extract(InputData data, String key) throws InputDataException {
        CreateOrderResponse result = new CreateOrderResponse();
        result.status = data.extractString("status");

        data = data.goTo("data");

        // Matching ignores case, so "OK" also reads order_id. Any other status returns a response
        // with only status set.
        if (result.status.equalsIgnoreCase("ok")) {
            result.orderId = data.extractInteger("order_id");
        } else if (result.status.equalsIgnoreCase("redirect")) {
            result.reference = data.extractString("reference");
        } else if (result.status.equalsIgnoreCase("error")) {
            // Errors are the "error" items under "errors", each read as a string.
            result.errors = data.extractFilteredList(StringExtractor.instance(), "errors", "error");
        }

        return result;
    }
}
