/*
 * Turns the data node of an order-detail response into a full Order. It reads the id and status,
 * the taking time and medical center, and a Basket of tests and biomaterials with its optional
 * abonement and price. It also reads the action buttons. Nested nodes are handed to the shared
 * singleton extractors for tests, biomaterials, abonement and buttons.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class OrderDetailResponseExtractor implements Extractor<Order> {
    private static OrderDetailResponseExtractor Instance;

    private OrderDetailResponseExtractor() {
    }

    public static Extractor<Order> instance() {
        if (Instance == null) {
            Instance = new OrderDetailResponseExtractor();
        }
        return Instance;
    }

    @Override
    public Order extract(InputData data, String field) throws InputDataException {
        data = data.goTo("data");
        Order order = new Order();
        order.id = data.extractInteger("order_id");
        // The status node is read twice: its id attribute picks the OrderStatus, and the node's
        // own text becomes the server status.
        String statusId = data.goTo("status").extractString("id");
        order.orderStatus = Order.OrderStatus.getStatusWithId(statusId);
        order.orderStatus.setServerStatus(data.goTo("status").extractString(null));

        order.takingDateTime = data.extractString("taking_date_time");

        MedicalCenter medicalCenter = new MedicalCenter();
        medicalCenter.setAddress(data.extractString("lpu_adress"));
        medicalCenter.setTitle(data.extractString("lpu_name"));
        order.medicalCenter = medicalCenter;
        InputData basketData = data.goTo("basket");
        Basket basket = new Basket();
        basket.tests = basketData.extractFilteredList(BasketTestResponseExtractor.instance(), "tests", "test");
        basket.biomaterials = basketData.extractFilteredList(BiomaterialResponseExtractor.instance(), "biomaterials", "biomaterial");
        // Abonement is optional; any InputDataException while reading it leaves basket.abonement
        // unset instead of failing the whole order.
        try {
            basket.abonement = AbonementResponseExtractor.instance().extract(basketData, "abonement");
        } catch (InputDataException e) {
        }
        // discount_percent and total_price are read from the order's data node, not from the
        // basket node.
        basket.discount = data.extractString("discount_percent");
        // A missing or unreadable total_price is ignored, so fullPrice keeps its default.
        try {
            basket.fullPrice = data.extractInteger("total_price");
        } catch (InputDataException e) {
        }
        order.basket = basket;
        order.buttons = data.extractFilteredList(
                OrderButtonResponseExtractor.instance(), "buttons", "button");
        return order;
    }
}
