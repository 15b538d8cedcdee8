// Stand-in for Google Maps (not served here): keeps its markers and shows each as a clickable row (title and snippet).
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private List<Marker> mMarkers = new ArrayList<Marker>();
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private LinearLayout mRows;

	GoogleMap() {
	}

	/**
	 * Called by the fragment with its view (or null when the view goes); the rows are rebuilt.
	 */
	void attach(LinearLayout rows) {
		mRows = rows;
		if (mRows != null) {
			mRows.removeAllViews();
			for (Marker marker : mMarkers) {
				addRow(marker);
			}
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		if (mRows != null) {
			addRow(marker);
		}
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		if (mRows != null) {
			mRows.removeAllViews();
		}
	}

	public void animateCamera(CameraUpdate update) {
	}

	/**
	 * A tap on the row stands for a tap on the marker's info window.
	 */
	private void addRow(final Marker marker) {
		TextView row = new TextView(mRows.getContext());
		row.setText(marker.getTitle() + "\n" + marker.getSnippet());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null) {
					mInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mRows.addView(row);
	}
}
