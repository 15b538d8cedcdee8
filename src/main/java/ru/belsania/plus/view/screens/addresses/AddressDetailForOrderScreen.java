/*
 * Extends the address detail screen with an order and its medical-center intervals: the parent
 * receives the order's medical center, and the overrides return the stored values instead of the
 * parent's empty list and null.
 */
package ru.belsania.plus.view.screens.addresses;

import java.util.List;

import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;

public class AddressDetailForOrderScreen extends AddressDetailScreen {

    protected Order order;
    protected List<MedicalCenterInterval> intervals;

    public AddressDetailForOrderScreen(Order order, List<MedicalCenterInterval> intervals) {
        super(order.medicalCenter);

        this.order = order;
        this.intervals = intervals;

    }

    @Override
    public List<MedicalCenterInterval> intervals() {
        return intervals;
    }

    @Override
    public Order order() {
        return order;
    }
}
