/*
 * Screen controller for new account registration during ordering. It gives the order a fresh,
 * empty patient and family list, then hands the order and those same objects to
 * RegisterAccountScreenView. Through the Controller getters the view reads them and writes edits
 * straight back into them.
 */
package ru.belsania.plus.view.screens.orders;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class RegisterAccountScreen extends
		BasicViewController<RegisterAccountScreenView> implements
		RegisterAccountScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	private Order order;

	/**
	 * Any patient or family list already set on the order is replaced here. The order passed in
	 * must not be null.
	 */
	public RegisterAccountScreen(Order order) {
		this.order = order;
		this.order.patient = new Patient();
		this.order.familyPatients = new ArrayList<Patient>();
	}

	@Override
	protected RegisterAccountScreenView spawnView() {
		return new RegisterAccountScreenView(this);
	}

	@Override
	public Patient patient() {
		return order.patient;
	}

	@Override
	public Order order() {
		return order;
	}

	@Override
	public List<Patient> familyPatients() {
		return order.familyPatients;
	}

}
