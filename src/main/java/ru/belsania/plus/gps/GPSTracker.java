package ru.belsania.plus.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Tracks the device location through the platform LocationManager. From construction until
 * stopUsingGPS(), updates from the enabled GPS and network providers go to the given listener.
 */
public class GPSTracker {

	/**
	 * Updates come at most every minute, or after a move of 10 meters.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private LocationManager mLocationManager;
	private LocationListener mListener;

	public GPSTracker(Context context, LocationListener listener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;

		if (isNetworkEnabled()) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mListener);
		}
		if (isGPSEnabled()) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mListener);
		}
	}

	/**
	 * True when the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		return isGPSEnabled() || isNetworkEnabled();
	}

	/**
	 * The last known location of the GPS provider, else of the network provider, taking only
	 * enabled providers. Null when neither has one.
	 */
	public Location getLocation() {
		Location location = null;
		if (isGPSEnabled()) {
			location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && isNetworkEnabled()) {
			location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	/**
	 * Stops the updates to the listener. Calling it again does nothing more.
	 */
	public void stopUsingGPS() {
		mLocationManager.removeUpdates(mListener);
	}

	private boolean isGPSEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private boolean isNetworkEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
