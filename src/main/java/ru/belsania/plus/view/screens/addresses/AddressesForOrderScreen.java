/*
 * Picks a medical center for an order. It stores the center on the order, saves the center id in
 * the server session, then fetches that center's time intervals for the order. A pick from the
 * list opens the order detail screen at once with the fetched intervals. A pick from the map
 * stores the intervals and the center, and the detail screen opens later from onMapPostSelected.
 */
package ru.belsania.plus.view.screens.addresses;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.view.common.AlertDialogCreator;

public class AddressesForOrderScreen extends AddressesScreen {
	
	protected Order order;
	/**
	 * Set only by a pick from the map and read by onMapPostSelected; a pick from the list sets it
	 * to null.
	 */
	protected List<MedicalCenterInterval> intervals;

	public AddressesForOrderScreen(List<MedicalCenter> medicalCenters, Order order) {
		super(medicalCenters);
		this.order = order;
	}
	
	@Override
	public void onSelected(final MedicalCenter center, final boolean isFromMap) {
		// The center is put on the order before the session call, so it stays on the order even if
		// that call fails.
		order.medicalCenter = center;
		
		HttpOperations.saveMedicalCenterIdToSession(new HttpOperations.HttpResponseInterface() {
			
			@Override
			public void onSuccess(Object response) {
				getIntervals(center, isFromMap);
			}
			
			@Override
			public void onFail() {
				AlertDialogCreator.showServerError();
			}
		}, center);
	}
	
	private void getIntervals(final MedicalCenter center, final boolean isFromMap) {
		new SyncBackgroundOperation() {
			
			@Override
			public void doPerform() {
				HttpOperations.fetchMedicalCenterTimesForOrder(new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						AlertDialogCreator.hideLoadingAlert();
						// Both fields are set from the same isFromMap test, so onMapPostSelected
						// finds intervals exactly when selectedCenter is set.
						intervals = isFromMap ? (List<MedicalCenterInterval>) response : null;
						selectedCenter = isFromMap ? center : null;
						// The map fragment is removed whichever way the center was picked, before
						// any move to the next screen.
						mResources.activity().getSupportFragmentManager().beginTransaction()
				    			.remove(view().mapFragment).commit();
						
						if (!isFromMap) {
							mNavigationManager.forward(new AddressDetailForOrderScreen(order, (List<MedicalCenterInterval>) response));
						}
					}
					
					@Override
					public void onFail() {
						AlertDialogCreator.showServerError();
					}
				}, order);
			}
		}.perform();
	}
	
	@Override
	public void onMapPostSelected() {
		// Does nothing unless the last successful pick came from the map.
		if (selectedCenter != null) {
			mNavigationManager.forward(new AddressDetailForOrderScreen(order, intervals));
		}
	}
	
	@Override
	public int topBarLogoStringId() {
		return R.string.navbar_title_choose_medcenter_order;
	}

}
