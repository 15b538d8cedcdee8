/*
 * Controller for the preparation rules screen: it keeps the response it was built with and hands
 * it to the view through response().
 */
package ru.belsania.plus.view.screens.account;

import ru.belsania.plus.domain.response.PrepareRulesResponse;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

/**
 * Prepare rules screen controller
 */
public class PrepareRulesScreen extends BasicViewController<PrepareRulesScreenView> implements PrepareRulesScreenView.Controller {


	PrepareRulesResponse response;
	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	

	/**
	 * Constructor
	 */
	public PrepareRulesScreen(PrepareRulesResponse response) {
		super();
		this.response = response;
	}

	/**
	 * Creates the view with this controller, so the view reads the rules by calling back into
	 * response().
	 */
	@Override
	protected PrepareRulesScreenView spawnView() {
		return new PrepareRulesScreenView(this);
	}

	@Override
	public PrepareRulesResponse response() {
		return response;
	}
}
