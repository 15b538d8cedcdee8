/*
 * Controller for the payment screen: it keeps the order and the payment URL given at construction,
 * builds a PaymentScreenView and exposes the URL to it through url().
 */
package ru.belsania.plus.view.screens.orders;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class PaymentScreen extends BasicViewController<PaymentScreenView> implements PaymentScreenView.Controller {

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    private Order order;
    private String url;

    public PaymentScreen(Order order, String url) {
        this.order = order;
        this.url = url;
    }

    @Override
    protected PaymentScreenView spawnView() {
        // Each call creates a new view bound to this controller.
        return new PaymentScreenView(this);
    }

    @Override
    public String url() {
        return this.url;
    }

}
