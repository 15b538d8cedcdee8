/*
 * Reads a payment response: the status, and when it is ok, the order id from the data node.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.PaymentResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class PaymentResponseExtractor implements Extractor<PaymentResponse> {
    private static PaymentResponseExtractor Instance;

    private PaymentResponseExtractor() {
    }

    public static Extractor<PaymentResponse> instance() {
        if (Instance == null) {
            Instance = new PaymentResponseExtractor();
        }
        return Instance;
    }

    @Override
    public PaymentResponse extract(InputData data, String field) throws InputDataException {
        PaymentResponse response = new PaymentResponse();
        response.status = data.extractString("status");

        // The comparison is case-sensitive; any status other than exactly ok leaves orderId at its
        // default.
        if (response.status.equals("ok")) {
            response.orderId = data.goTo("data").extractInteger("order_id");
        }
        return response;
    }
}
