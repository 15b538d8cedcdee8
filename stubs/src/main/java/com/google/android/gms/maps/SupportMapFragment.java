// Stand-in for Google Maps (not served here): a fragment whose view lists the map's markers as rows.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rows = new LinearLayout(inflater.getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		mMap.attach(rows);
		return rows;
	}

	@Override
	public void onDestroyView() {
		mMap.attach(null);
		super.onDestroyView();
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
