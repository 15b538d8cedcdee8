/*
 * Lets the user pick an age group and an order date, storing both on the controller's Order. The
 * date defaults to today, or tomorrow from 15:00, at midnight, and is changed through a
 * date-picker fragment that calls back onDateSet. Next first saves the chosen date over HTTP; only
 * on success does fetchMedicalCenters copy the age choice into the order and request centers, then
 * forward to the addresses screen or show an alert when none come back.
 */
package ru.belsania.plus.view.screens.orders;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.addresses.AddressesForOrderScreen;

public class ChooseOrderParametersScreenView implements AppView, DatePickerDialog.OnDateSetListener
{
	public interface Controller
	{
		void setSelectedDate(Date date);
		
		void setPatientAdult(boolean isAdult);
		
		Order order();
	}
	
	private Controller	              mController;
	private View	                  mView;
	private Resources	              mResources	   = Resources.instance();
	
	/**
	 * Index 0 is the adult entry and index 1 the child entry; isAdultSelected and the initial
	 * checks rely on this order.
	 */
	private String[]	              ages	       = new String[] { "Взрослый (старше 18 лет)", "Ребенок" };
	private ListView	              ageListView;
	
	private TextView	              selectDateTextView;
	private TextView	              selectedDateTextView;
	
	public ChooseOrderParametersScreenView(Controller controller)
	{
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_choose_order_parameters);
		
		ageListView = (ListView) mView.findViewById(R.id.list_age);
		ageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ageListView.setAdapter(new AgeAdapter(mResources.activity(), android.R.layout.simple_list_item_multiple_choice, ages));
		
		// Mirrors order.isAdult onto the two rows so exactly one of them starts checked.
		ageListView.setItemChecked(0, mController.order().isAdult);
		ageListView.setItemChecked(1, !mController.order().isAdult);
		
		selectDateTextView = (TextView) mView.findViewById(R.id.textview_select_date);
		selectedDateTextView = (TextView) mView.findViewById(R.id.textview_selected_date);
		
		Calendar today = Calendar.getInstance();
		
		// From 15:00 on the default order date moves to the next day
		if (today.get(Calendar.HOUR_OF_DAY) >= 15) 
		{
			today.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		// A date already on the order is kept, so reopening the screen shows the earlier choice
		// instead of the default.
		if (this.mController.order().orderDate == null)
		{
			// The time is cleared to midnight so the date compares equal to the midnight values
			// used in onDateSet and convertSimpleDayFormat.
			this.mController.order().orderDate = new Date(clearTimes(today).getTimeInMillis());
		}
		
		selectedDateTextView.setText(convertSimpleDayFormat(this.mController.order().orderDate.getTime()));
		
		View.OnClickListener openDatePickerListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				DialogFragment newFragment = new ChooseOrderParametersScreenView.DatePickerFragment(ChooseOrderParametersScreenView.this);
				newFragment.show(mResources.activity().getSupportFragmentManager(), "datePicker");
			}
		};
		
		selectDateTextView.setOnClickListener(openDatePickerListener);
		selectedDateTextView.setOnClickListener(openDatePickerListener);
		
		new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.navbar_title_choose_order_params).withRightButton(mResources.string(R.string.top_bar_next), new Runnable()
		{
			@Override
			public void run()
			{
				HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						fetchMedicalCenters();
					}

					@Override
					public void onFail() {}
				};
				// Saves the date before fetching centers; fetchMedicalCenters runs only from the
				// success callback.
				HttpOperations.saveChooseOrderDate(responseHandler, mController.order().orderDate);
			}
		});
		
	}

	public boolean isAdultSelected()
	{
		return ageListView.isItemChecked(0);
	}
	
	@Override
	public View view()
	{
		return mView;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// This java.sql.Date constructor takes the year minus 1900 and a zero-based month, which
		// matches DatePicker's zero-based monthOfYear; the result is local midnight.
		mController.order().orderDate = new Date(year - 1900, monthOfYear, dayOfMonth);
		
		Calendar today = Calendar.getInstance();
		today = clearTimes(today);
		Date todayDate = new Date(today.getTimeInMillis());

		// A past pick is replaced by today at midnight. Picking today gives an equal time, so it
		// is kept as is.
		if (mController.order().orderDate.getTime() < todayDate.getTime()) 
		{
			mController.order().orderDate = todayDate;
		}
		
		mController.setSelectedDate(mController.order().orderDate);
		selectedDateTextView.setText(convertSimpleDayFormat(mController.order().orderDate.getTime()));
	}
	
	/**
	 * Mutates the given Calendar in place and returns that same instance.
	 */
	public Calendar clearTimes(Calendar c) 
	{
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c;
	}
	
	/**
	 * Compares against local midnights. A value at tomorrow 00:00 fails the first test and passes
	 * the second, so it gets the tomorrow label. Any earlier time, past dates included, gets the
	 * today label, and anything after the day-after midnight is printed as dd.MM.yyyy.
	 */
	public String convertSimpleDayFormat(long time)
	{
		Calendar today = Calendar.getInstance();
		today = clearTimes(today);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow = clearTimes(tomorrow);
		Calendar dayAfterTomorrow = Calendar.getInstance();
		dayAfterTomorrow.add(Calendar.DAY_OF_YEAR, 2);
		dayAfterTomorrow = clearTimes(dayAfterTomorrow);
		
		String label;
		
		if (time <= today.getTimeInMillis()) 
		{
			label = "Сегодня";
		}
		else if (time <= tomorrow.getTimeInMillis())
		{
			label = "Завтра";
		}
		else if (time <= dayAfterTomorrow.getTimeInMillis()) 
		{
			label = "Послезавтра";
		}
		else
		{
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			label = format.format(new Date(time));
		}
		
		return label;
		
	}
	
	private void fetchMedicalCenters()
	{
		// The age choice is read from the list only at this point, so changing rows has no effect
		// on the order until Next succeeds.
		this.mController.order().isAdult = isAdultSelected();
		
		new SyncBackgroundOperation()
		{
			@Override
			public void doPerform()
			{
				HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface()
				{
					@Override
					public void onSuccess(Object response)
					{
						// The loading alert is hidden before the result is checked, so it is
						// hidden in both the empty and the forward cases.
						AlertDialogCreator.hideLoadingAlert();
						
						@SuppressWarnings("unchecked")
						List<MedicalCenter> centers = (List<MedicalCenter>) response;
						
						// A null or empty list shows an alert with a single dismiss button and
						// stays on this screen.
						if (centers == null || centers.size() == 0)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
							builder.setMessage(R.string.alert_warning_no_medical_centers_available);
							builder.setNegativeButton(R.string.ok_button, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
							builder.show();
							
							return;
						}
						
						NavigationManager.instance().forward(new AddressesForOrderScreen(centers, mController.order()));
					}
					
					@Override
					public void onFail()
					{
					}
				};
				
				HttpOperations.fetchMedicalCentersForOrder(responseHandler, mController.order());
			}
		}.perform();
	}
	
	/**
	 * Inner, non-static class, so it can read the order date through the enclosing view's
	 * controller. It opens the picker on the currently stored date.
	 */
	public class DatePickerFragment extends DialogFragment
	{
		private DatePickerDialog.OnDateSetListener listener;
		
		public DatePickerFragment(DatePickerDialog.OnDateSetListener listener)
		{
			this.listener = listener;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(mController.order().orderDate);
			
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), listener, year, month, day) 
			{
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day) 
				{	
					super.onDateChanged(view, year, month, day);
				}
			};
		}

	}
	
	/**
	 * Keeps the stock multiple-choice row layout, whose view is cast to CheckedTextView, but
	 * forces black 14sp text on every row.
	 */
	private class AgeAdapter extends ArrayAdapter<String>
	{
		public AgeAdapter(Context context, int resource, String[] objects)
		{
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CheckedTextView cell = (CheckedTextView) super.getView(position, convertView, parent);
			
			cell.setTextColor(Color.BLACK);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			return cell;
		}
	}
	
}
