/*
 * Controller for the additional-fields step of an order: it keeps the order and the
 * AdditionalFieldsResponse it was given for its view. The constructor replaces
 * order.additionalFields with a new, empty RegistrationAdditionalFields, so any earlier values are
 * dropped each time the screen is made. additionalFields() returns that same object for the view
 * to fill, and response() hands back the stored response unchanged.
 */
package ru.belsania.plus.view.screens.orders;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.RegistrationAdditionalFields;
import ru.belsania.plus.domain.response.AdditionalFieldsResponse;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class AdditionalFieldsScreen extends BasicViewController<AdditionalFieldsScreenView> implements AdditionalFieldsScreenView.Controller {

    private Order order;
    private AdditionalFieldsResponse response;

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    public AdditionalFieldsScreen(Order order, AdditionalFieldsResponse response) {
        this.order = order;
        this.response = response;
        this.order.additionalFields = new RegistrationAdditionalFields();
    }

    @Override
    protected AdditionalFieldsScreenView spawnView() {
        return new AdditionalFieldsScreenView(this);
    }

    @Override
    public RegistrationAdditionalFields additionalFields() {
        return order.additionalFields;
    }

    @Override
    public Order order() {
        return order;
    }

    @Override
    public AdditionalFieldsResponse response() {
        return response;
    }
}
