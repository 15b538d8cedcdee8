// Stand-in for Google Maps (not served here): a camera move that the stand-in map does not perform.
package com.google.android.gms.maps;

public class CameraUpdate {

	CameraUpdate() {
	}
}
