/*
 * Reads the result of a pay-order request: the top-level status, plus a reference from the data
 * node when the status is redirect.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.PayOrderResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class PayOrderResponseExtractor implements Extractor<PayOrderResponse> {
    private static PayOrderResponseExtractor Instance;

    private PayOrderResponseExtractor() {
    }

    /**
     * Unlike most extractors here, each call builds a new object and overwrites the static field.
     */
    public static Extractor<PayOrderResponse> instance() {
        Instance = new PayOrderResponseExtractor();

        return Instance;
    }

    @Override
    public PayOrderResponse extract(InputData data, String field) throws InputDataException {
        PayOrderResponse response = new PayOrderResponse();
        response.status = data.extractString("status");

        // The move into data happens before the status check, so it runs for every status.
        data = data.goTo("data");
        // The comparison ignores case, so REDIRECT or Redirect also lead to reading the reference.
        if (response.status.equalsIgnoreCase("redirect")) {
            response.reference = data.extractString("reference");
        }
        return response;
    }
}
