// Stand-in for Google Maps (not served here): a marker the map keeps, made from its MarkerOptions.
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
