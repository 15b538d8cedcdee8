/*
 * Screen controller for choosing an order's patient. It keeps the given Order and creates a
 * ChoosePatientScreenView in spawnView. The view reads the order back through the Controller
 * interface's order() method.
 */
package ru.belsania.plus.view.screens.orders;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class ChoosePatientScreen extends BasicViewController<ChoosePatientScreenView> implements ChoosePatientScreenView.Controller {

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();
    private Order order;

    public ChoosePatientScreen(Order order) {
        super();
        this.order = order;
    }

    @Override
    protected ChoosePatientScreenView spawnView() {
        return new ChoosePatientScreenView(this);
    }

    @Override
    public Order order() {
        return order;
    }
}
