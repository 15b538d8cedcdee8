package ru.belsania.plus.view.screens.account;

import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.view.common.NavigationTabRoot;
import ru.belsania.plus.view.screens.orders.OrdersScreen;

/**
 * Orders screen acting as a navigation tab root. The tab type it reports is Tab_Orders.
 */
public class RootOrdersScreen extends OrdersScreen implements NavigationTabRoot {

	public RootOrdersScreen(Region selectedRegion, Basket basket) {
		super(selectedRegion, basket);
	}
	
	@Override
	public int navigationTabType() {
		return Tab_Orders;
	}
	
}
