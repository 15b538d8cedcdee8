/*
 * Reads the short form of an order used in list responses: only the id and status are filled in.
 * The single lazily created instance is shared by callers such as the orders-list extractor.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class OrderResponseExtractor implements Extractor<Order> {
    private static OrderResponseExtractor Instance;

    private OrderResponseExtractor() {
    }

    public static Extractor<Order> instance() {
        if (Instance == null) {
            Instance = new OrderResponseExtractor();
        }
        return Instance;
    }

    @Override
    public Order extract(InputData data, String field) throws InputDataException {
        Order order = new Order();
        order.id = data.extractInteger("id");
        // The status id selects the OrderStatus value, and the status node's own text is stored on
        // it as the server status.
        String statusId = data.goTo("status").extractString("id");
        order.orderStatus = Order.OrderStatus.getStatusWithId(statusId);
        order.orderStatus.setServerStatus(data.goTo("status").extractString(null));

        return order;
    }
}
