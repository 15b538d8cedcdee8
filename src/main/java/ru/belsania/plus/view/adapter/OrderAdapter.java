/*
 * Supplies order rows to a list widget, where each row is an OrderListItem whose itemType selects
 * one of ten view types and whose data is cast to match that type. getItemViewType passes the
 * stored type to the framework so that recycled views only come back for rows of the same type.
 * getView then inflates or reuses the matching layout and binds the data. Total rows also show the
 * discount string, which is shared by the whole adapter and can be replaced through setDiscount.
 */
package ru.belsania.plus.view.adapter;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.utils.Resources;

public class OrderAdapter extends BaseAdapter {
 
    /**
     * Type values run from 0 to 9 with no gaps, as the framework requires values in [0,
     * getViewTypeCount()).
     */
    public static final int ORDER_LIST_ITEM_TYPE_TITLE              = 0;
    public static final int ORDER_LIST_ITEM_TYPE_ADD_ANALYZE        = 1;
    public static final int ORDER_LIST_ITEM_TYPE_TEST               = 2;
    public static final int ORDER_LIST_ITEM_TYPE_ADDITIONAL_ITEMS   = 3;
    public static final int ORDER_LIST_ITEM_TYPE_YEAR_SUBSCRIPTION  = 4;
    public static final int ORDER_LIST_ITEM_TYPE_TOTAL              = 5;
    public static final int ORDER_LIST_ITEM_TYPE_ADD_MEDICAL_CENTER = 6;
    public static final int ORDER_LIST_ITEM_TYPE_MEDICAL_CENTER_INFO = 7;
    public static final int ORDER_LIST_ITEM_TYPE_ADD_PROMO_CODE      = 8;
    public static final int ORDER_LIST_ITEM_TYPE_PROMOCODE_INFO      = 9;

	private Resources mResources = Resources.instance();
	private List<OrderListItem> items;
	/**
	 * Shared by every total row; setDiscount does not request a redraw, so a new value only
	 * appears the next time a total row is bound.
	 */
	private String discount;

    public OrderAdapter(List<OrderListItem> items, String discount) {
		// The list is kept by reference, so later changes to it change what the adapter reports.
		this.items = items;
		this.discount = discount;
    }

    public void setDiscount(String discount) {
		this.discount = discount;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("UseSparseArrays")
	@Override
    public int getViewTypeCount() {
        // Must equal the number of type constants; adding an eleventh type means raising this to
        // 11.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    /**
     * In each case only the inflation depends on convertView being null, and the binding lines
     * after it run for new and recycled views alike. A type that matches no case returns
     * convertView unchanged, which is null when nothing was recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleTextView, priceTextView, oldPriceTextView, newPriceTextView;
        int cellType = getItemViewType(position);
        OrderListItem item = (OrderListItem)getItem(position);
        switch (cellType) {
            case ORDER_LIST_ITEM_TYPE_TITLE:
                // The title layout's root is itself the TextView, and data must be a String or the
                // cast fails.
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_title);
                	titleTextView = (TextView) convertView;
                	titleTextView.setText((String) item.data);
                break;
            // Three row kinds share one layout and differ only in their String text.
            case ORDER_LIST_ITEM_TYPE_ADD_ANALYZE :
            case ORDER_LIST_ITEM_TYPE_ADD_PROMO_CODE :
            case ORDER_LIST_ITEM_TYPE_ADD_MEDICAL_CENTER :
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_add);
                	titleTextView = (TextView) convertView.findViewById(R.id.cell_order_add_title);
                	titleTextView.setText((String) item.data);
                break;
            case ORDER_LIST_ITEM_TYPE_TEST :
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_test);
                	titleTextView = (TextView) convertView.findViewById(R.id.cell_order_test_title);
                	oldPriceTextView = (TextView) convertView.findViewById(R.id.cell_order_test_price_old);
                	newPriceTextView = (TextView) convertView.findViewById(R.id.cell_order_test_price_new);
                	// OR-ing in the strike-through flag keeps it idempotent when a recycled view
                	// is bound again.
                	oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                	Test test = (Test)item.data;
                	titleTextView.setText(test.getTitle());
                	oldPriceTextView.setText(test.getPriceIOld());
                	newPriceTextView.setText(mResources.string(R.string.cell_test_price_template, test.getPriceNew()));
                break;
            // Reuses the test layout without striking the old price and blanks that price instead;
            // data must be a Biomaterial, and its price is turned into text before it is
            // formatted.
            case ORDER_LIST_ITEM_TYPE_ADDITIONAL_ITEMS :
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_test);
                	titleTextView = (TextView) convertView.findViewById(R.id.cell_order_test_title);
                	oldPriceTextView = (TextView) convertView.findViewById(R.id.cell_order_test_price_old);
                	newPriceTextView = (TextView) convertView.findViewById(R.id.cell_order_test_price_new);
                	MedicalCenterInterval.Biomaterial biomaterial = (MedicalCenterInterval.Biomaterial)item.data;
                	titleTextView.setText(biomaterial.getName());
                	oldPriceTextView.setText("");
                	newPriceTextView.setText(mResources.string(R.string.cell_test_price_template, String.valueOf(biomaterial.getPrice())));
                break;
            case ORDER_LIST_ITEM_TYPE_YEAR_SUBSCRIPTION :
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_subscription);
                    priceTextView = (TextView) convertView.findViewById(R.id.cell_order_subscription_price);
                    // String.valueOf turns a null data value into the text "null" rather than
                    // throwing.
                    priceTextView.setText(String.valueOf(item.data));
                break;
            case ORDER_LIST_ITEM_TYPE_TOTAL :
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_total);
               		priceTextView = (TextView) convertView.findViewById(R.id.cell_order_total_price);   
               		titleTextView = (TextView) convertView.findViewById(R.id.cell_order_total_title); 
               		// The discount last given to the adapter is the same for every total row, while
               		// the amount comes from the row's data.
               		titleTextView.setText(mResources.string(R.string.order_total_template, discount));
               		priceTextView.setText(mResources.string(R.string.cell_test_price_template, String.valueOf(item.data)));
                break;
            // Both info kinds share one layout and display any data object through String.valueOf.
            case ORDER_LIST_ITEM_TYPE_MEDICAL_CENTER_INFO :
            case ORDER_LIST_ITEM_TYPE_PROMOCODE_INFO :
                if (convertView == null)
                    convertView = mResources.inflateLayout(R.layout.cell_order_medical_center);
               		TextView infoTextView = (TextView) convertView.findViewById(R.id.cell_order_medical_center_textview);
               		infoTextView.setText(String.valueOf(item.data));
                break;
        }
            
        return convertView;
    }
    
    /**
     * Plain holder whose data class must match what getView casts for its itemType: a String for
     * title and add rows, a Test, a Biomaterial, or any object for the other rows.
     */
    public static class OrderListItem {
		public int itemType;
		public Object data;
    }
}
