/*
 * Controller for the feedback screen: it keeps the email passed to its constructor and returns it
 * from defaultEmail() for FeedbackScreenView.
 */
package ru.belsania.plus.view.screens.account;

import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class FeedbackScreen extends BasicViewController<FeedbackScreenView> implements FeedbackScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	/**
	 * Package-private, unlike the other fields, and set only by the constructor.
	 */
	String defaultEmail;
	
	public FeedbackScreen(String defaultEmail){
		this.defaultEmail = defaultEmail;
	}
	
	@Override
	protected FeedbackScreenView spawnView() {
		return new FeedbackScreenView(this);
	}

	@Override
	public String defaultEmail() {
		return defaultEmail;
	}

}
