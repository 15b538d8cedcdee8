/*
 * Controller for the agreement screen: it holds the Agreement given at construction and hands it
 * to the view it spawns, which reads it through agreement().
 */
package ru.belsania.plus.view.screens.orders;

import ru.belsania.plus.domain.Agreement;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;

public class AgreementScreen extends BasicViewController<AgreementScreenView> implements AgreementScreenView.Controller {
	
	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources         mResources         = Resources.instance();
	
	private Agreement agreement;
	
	public AgreementScreen(Agreement agreement) {
		this.agreement = agreement;
	}
	
	@Override
	protected AgreementScreenView spawnView() {
		return new AgreementScreenView(this);
	}

	@Override
	public Agreement agreement() {
		return agreement;
	}
}
