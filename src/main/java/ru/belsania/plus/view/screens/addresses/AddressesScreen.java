/*
 * Lists medical centers sorted by distance from the current location, with top centers first. The
 * controller owns the list and the GPS tracker, and serves as the tracker's listener. Each
 * location update recomputes distances, sorts again and redraws the list. Without a location fix
 * it offers the location settings when the allowed-provider setting does not mention gps, and
 * otherwise shows a toast. A center picked from the list opens its detail screen at once, while a
 * pick from the map is stored and opened from onMapPostSelected.
 */
package ru.belsania.plus.view.screens.addresses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.gps.GPSTracker;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.common.ToastCreator;

public class AddressesScreen extends BasicViewController<AddressesScreenView> implements AddressesScreenView.Controller {
	
	protected List<MedicalCenter> medicalCenters;
	protected GPSTracker gpsTracker;
	protected NavigationManager mNavigationManager = NavigationManager.instance();
	protected Resources mResources = Resources.instance();
	protected MedicalCenter selectedCenter;
	
	public AddressesScreen(List<MedicalCenter> medicalCenters) {
		// The list is copied, so the sorting done here does not reorder the caller's list.
		this.medicalCenters = new ArrayList<MedicalCenter>(medicalCenters);
		gpsTracker = new GPSTracker(mResources.activity(), this);
		
		if (gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
			refreshDistances(gpsTracker.getLocation());
		} else {
			String provider = Settings.Secure.getString(mResources.activity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			
			// LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers; the
			// dialog appears only when gps is not among them.
			if (!provider.contains("gps")) {
			    final AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
			    builder.setMessage(R.string.gps_enable_settings)
			           .setIcon(R.drawable.ic_launcher)
			           .setPositiveButton(R.string.gps_enable_settings_button_ok, new DialogInterface.OnClickListener() {
			               public void onClick(final DialogInterface dialog, final int id) {
			            	   mResources.activity().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			               }
			           })
			           .setNegativeButton(R.string.gps_enable_settings_button_cancel, new DialogInterface.OnClickListener() {
			               public void onClick(final DialogInterface dialog, final int id) {
			                    dialog.cancel();
			               }
			           });
			    final AlertDialog alert = builder.create();
			    alert.show();
			} else {
				ToastCreator.showLongToastWithString(mResources.string(R.string.gps_not_detected));
			}
		}

		// Runs even without a location fix, so top centers lead the list in the order given.
		setBionLabsToTop();
	}

	@Override
	protected AddressesScreenView spawnView() {
		return new AddressesScreenView(this);
	}

	@Override
	public List<MedicalCenter> medicalCenters() {
		return medicalCenters;
	}

	@Override
	public void onSelected(MedicalCenter center, boolean isFromMap) {
		selectedCenter = isFromMap ? center : null;
		mResources.activity().getSupportFragmentManager().beginTransaction()
    			.remove(view().mapFragment).commit();
		
		if (!isFromMap) {
			mNavigationManager.forward(new AddressDetailScreen(center));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Updates that arrive before the view or its adapter exist are ignored, and distances then
		// stay as they were.
		if (view() != null && view().adapter != null) {
			refreshDistances(location);
			view().adapter.notifyDataSetChanged();
		}
	}
	
	private void refreshDistances(Location currentLocation) {
		for (MedicalCenter mc : medicalCenters) {
			Location centerLocation = new Location("provider");
			centerLocation.setLatitude(mc.getLatitude());
			centerLocation.setLongitude(mc.getLongitude());
			
			// Location.distanceTo returns metres, so dividing by 1000 stores kilometres; for
			// example 2350 m becomes 2.35.
			mc.setDistanceTo(currentLocation.distanceTo(centerLocation)/1000.f);
		}
		
		Collections.sort(medicalCenters, new Comparator<MedicalCenter>() {
			@Override
			public int compare(MedicalCenter first, MedicalCenter second) {
				
				// The kilometre difference is scaled by 10000 before truncation to int. For
				// example 1.5 and 2.25 give -7500, so the nearer center comes first, while centers
				// under 0.0001 km apart compare as equal.
				return (int)((first.getDistanceTo() - second.getDistanceTo())*10000.f);
			}
		});
		
		setBionLabsToTop();
	}
	
	private void setBionLabsToTop() {
		// Sorts by getIsTop in descending order. Collections.sort is stable, so centers with equal
		// values keep the distance order from the sort before.
		Collections.sort(medicalCenters, new Comparator<MedicalCenter>() {
			@Override
			public int compare(MedicalCenter first, MedicalCenter second) {
				return second.getIsTop() - first.getIsTop();
			}
		});
	}	
	
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	
	}
	
	@Override
	public void onHidden() {
		gpsTracker.stopUsingGPS();
		super.onHidden();
	}
	
	@Override 
	public void onResume() {
		// The previous tracker is stopped before a new one is made, so only one tracker delivers
		// updates to this screen.
		if (gpsTracker != null) {
			gpsTracker.stopUsingGPS();
		}
		gpsTracker = new GPSTracker(mResources.activity(), this);
	}
	
	@Override
	public void onStop() {
		gpsTracker.stopUsingGPS();
	}

	@Override
	public int topBarLogoStringId() {
		return R.string.navbar_title_addresses;
	}

	@Override
	public MedicalCenter selectedCenter() {
		return selectedCenter;
	}

	@Override
	public void onMapPostSelected() {
		// selectedCenter is set only by a pick from the map, so this does nothing after a pick
		// from the list.
		if (selectedCenter != null) {
			NavigationManager.instance().forward(new AddressDetailScreen(selectedCenter));
		}
	}
	
}
