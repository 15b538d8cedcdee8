/*
 * Variant of the regions screen that serves as the addresses tab root. Picking a region fetches
 * that region's medical centers and opens the addresses screen with them, in place of the basket
 * flow inherited from BaseRegionsScreen.
 */
package ru.belsania.plus.view.screens.addresses;

import java.util.List;

import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.NavigationTabRoot;

public class RootRegionsScreen extends BaseRegionsScreen implements RegionsScreenView.Controller, NavigationTabRoot {

	public RootRegionsScreen(List<Region> regions) {
		super(regions);
	}

	@Override
	protected RegionsScreenView spawnView() {
		return new RegionsScreenView(this);
	}

	@Override
	public int navigationTabType() {
		// BaseRegionsScreen returns Tab_Orders here.
		return Tab_Addresses;
	}
	
	@Override
	public void onRegionSelected(final int position) {
		// The request is issued from the doPerform of a SyncBackgroundOperation, which perform()
		// starts.
		new SyncBackgroundOperation() {
			
			@Override
			public void doPerform() {
				final Region selectedRegion = regions.get(position);  
				HttpOperations.fetchMedicalCenters(new HttpOperations.HttpResponseInterface() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object response) { 
						// The loading alert is hidden before the AddressesScreen is forwarded. The
						// response is cast, unchecked, to a list of MedicalCenter.
						AlertDialogCreator.hideLoadingAlert();
						NavigationManager.instance().forward(
								new AddressesScreen((List<MedicalCenter>) response));
					}
					
					@Override
					public void onFail() {
						
					}
				}, selectedRegion.getId());
			}
		}.perform();
	}

}
