/*
 * Shows one medical center: a map with a pin, its address, metro, distance and name, and a list of
 * time intervals with prices and one radio button per row. The Controller supplies the center, the
 * intervals and an order. With an order the top bar gets a Done button; without one the map is
 * made taller and Done is never offered. Done fetches the intervals for the order again and checks
 * by id that the chosen one is still offered. It then saves it in the session, reloads the basket
 * and hands both to the OrdersScreen left on top after modal screens close. The adapter's
 * selectedIndex is the one selection state shared by list clicks, radio buttons and Done.
 */
package ru.belsania.plus.view.screens.addresses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.orders.OrdersScreen;

public class AddressDetailScreenView implements AppView {
	
	private Resources mResources = Resources.instance();
	private View mView;
	private Controller mController;
	/**
	 * Anonymous subclass created in the constructor; its onActivityCreated draws the pin and moves
	 * the camera once the map exists.
	 */
	protected SupportMapFragment mapFragment;
	protected GoogleMap map;
	protected TextView addressTextView;
	protected TextView metroTextView;
	protected TextView distanceTextView;
	protected TextView titleTextView;
	
	/**
	 * Rows come from mController.intervals(); the adapter reads that list on every call rather
	 * than keeping a copy.
	 */
	protected ListView intervalsListView;
	protected MedicalCenterTimeAdapter adapter;
	/**
	 * Kept as a field so the retry button of the no-connection dialog can run the whole Done flow
	 * again, including the fresh interval fetch.
	 */
	protected Runnable doneRunnable;
	
	public AddressDetailScreenView(final Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_address_detail);
		
		mapFragment = new SupportMapFragment() {
			@Override
		    public void onActivityCreated(Bundle savedInstanceState) {
		        // The map is only requested here, when the fragment's activity is created, so the
		        // pin and camera are set up each time that callback runs.
		        map = mapFragment.getMap();

		        LatLng centerLatLng = new LatLng(mController.medicalCenter().getLatitude(), mController.medicalCenter().getLongitude());
		        
		        map.addMarker(new MarkerOptions()
		       	    .position(centerLatLng)
		       	    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
		       	    .title(mController.medicalCenter().getAddress())
		       	    .snippet(mController.medicalCenter().getTitle())
		        );
		        
		        // Zoom 16 centres the camera closely on the pin, and the camera animates there
		        // rather than jumping.
		        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(centerLatLng, 16);
		        map.animateCamera(center);
		        
		        super.onActivityCreated(savedInstanceState);		        
		    }
		};
		
		// Puts the map fragment into the layout's map container, replacing whatever fragment that
		// container held.
		mResources.activity().getSupportFragmentManager().beginTransaction()
	    			.replace(R.id.screen_address_details_map_container, mapFragment).commit();
		
		addressTextView = (TextView) mView.findViewById(R.id.medical_center_address);
		metroTextView = (TextView) mView.findViewById(R.id.medical_center_metro);
		distanceTextView = (TextView) mView.findViewById(R.id.medical_center_distance);
		titleTextView = (TextView) mView.findViewById(R.id.medical_center_name);
		
		addressTextView.setText(mController.medicalCenter().getAddress());
		metroTextView.setText(mController.medicalCenter().getMetro());
		distanceTextView.setText(mResources.string(R.string.distance_template, mController.medicalCenter().getDistanceTo()));
		titleTextView.setText(mController.medicalCenter().getTitle());
		
		// A distance of exactly zero hides the label; INVISIBLE keeps its layout space, so the
		// other texts do not shift.
		if (mController.medicalCenter().getDistanceTo() == 0.f) {
			distanceTextView.setVisibility(View.INVISIBLE);
		} else {
			distanceTextView.setVisibility(View.VISIBLE);
		}
		
		FrameLayout mapFrameLayout = (FrameLayout) mView.findViewById(R.id.screen_address_details_map_container);
		
		// With no order the screen is only for browsing, so the map takes more room. The height is
		// set to two fifths of mResources.height(), for example 1920 gives 768.
		if (controller.order() == null) {
			LinearLayout.LayoutParams mapParams = (LinearLayout.LayoutParams) mapFrameLayout.getLayoutParams();
			mapParams.height = (int) (mResources.height()/5.f*2.f); 
		}		
		    
		intervalsListView = (ListView) mView.findViewById(R.id.center_intervals_list);
		adapter = new MedicalCenterTimeAdapter();
		intervalsListView.setAdapter(adapter);
		
		// A row tap only moves the selection; notifyDataSetChanged redraws the rows so the radio
		// button of the tapped row alone is checked.
		intervalsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.selectedIndex = position;
				adapter.notifyDataSetChanged();
			}
			
		});
		
		doneRunnable = new Runnable() {
			public void run() {
				// An empty interval list gives a toast and nothing is sent to the server.
				if (mController.intervals().size()==0) {
					Toast.makeText(mResources.activity(), R.string.order_error_no_intervals, Toast.LENGTH_LONG).show();
				} else {
					// selectedIndex starts at 0, so pressing Done without touching the list takes
					// the first interval.
					final MedicalCenterInterval selectedInterval = mController.intervals().get(adapter.selectedIndex);
					
					new SyncBackgroundOperation() {
						
						@Override
						public void doPerform() {
							// Intervals are fetched again for the order so that an interval taken
							// since the list was shown is caught before it is saved.
							HttpOperations.fetchMedicalCenterTimesForOrder(new HttpOperations.HttpResponseInterface() {
								
								@Override
								public void onSuccess(Object response) {
									AlertDialogCreator.hideLoadingAlert();
									
									List<MedicalCenterInterval> intervals = (List<MedicalCenterInterval>) response;
									
									// The match is by id only; the fresh interval objects are not
									// used, and the selected one from the shown list is what gets
									// saved.
									for (MedicalCenterInterval interval : intervals) {
										if (interval.getId() == selectedInterval.getId()) {
											saveMedicalCenterIntervalId(selectedInterval);
											
											return;
										}
									}
									
									// The "dd MMMM" pattern renders the order date as a day number
									// and month name for the message text.
									SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
									
									AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
									// The dialogs cannot be cancelled, so the user must pick one
									// of the offered buttons.
									builder.setCancelable(false);
									builder.setTitle(R.string.order_error_sync_title);
									builder.setMessage(mResources.string(R.string.order_error_sync_message_center_not_available, 
											sdf.format(mController.order().orderDate)));
									builder.setNeutralButton(R.string.order_error_sync_button_choose_another, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Closing the modal screens returns the user to the
											// screen below, where another center or time can be
											// chosen.
											NavigationManager.instance().closeModalScreens();
										}
										
									});		
									builder.show();
								}
								
								@Override
								public void onFail() {
									AlertDialogCreator.hideLoadingAlert();
									
									AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
									builder.setCancelable(false);
									builder.setTitle(R.string.order_error_sync_title);
									builder.setMessage(R.string.order_error_sync_message_no_internet);
									builder.setPositiveButton(R.string.order_error_sync_button_retry, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Retry runs the whole Done flow again, including the
											// empty-list check and the interval fetch.
											doneRunnable.run();
										}
										
									});
									builder.setNeutralButton(R.string.order_error_sync_button_try_later, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											NavigationManager.instance().closeModalScreens();
										}
										
									});		
									builder.show();
								}
							}, mController.order());
						}
					}.perform();
				}
			}
		};
		
		LogoBar bar = new LogoBar(mView, R.id.top_bar_frame);
		
		// The Done button exists only when there is an order, which is why doneRunnable can use
		// mController.order() without a null check.
		if (mController.order() != null) {
			bar.withLogo(R.string.navbar_title_choose_time_interval);
			bar.withRightButton(mResources.string(R.string.done), doneRunnable);
		} else {
			bar.withLogo(mController.medicalCenter().getTitle());
		}
		
		new NavigationBar(mView, R.id.bottom_bar_frame);
	}
	
	@Override
	public View view() {
		return mView;
	}
	
	/**
	 * Saves the interval id in the server session, then reloads the basket and hands the order and
	 * basket to the screen that is on top after modal screens close. That screen must be an
	 * OrdersScreen or the casts throw. Either failure shows the connection error.
	 */
	private void saveMedicalCenterIntervalId(final MedicalCenterInterval selectedInterval) {
		HttpOperations.saveMedicalCenterIntervalIdToSession(new HttpOperations.HttpResponseInterface() {
			
			@Override
			public void onSuccess(Object response) {
				HttpOperations.getBasket(new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						NavigationManager.instance().closeModalScreens();
						// The chosen interval is stored on the order only after the basket has
						// loaded, and before the order is handed to the screen below.
						mController.order().timeInterval = selectedInterval;
						((OrdersScreen) NavigationManager.instance().peek()).setCompiledOrder(mController.order());
						((OrdersScreen) NavigationManager.instance().peek()).refreshBasket((Basket) response);
					}
					
					@Override
					public void onFail() {
						AlertDialogCreator.showServerError();
					}
				});
			}
			
			@Override
			public void onFail() {
				AlertDialogCreator.showServerError();
			}
		}, selectedInterval);
	}
	
	/**
	 * Supplies the data this view shows. order() is null when a center is only browsed, and that
	 * choice drives the map height, the bar title and whether Done is offered.
	 */
	public interface Controller {
		public List<MedicalCenterInterval> intervals();
		public Order order();
		public MedicalCenter medicalCenter();
	}
	
	/**
	 * Draws one row per interval. It keeps the index of the checked row, which both the list click
	 * listener and the radio buttons write.
	 */
	public class MedicalCenterTimeAdapter extends BaseAdapter {
		
		protected class ViewHolder {
			TextView timeIntervalTextView;
			LinearLayout testsContainerLayout;
			TextView priceTextView;
			TextView discountPriceTextView;
			TextView totalPriceTextView;
			RadioButton selectionRadioButton;
			LinearLayout yellowBgLayout;
		}
		
		/**
		 * An index into mController.intervals(); the Done flow reads it, so it has to stay within
		 * that list's size.
		 */
		public int selectedIndex = 0;

		@Override
		public int getCount() {
			return mController.intervals().size();
		}

		@Override
		public Object getItem(int position) {
			return mController.intervals().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row gets id 0; rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			ViewHolder holder;
			
			// A new cell is inflated only when no recycled one is given. Its child views are
			// looked up once and kept in a ViewHolder tag for reuse.
			if (cell == null) {
				cell = mResources.inflateLayout(R.layout.cell_medical_center_interval);
				holder = new ViewHolder();
				
				holder.discountPriceTextView = (TextView) cell.findViewById(R.id.cell_interval_discount);
				holder.priceTextView = (TextView) cell.findViewById(R.id.cell_interval_price);
				holder.timeIntervalTextView = (TextView) cell.findViewById(R.id.cell_interval_time_interval);
				holder.totalPriceTextView = (TextView) cell.findViewById(R.id.cell_interval_time_total_price);
				holder.selectionRadioButton = (RadioButton) cell.findViewById(R.id.cell_interval_interval);
				holder.testsContainerLayout = (LinearLayout) cell.findViewById(R.id.cell_interval_tests_container);
				holder.yellowBgLayout = (LinearLayout) cell.findViewById(R.id.cell_interval_yellow_bg);
				
				cell.setTag(holder);
			} else {
				holder = (ViewHolder) cell.getTag();
			}
			
			MedicalCenterInterval interval = mController.intervals().get(position);
			
			holder.timeIntervalTextView.setText(mResources.string(R.string.cell_time_interval_template, interval.getTimeFrom(), interval.getTimeTo()));
			
			
			// A formatting exception here is printed and the rest of the row is still drawn.
			try {
				holder.discountPriceTextView.setText(mResources.string(R.string.cell_time_interval_price_template, interval.getTestsFullPrice(), interval.getDiscountPercents(), interval.getTestsPrice()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Example: tests price 1000, biomaterials at 150 and 200, and an abonement of 500 give
			// a tests line of 850 and a total of 1850.
			int testsPrice = 0;
			int totalPrice = interval.getTestsPrice();
			// Recycled cells still hold the previous row's biomaterial lines, so they are cleared
			// before this row's lines are added.
			holder.testsContainerLayout.removeAllViews();
			
			for (MedicalCenterInterval.Biomaterial bm : interval.getBiomaterials()) {
				TextView tv = (TextView) mResources.inflateLayout(R.layout.cell_medical_center_interval_textview);
				tv.setText(mResources.string(R.string.cell_time_interval_test_template, bm.getName(), bm.getPrice()));
				holder.testsContainerLayout.addView(tv);
				testsPrice += bm.getPrice();
			}
			
			// An abonement of zero adds no line and nothing to the price.
			if (interval.getAbonement() != 0) {
				TextView tv = (TextView) mResources.inflateLayout(R.layout.cell_medical_center_interval_textview);
				tv.setText(mResources.string(R.string.cell_time_interval_test_year_abonement_template, interval.getAbonement()));
				holder.testsContainerLayout.addView(tv);
				testsPrice += interval.getAbonement();
			}
			
			totalPrice += testsPrice;
			
			holder.priceTextView.setText(mResources.string(R.string.cell_time_interval_price, testsPrice));
			holder.totalPriceTextView.setText(mResources.string(R.string.cell_time_interval_price, totalPrice));
			
			// The old listener is removed first, because setChecked would otherwise fire it. A
			// listener from a recycled cell would then set selectedIndex to that cell's former
			// position.
			holder.selectionRadioButton.setOnCheckedChangeListener(null);
			holder.selectionRadioButton.setChecked(position==selectedIndex);
			holder.selectionRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking a radio button selects this row and redraws, which unchecks the
					// button that was checked before.
					selectedIndex = position;
					notifyDataSetChanged();
				}
			});
			
			return cell;
		}
	}

}
