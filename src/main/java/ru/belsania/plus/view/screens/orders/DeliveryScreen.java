/*
 * Screen controller for delivery settings. It holds the Order and the DeliveryInfoResponse from
 * the previous step and passes both to DeliveryScreenView through the Controller methods.
 * response() returns the same object on every call, so changes the view writes into its fields are
 * seen by each later call.
 */
package ru.belsania.plus.view.screens.orders;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class DeliveryScreen extends BasicViewController<DeliveryScreenView> implements DeliveryScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	
	private Order order;
	DeliveryInfoResponse response;
	
	public DeliveryScreen(Order order, DeliveryInfoResponse response) {
		super();
		
		this.order = order;
		this.response = response;
	}
	
   @Override
    protected DeliveryScreenView spawnView() {
        return new DeliveryScreenView(this);
    }

	@Override
	public Order order() {
		return order;
	}
	
	@Override
	public DeliveryInfoResponse response() {
		return response;
	}
}
