/*
 * Builds the order details screen from a Controller that supplies the order, its discount and its
 * list items, and that also handles clicks. The constructor inflates the layout, fills the item
 * list and status row, builds a collapsible menu from the order's buttons and starts with that
 * menu closed. A pay button either forwards to a payment screen with the button's URL or, without
 * one, pays in the background. A "paid" reply shows a dialog that, after OK or three seconds,
 * fetches the order again and rebuilds navigation around a fresh order screen.
 */
package ru.belsania.plus.view.screens.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.OrderButton;
import ru.belsania.plus.domain.response.PayOrderResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.adapter.OrderAdapter;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.TableViewFactory;
import ru.belsania.plus.view.screens.orders.PaymentScreen;

public class OrderScreenView implements AppView {

	private Resources mResources = Resources.instance();

	private View mView;
	/**
	 * Supplies the order data and is the click listener for both the list rows and the non-payment
	 * menu cells.
	 */
	private Controller mController;

	private LinearLayout menuItemContainer;
	private TextView textViewStatus;
	private ImageView imageViewStatusIcon;
	private ImageButton toggleMenuImageButton;
	private LinearLayout layoutStatusContainer;
	private LinearLayout scrollContainer;
	private List<Order> orders;

	/**
	 * mHandler and mRunnableRequestOrder are set only by showSuccessDialog; the dialog's OK button
	 * uses them to cancel the delayed refresh and run it at once.
	 */
	private Handler mHandler;
	private Runnable mRunnableRequestOrder;
	
	/**
	 * False until addViewToMenu adds its first item, so only the first item gets a divider above
	 * it.
	 */
	private boolean isFirstMenuAdded;
	private ListView listView;
	private OrderAdapter adapter;
	
	/**
	 * View interface
	 */
	public interface Controller extends View.OnClickListener, AdapterView.OnItemClickListener {
		Order order();
		String discount();
		List<OrderAdapter.OrderListItem> orderListItems();
	}

	/**
	 * Constructor
	 */
	public OrderScreenView(Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_order);
		
		// The top bar title is the order number template filled with the order's id.
		new LogoBar(mView, R.id.top_bar_frame).withLogo(mResources.string(R.string.order_number_template, mController.order().id));
		new NavigationBar(mView, R.id.bottom_bar_frame);

		layoutStatusContainer = (LinearLayout) view().findViewById(R.id.order_layout_dropdown_container);
		textViewStatus = (TextView) view().findViewById(R.id.order_textview_status);
		imageViewStatusIcon = (ImageView) view().findViewById(R.id.order_imageview_status_icon);
		toggleMenuImageButton = (ImageButton) view().findViewById(R.id.order_imagebutton_dropdown);
		menuItemContainer = (LinearLayout) view().findViewById(R.id.order_layout_menu_container);
		
		listView = (ListView) view().findViewById(R.id.order_listview);
		listView.setOnItemClickListener(mController);
		adapter = new OrderAdapter(mController.orderListItems(), mController.discount());
		listView.setAdapter(adapter);
		
		Order.OrderStatus status = mController.order().orderStatus;
		textViewStatus.setText(status.getServerStatus());
		imageViewStatusIcon.setImageResource(status.getStatusIconId());
		
		fillMenu();

		layoutStatusContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
    	// keeping menu closed on screen loading
		toggleMenu();
		// Two calls leave the button's selected state as it was but set the container's visibility
		// from it. With the button not selected, the first call shows the menu and selects the
		// button, and the second hides the menu and clears the selection, so the menu ends GONE
		// whatever the layout set.
		toggleMenu();
		
	}
	
	/**
	 * Fill menu for order with available buttons
	 */
	private void fillMenu() {
		// Clearing the views and the flag first lets the menu be rebuilt without duplicate items
		// or a missing top divider.
		menuItemContainer.removeAllViews();
		isFirstMenuAdded = false;
		for (OrderButton button : mController.order().buttons) {
			switch (button.orderButtonType) {
			case PAY_ORDER:
				// A non-null, non-empty refering value is taken as the payment page URL; otherwise
				// payment is requested from the server by order id.
				final String url = button.refering;
				View view = TableViewFactory.getButtonView(button.title, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (url != null && !url.equals("") ) {
							NavigationManager.instance().forward(new PaymentScreen(mController.order(), url));	
						} else {
							new SyncBackgroundOperation() {
								@Override
								public void doPerform() {
									HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
										@Override
										public void onSuccess(Object response) {
											PayOrderResponse resp = (PayOrderResponse) response;
											// Only a status of "paid" shows the success dialog.
											if (resp.status.equals("paid")) {
												showSuccessDialog(mController.order().id);
											}
										}
										
										@Override
										public void onFail() {
											
										}
									};
									
									HttpOperations.payOrder(mController.order().id, responseHandler);
								}
							}.perform();
						}	
					}
				}, View.VISIBLE);
				addViewToMenu(view);
				break;
			case CHANGE_DATE_AND_PLACE:
			case DELETE_ORDER:
			case ADD_TO_ORDER:
			case CANCEL_ORDER:
			case COMMENT:
			case DATA_FOR_MEDIC:
			case EDIT_ORDER:
			case INCOMPLETE_RESULTS:
			case MEDICAL_FORM:
			case PREPARING_RULES:
			case QUESTION:
			case REPLAY_ORDER:
			case RESULTS:
				// view is declared in the PAY_ORDER case, but the whole switch shares one scope,
				// so these cases assign to it; the cell reports clicks to mController.
				view = TableViewFactory.getOrderDetailsMenuCell(button, mController);
				addViewToMenu(view);
				break;
			// Button types not listed above add nothing to the menu.
			default:
				break;
			}
		}
	}
	
	/**
	 * Shows a non-cancelable success dialog and schedules a refresh of the order 3000 ms later;
	 * new Handler() binds to the calling thread's Looper.
	 */
	private void showSuccessDialog(final int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
        builder.setMessage(mResources.string(R.string.payment_success, orderId))
               .setIcon(R.drawable.ic_launcher)
               .setCancelable(false)
               .setPositiveButton(R.string.ok_button,
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Removing the pending callback before running it keeps the
                                // refresh from happening twice, once now and once when the delay
                                // ends.
                                mHandler.removeCallbacks(mRunnableRequestOrder);
                                mRunnableRequestOrder.run();
                           }
                       });
        final AlertDialog alert = builder.create();
        alert.show();
        
        // The runnable dismisses the dialog itself, so a refresh after the delay also closes the
        // dialog if OK was never tapped.
        mRunnableRequestOrder = new Runnable() {
            @Override
            public void run() {
            	alert.dismiss();
            	requestOrderDetails(orderId);
            }
        };
        
        mHandler = new Handler();
        mHandler.postDelayed(mRunnableRequestOrder, 3000L);
	}
	
	/**
	 * Fetches the order by id in the background; on success it resets navigation and pushes
	 * AccountScreen, then a new OrderScreen with the fetched order on top.
	 */
	public void requestOrderDetails(final int orderId) {
		new SyncBackgroundOperation() {
			
			@Override
			public void doPerform() {
				HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						Order order = (Order) response;
						
						NavigationManager.instance().reset();
						NavigationManager.instance().forward(new AccountScreen());		
						NavigationManager.instance().forward(new OrderScreen(order));
					}
					
					@Override
					public void onFail() {
						
					}
				};
				
				HttpOperations.fetchOrderDetails(orderId, responseHandler);
			}
		}.perform();
	}

	/**
	 * Add view with menu item to menu
	 * @param view
	 */
	private void addViewToMenu(View view) {
		// Items are framed by dividers, so two items give divider, A, divider, B, divider.
		if (!isFirstMenuAdded) {
	    	menuItemContainer.addView(TableViewFactory.getLightDivider());
		}
    	menuItemContainer.addView(view);
    	menuItemContainer.addView(TableViewFactory.getLightDivider());
    	isFirstMenuAdded = true;
	}

	/**
	 * Drop menu of view Collapse menu if currently expanded
	 */
	private void toggleMenu() {
		// The button's selected state records whether the menu is open; it is flipped after the
		// container's visibility is set to match.
		boolean isDroppedDown = toggleMenuImageButton.isSelected();
		if (isDroppedDown) {
			menuItemContainer.setVisibility(View.GONE);
		} else {
			menuItemContainer.setVisibility(View.VISIBLE);
		}
		toggleMenuImageButton.setSelected(!isDroppedDown);
	}

	/**
	 * Get view
	 */
	@Override
	public View view() {
		return mView;
	}
}
