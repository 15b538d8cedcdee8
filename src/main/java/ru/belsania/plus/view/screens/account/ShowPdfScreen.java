/*
 * Controller for the PDF screen: it stores the document URL given at construction and returns it
 * from url() to the ShowPdfScreenView it spawns.
 */
package ru.belsania.plus.view.screens.account;

import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class ShowPdfScreen extends BasicViewController<ShowPdfScreenView> implements ShowPdfScreenView.Controller {

	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	private String url;

	/**
	 * Constructor
	 */
	public ShowPdfScreen(String url) {
		super();
		this.url = url;
	}

	@Override
	protected ShowPdfScreenView spawnView() {
		return new ShowPdfScreenView(this);
	}

	@Override
	public String url() {
		return url;
	}
}
