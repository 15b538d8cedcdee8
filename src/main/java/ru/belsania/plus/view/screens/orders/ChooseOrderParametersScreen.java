/*
 * Controller for the order-parameters screen. It owns the Order being built and exposes it to the
 * view; setSelectedDate and setPatientAdult write orderDate and isAdult, and the view also changes
 * the same Order directly through order().
 */
package ru.belsania.plus.view.screens.orders;

import java.sql.Date;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class ChooseOrderParametersScreen extends BasicViewController<ChooseOrderParametersScreenView> implements ChooseOrderParametersScreenView.Controller {
	
	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources         mResources         = Resources.instance();
	
	/**
	 * The same Order instance is later passed to the medical-center request and to the addresses
	 * screen, so the values set here travel forward with it.
	 */
	private Order order;
	
	public ChooseOrderParametersScreen(Order order) {
		this.order = order;
	}
	
	@Override
	protected ChooseOrderParametersScreenView spawnView() {
		return new ChooseOrderParametersScreenView(this);
	}

	@Override
	public void setSelectedDate(Date date) {
		order.orderDate = date;
	}
	
	@Override
	public void setPatientAdult(boolean isAdult) {
		order.isAdult = isAdult;
	}
	
	@Override
	public Order order() {
		return order;
	}
}
