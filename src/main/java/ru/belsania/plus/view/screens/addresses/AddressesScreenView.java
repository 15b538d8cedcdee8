/*
 * Shows medical centers either as a list or as pins on a Google map, switched by two toggle
 * buttons, with all data read from the Controller. A pick from a list row or from a marker's info
 * window goes to Controller.onSelected, flagged by where it came from. The map fragment is
 * attached through a fragment transaction and only hands over its GoogleMap in onActivityCreated.
 * refreshMap runs on each switch to map mode, redraws the pins and fills markersMap so that clicks
 * can be traced back to centers.
 */
package ru.belsania.plus.view.screens.addresses;

import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class AddressesScreenView implements AppView {

	/**
	 * Supplies the centers shown in both the list and the map, and receives selections. Because it
	 * extends LocationListener, the same object can be registered for location updates.
	 */
	public static interface Controller extends LocationListener {
		
		List<MedicalCenter> medicalCenters();

		/**
		 * fromMap is true when the pick came from a marker's info window and false when it came
		 * from a list row.
		 */
		void onSelected(MedicalCenter medicalCenter, boolean fromMap);

		MedicalCenter selectedCenter();
		
		/**
		 * Called from the map fragment's onDestroyView, after the fragment's view has been torn
		 * down.
		 */
		void onMapPostSelected();

		int topBarLogoStringId();
	}
	
	
	/**
	 * Reads the controller's list on every call instead of holding a copy, so the count and the
	 * rows follow whatever medicalCenters() returns at draw time.
	 */
	class AddressesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mController.medicalCenters().size();
		}

		@Override
		public Object getItem(int position) {
			return mController.medicalCenters().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell already carries its holder as its tag, so this new holder is only
			// filled in when a cell is inflated.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mResources
						.inflateLayout(R.layout.cell_medical_center);

				holder.pricetextView = (TextView) convertView
						.findViewById(R.id.cell_medical_center_price);
				holder.addressTextView = (TextView) convertView
						.findViewById(R.id.cell_medical_center_address);
				holder.metroTextView = (TextView) convertView
						.findViewById(R.id.cell_medical_center_metro);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.cell_medical_center_distance);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.cell_medical_center_name);

				// Storing the holder as the tag lets a recycled cell skip the five findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MedicalCenter center = (MedicalCenter) getItem(position);
			holder.pricetextView.setText(center
					.getPriceString());
			holder.addressTextView.setText(center.getAddress());
			holder.metroTextView.setText(mResources.string(
					R.string.metro_template, center.getMetro()));
			holder.distanceTextView.setText(mResources.string(
					R.string.distance_template,	center.getDistanceTo()));
			holder.nameTextView.setText(center.getTitle());
			
			// Visibility is set in both branches because a recycled cell may still carry the state
			// left by its previous center. For example, a null or empty price string collapses the
			// price row with GONE.
			if (center.getPriceString()==null || center.getPriceString().equals("")) {
				holder.pricetextView.setVisibility(View.GONE);
			} else {
				holder.pricetextView.setVisibility(View.VISIBLE);
			}
			if (center.getMetro()==null || center.getMetro().equals("")) {
				holder.metroTextView.setVisibility(View.GONE);
			} else {
				holder.metroTextView.setVisibility(View.VISIBLE);
			}
			// A distance of exactly 0.0f hides the text with INVISIBLE, which keeps its space,
			// while an empty price or metro collapses with GONE.
			if (center.getDistanceTo()==0.0f) {
				holder.distanceTextView.setVisibility(View.INVISIBLE);
			} else {
				holder.distanceTextView.setVisibility(View.VISIBLE);
			}

			return convertView;

		}

		private class ViewHolder {
			TextView pricetextView;
			TextView addressTextView;
			TextView metroTextView;
			TextView distanceTextView;
			TextView nameTextView;
		}

	}

	public SupportMapFragment mapFragment;
	protected GoogleMap map;

	private Resources mResources = Resources.instance();
	private Controller mController;
	private View mView;
	protected ListView addressesListView;
	protected AddressesAdapter adapter;
	protected ImageButton listButton;
	protected ImageButton mapButton;

	/**
	 * Filled by refreshMap so that an info-window click can turn its Marker back into a center. It
	 * is cleared together with the map.
	 */
	protected Map<Marker, MedicalCenter> markersMap;

	public AddressesScreenView(Controller controller) {
		mController = controller;

		mView = mResources.inflateLayout(R.layout.view_screen_addresses);
		new LogoBar(mView, R.id.top_bar_frame).withLogo(mController
				.topBarLogoStringId());
		new NavigationBar(mView, R.id.bottom_bar_frame);

		listButton = (ImageButton) mView.findViewById(R.id.addresses_button_list);
		mapButton = (ImageButton) mView.findViewById(R.id.addresses_button_map);

		// The screen starts in list mode, with the list button selected and the list shown.
		listButton.setSelected(true);
		mapFragment = new SupportMapFragment() {
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				// The GoogleMap is only taken once the fragment's activity exists. Until then map
				// is null, and refreshMap depends on it.
				map = mapFragment.getMap();
				map.setMyLocationEnabled(true);
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick(Marker marker) {
						mController.onSelected(markersMap.get(marker), true);
					}
				});
				super.onActivityCreated(savedInstanceState);
			}
			
			@Override
			public void onDestroyView() {
				super.onDestroyView();
				mController.onMapPostSelected();
			}
		};
		
		// The fragment is put into the layout's map container, replacing any fragment already
		// there.
		mResources.activity()
				.getSupportFragmentManager().beginTransaction()
				.replace(R.id.addresses_map_container, mapFragment).commit();

		markersMap = new HashMap<Marker, MedicalCenter>();
		
		adapter = new AddressesAdapter();
		addressesListView = (ListView) mView.findViewById(R.id.addresses_list);
		addressesListView.setAdapter(adapter);
		addressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the controller's current list directly, which is the same
				// list the adapter draws.
				mController.onSelected(mController.medicalCenters().get(position), false);
			}
		});

		listButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the button that is already selected does nothing. Going back to list
				// mode only shows the list and leaves the markers in place.
				if (!listButton.isSelected()){
					listButton.setSelected(true);
					mapButton.setSelected(false);
					addressesListView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching to the map hides the list and rebuilds every marker from the
				// controller's current centers.
				if (!mapButton.isSelected()){
					listButton.setSelected(false);
					mapButton.setSelected(true);
					addressesListView.setVisibility(View.GONE);
					refreshMap();
				}
			}
		});
	}

	@Override
	public View view() {
		return mView;
	}

	/**
	 * Clears both the map and markersMap, then adds one pin per center, titled with its address
	 * and with its title as the snippet. Each position is added to the bounds that the camera fits
	 * afterwards.
	 */
	private void refreshMap() {
		map.clear();
		markersMap.clear();
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		for (MedicalCenter center : mController.medicalCenters()) {
			Marker marker =  map.addMarker(new MarkerOptions()
					.position(new LatLng(center.getLatitude(), center.getLongitude()))
					.title(center.getAddress())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
					.snippet(center.getTitle()));
			markersMap.put(marker, center);
			builder.include(marker.getPosition());
		}
		
		// The camera fits every marker with 50 px of padding. LatLngBounds.Builder.build() throws
		// when nothing was included, so with no centers the camera stays as it is.
		if (!markersMap.isEmpty()) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
			map.animateCamera(cameraUpdate);
		}
	}
	
}
