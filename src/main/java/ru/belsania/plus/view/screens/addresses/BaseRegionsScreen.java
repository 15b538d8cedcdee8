/*
 * Lists regions and, when one is picked, makes it the session region on the server if it differs
 * from the one remembered in preferences. It then loads the basket and opens the orders screen for
 * that region. The region list is copied at construction, and RootRegionsScreen reuses it while
 * replacing the selection flow.
 */
package ru.belsania.plus.view.screens.addresses;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.common.NavigationTabRoot;
import ru.belsania.plus.view.screens.orders.OrdersScreen;

public class BaseRegionsScreen extends BasicViewController<RegionsScreenView>
		implements RegionsScreenView.Controller, NavigationTabRoot {
	
	private NavigationManager mNavigationManager = NavigationManager.instance();
	private Resources mResources = Resources.instance();
	
	protected List<Region> regions = new ArrayList<Region>();

	public BaseRegionsScreen(List<Region> regions) {
		// Copying means later changes to the caller's list do not reach this screen.
		this.regions.addAll(regions);
	}

	@Override
	protected RegionsScreenView spawnView() {
		return new RegionsScreenView(this);
	}

	@Override
	public List<Region> regions() {
		return regions;
	}

	@Override
	public int navigationTabType() {
		// RootRegionsScreen returns Tab_Addresses here.
		return Tab_Orders;
	}

	@Override
	public void onRegionSelected(final int position) {
		
		final Region region = regions.get(position); 
		final SharedPreferences prefs = mResources.prefs();
		// "regionid" holds the last region saved to the session, or -1 when none is stored. For
		// example, with 5 stored, picking region 5 goes straight to the basket. Picking region 7
		// first saves 7 to the session, then records 7 and loads the basket.
		int storedRegionId = prefs.getInt("regionid", -1);
		
		if (storedRegionId == region.getId()) {
			requestBasket(position);
		} else {
			HttpOperations.saveRegionIdToSession(new HttpOperations.HttpResponseInterface() {
				
				@Override
				public void onSuccess(Object response) {
					// The id is stored only after the server accepts it, so a failed save keeps
					// the old value and the next pick sends the save again.
					prefs.edit().putInt("regionid", region.getId()).commit();
					requestBasket(position);
				}
				
				@Override
				public void onFail() {
				}
			}, region.getId());
			
		}
	}

	private void requestBasket(final int position) {
		HttpOperations.getBasket(new HttpOperations.HttpResponseInterface() {
			
			@Override
			public void onSuccess(Object response) {
				// The region is looked up again by position when the basket arrives, and the
				// response is cast to Basket.
				Region selectedRegion = regions.get(position);
				mNavigationManager.forward(new OrdersScreen(selectedRegion, (Basket) response));
			}
			
			@Override
			public void onFail() {
			}
		});
	}

}
