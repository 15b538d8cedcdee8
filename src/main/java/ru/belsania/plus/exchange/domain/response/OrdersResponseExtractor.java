/*
 * Parses the orders-list response. It steps into the data node, collects each order element under
 * orders through the shared OrderResponseExtractor, and reads the account number from the same
 * node.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.OrdersListResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class OrdersResponseExtractor implements Extractor<OrdersListResponse> {
    private static OrdersResponseExtractor Instance;

    private OrdersResponseExtractor() {
    }

    public static Extractor<OrdersListResponse> instance() {
        if (Instance == null) {
            Instance = new OrdersResponseExtractor();
        }
        return Instance;
    }

    @Override
    public OrdersListResponse extract(InputData data, String field) throws InputDataException {
        data = data.goTo("data");
        OrdersListResponse response = new OrdersListResponse();
        // Each entry yields only id and status, as OrderResponseExtractor reads nothing else.
        response.orders = data.extractFilteredList(OrderResponseExtractor.instance(), "orders", "order");
        response.account = data.extractInteger("account");
        return response;
    }
}
