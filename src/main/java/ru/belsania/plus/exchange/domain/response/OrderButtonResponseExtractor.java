/*
 * Builds one OrderButton from a response node: the id string is mapped to a button type and name
 * becomes the title. The extractor holds no state, so instance() lazily creates one object and
 * hands it out on every later call.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.OrderButton;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class OrderButtonResponseExtractor implements Extractor<OrderButton> {
    private static OrderButtonResponseExtractor Instance;

    private OrderButtonResponseExtractor() {
    }

    public static Extractor<OrderButton> instance() {
        if (Instance == null) {
            Instance = new OrderButtonResponseExtractor();
        }
        return Instance;
    }

    @Override
    public OrderButton extract(InputData data, String field) throws InputDataException {
        OrderButton orderButton = new OrderButton();

        orderButton.orderButtonType = OrderButton.OrderButtonType.getOrderButtonType(data.extractString("id"));
        orderButton.title = data.extractString("name");

        // Any InputDataException while reading refering is swallowed, so a button without it keeps
        // the field's default and is still returned.
        try {
            orderButton.refering = data.goTo("refering").extractString(null);
        } catch (InputDataException e) {}

        return orderButton;
    }
}
