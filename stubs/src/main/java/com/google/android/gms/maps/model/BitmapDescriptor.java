// Stand-in for Google Maps (not served here): names the drawable a marker would show.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	private int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
