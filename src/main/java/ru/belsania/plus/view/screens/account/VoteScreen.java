/*
 * Controller for the vote screen: it keeps the Order it was created with and supplies it through
 * order() to the VoteScreenView that spawnView builds.
 */
package ru.belsania.plus.view.screens.account;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class VoteScreen extends BasicViewController<VoteScreenView> implements VoteScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	private Order order;

	/**
	 * Constructor
	 */
	public VoteScreen(Order order) {
		super();
		this.order = order;
	}

	@Override
	protected VoteScreenView spawnView() {
		return new VoteScreenView(this);
	}

	@Override
	public Order order() {
		return order;
	}
}
