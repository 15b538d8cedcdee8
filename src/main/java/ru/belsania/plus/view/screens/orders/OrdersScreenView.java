/*
 * Builds the order screen's Android views: a list bound to the controller's rows through
 * OrderAdapter, a footer holding the order button, and the top and bottom bars. The controller
 * supplies the rows and discount and receives item clicks, long clicks and the order button press.
 * refreshView pushes a new discount and redraws.
 */
package ru.belsania.plus.view.screens.orders;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.view.adapter.OrderAdapter;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;

public class OrdersScreenView implements AppView {

    /**
     * Row type codes stored in each OrderListItem.itemType; OrdersScreen switches on them for
     * clicks and long clicks, so each value must stay unique.
     */
    public static final int ORDER_SECTION_TITLE_CELL = 0;
    public static final int ORDER_ADD_ANALYSE_CELL = 1;
    public static final int ORDER_TEST_CELL = 2;
    public static final int ORDER_BIOMATERIAL_CELL = 3;
    public static final int ORDER_ABONEMENT_CELL = 4;
    public static final int ORDER_FULL_PRICE_CELL = 5;
    public static final int ORDER_MEDICAL_CENTER_CELL = 6;
    public static final int ORDER_MEDICAL_CENTER_CHOSEN_CELL = 7;
    public static final int ORDER_ADD_PROMOCODE = 8;
    public static final int ORDER_REMOVE_PROMOCODE = 9;

    protected ListView orderListView;
    protected View footerView;
    protected OrderAdapter adapter;
    /**
     * Protected so OrdersScreen can show or hide it as the basket gains or loses a chosen
     * interval.
     */
    protected Button orderButton;

    private Controller mController;
    private Resources mResources = Resources.instance();

    private View mView;

    public interface Controller extends AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        Region region();

        List<OrderAdapter.OrderListItem> orderListItems();

        void onOrder();

        String discount();
    }

    public OrdersScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_orders);
        orderListView = (ListView) mView.findViewById(R.id.order_list);
        orderListView.setOnItemClickListener(mController);
        orderListView.setOnItemLongClickListener(mController);

        // The adapter keeps the controller's list instance, which is why rows must be refilled in
        // place. The discount is read here and again on each refresh.
        adapter = new OrderAdapter(mController.orderListItems(), mController.discount());
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        orderListView.addFooterView(getFooterView());
        orderListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.navbar_title_orders);

        new NavigationBar(mView, R.id.bottom_bar_frame);

    }

    @Override
    public View view() {
        return mView;
    }

    /**
     * Does nothing before the adapter exists; otherwise reloads the discount and redraws from the
     * shared row list.
     */
    public void refreshView() {
        if (adapter != null) {
            adapter.setDiscount(mController.discount());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills footerView and orderButton as a side effect; the button forwards each press to the
     * controller's onOrder.
     */
    private View getFooterView() {
        footerView = mResources.inflateLayout(R.layout.cell_order_order);
        orderButton = (Button) footerView.findViewById(R.id.cell_order_button_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onOrder();
            }
        });
        return footerView;
    }

}
