/*
 * Shows and edits delivery options for an order, then saves them and creates the order. The
 * controller's DeliveryInfoResponse is the shared state: the email toggles, the additional email
 * text, the chosen paper copy and the incomplete-result toggle all write straight into it. The
 * payment button saves that object, and only after the save succeeds does createOrderRequest run.
 * Its result either opens PaymentScreen or shows a success dialog, which leads to
 * requestOrderDetails and the navigation to the new order.
 */
package ru.belsania.plus.view.screens.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.response.CreateOrderResponse;
import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.TableViewFactory;
import ru.belsania.plus.view.screens.account.AccountScreen;
import ru.belsania.plus.view.screens.account.OrderScreen;

public class DeliveryScreenView implements AppView {
	
	public static interface Controller {
		Order order();
		
		DeliveryInfoResponse response();
	}
	
	/**
	 * View tag set on the additional email field; the button handler uses it to find that EditText
	 * again.
	 */
	private static final String additionalEmailTag = "45243423";
	private Resources mResources = Resources.instance();
	private Controller mController;
	private View mView;

	private LinearLayout scrollContainer;
	
	public DeliveryScreenView(Controller controller) {
		super();
		
		mController = controller;
		
		mView = mResources.inflateLayout(R.layout.view_screen_account);
		
		scrollContainer = (LinearLayout) mView.findViewById(R.id.scroll_container);
		
		refreshViewContainer();
		
		new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.delivery_title);
		new NavigationBar(mView, R.id.bottom_bar_frame);
	}
	
	/**
	 * Clears and rebuilds all rows from the response; selecting a paper copy calls it again so the
	 * checked mark moves. Toggle and text rows only write to the response and do not trigger a
	 * rebuild.
	 */
	private void refreshViewContainer() {
		scrollContainer.removeAllViews();
		
		scrollContainer.addView(TableViewFactory.getTitleView(R.string.delivery_via_email));
		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer.addView(TableViewFactory.getToggleView(mController.response().email.email, mController.response().email.isTurnedOn, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            	mController.response().email.isTurnedOn = isChecked;
            }
        }));
		scrollContainer.addView(TableViewFactory.getDivider());

		// Stays null unless both the additionalEmail object and its address are present; the
		// toggle below starts off when additionalEmail is null.
		String additionalEmail = null;
		if (mController.response().additionalEmail != null && mController.response().additionalEmail.email != null) {
			additionalEmail = mController.response().additionalEmail.email;
		}
		boolean isChecked = (mController.response().additionalEmail == null) ? false : mController.response().additionalEmail.isTurnedOn; 
		scrollContainer.addView(TableViewFactory.getEditableToggleView(additionalEmail, mResources.string(R.string.delivery_additional_email), additionalEmailTag, isChecked, new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mController.response().additionalEmail.isTurnedOn = isChecked; 
			}
		}, new TableViewFactory.OnTextChangedListener() {
			
			@Override
			public void onTextChanged(String text) {
				mController.response().additionalEmail.email = text; 
			}
		}));
		scrollContainer.addView(TableViewFactory.getDivider());
		
		scrollContainer.addView(TableViewFactory.getTitleView(R.string.delivery_paper_copy));
		scrollContainer.addView(TableViewFactory.getDivider());
        for (final DeliveryInfoResponse.DeliveryInfoCopies currentCopy : mController.response().copies) {
			String copyName = mResources.string(R.string.delivery_copy_name_template, currentCopy.name);
			// The price suffix is added only for a non-zero price, so a copy with price 0 shows
			// just the name text.
			if(currentCopy.price != 0){
				copyName += " " + mResources.string(R.string.delivery_copy_price_template, currentCopy.price);
			}
            // A copy is marked checked when its id matches the id of currentSelectedCopy().
            View view = TableViewFactory.getCheckedView(copyName, mController.response().currentSelectedCopy().id == currentCopy.id, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mController.response().setSelectedCopy(currentCopy);
                    
                    refreshViewContainer();
                }
            });
            TextView titleTextView = (TextView) view.findViewById(R.id.cell_info_with_mark_title);
            // Resets the title to the default typeface after the factory has built the checked
            // row.
            titleTextView.setTypeface(Typeface.DEFAULT);
            
            scrollContainer.addView(view);
            scrollContainer.addView(TableViewFactory.getDivider());
        }

		scrollContainer.addView(TableViewFactory.getTitleView(R.string.delivery_temporary_results));
		scrollContainer.addView(TableViewFactory.getDivider());
        // sendIncompleteResult travels with the rest of the response when saveDeliveryInfo sends
        // it.
        scrollContainer.addView(TableViewFactory.getToggleView(mResources.string(R.string.delivery_send_when_ready), mController.response().sendIncompleteResult, new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            	mController.response().sendIncompleteResult = isChecked;
            }
        }));
        scrollContainer.addView(TableViewFactory.getDivider());
        
        scrollContainer.addView(TableViewFactory.getButtonView(R.string.delivery_go_to_payment, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the field's current text, trimmed, into the response before saving, but
				// only when additionalEmail exists and is switched on. Otherwise the value last
				// stored by onTextChanged is left as it is.
				if (mController.response().additionalEmail != null && mController.response().additionalEmail.isTurnedOn) {
					EditText additionalEmailEditText = (EditText) scrollContainer.findViewWithTag(additionalEmailTag);
					mController.response().additionalEmail.email = additionalEmailEditText.getText().toString().trim();
				}
				
				new SyncBackgroundOperation() {
					
					@Override
					public void doPerform() {
						// createOrderRequest is reached only from onSuccess, so the order is
						// created only after the delivery settings are saved.
						HttpOperations.saveDeliveryInfo(mController.response(), new HttpOperations.HttpResponseInterface() {
							
							@Override
							public void onSuccess(Object response) {
								createOrderRequest();
							}
							
							@Override
							public void onFail() {
								
							}
						});
					}
				}.perform();
			}
		}));
	}
	
	private void createOrderRequest() {
		new SyncBackgroundOperation() {
			
			@Override
			public void doPerform() {
				HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						final CreateOrderResponse resp = (CreateOrderResponse) response;
						
						// Status checks ignore case here: "redirect" opens PaymentScreen with
						// resp.reference, "ok" shows the success dialog with resp.orderId, and any
						// other status changes nothing.
						if(resp.status.equalsIgnoreCase("redirect")){
							NavigationManager.instance().forward(new PaymentScreen(mController.order(), resp.reference));
						}else if(resp.status.equalsIgnoreCase("ok")){
							showSuccessDialog(resp.orderId);
						}
					}
					
					@Override
					public void onFail() {
						
					}
				};
				
				HttpOperations.createOrder(responseHandler);
			}
		}.perform();
	}
	
	@Override
	public View view() {
	    return mView;
	}

	private Handler mHandler;
	private Runnable mRunnableRequestOrder;
	
	/**
	 * Shows a non-cancelable dialog and schedules mRunnableRequestOrder 3000 ms later on a Handler
	 * bound to the calling thread's looper. Pressing OK removes that pending callback and runs it
	 * at once, so the order details are requested once, whichever comes first.
	 */
	private void showSuccessDialog(final int orderId){
		AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
		builder.setMessage(mResources.string(R.string.payment_success, orderId))
		       .setIcon(R.drawable.ic_launcher)
		       .setCancelable(false)
		       .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   
		        	   mHandler.removeCallbacks(mRunnableRequestOrder);
		        	   mRunnableRequestOrder.run();
		           }
		       });
		
		final AlertDialog alert = builder.create();
		alert.show();
		
		// Assigned after show() but used by the OK handler. It dismisses the dialog, which covers
		// the timed path, and then loads the order.
		mRunnableRequestOrder = new Runnable() {
			
			@Override
			public void run() {
				alert.dismiss();
				
				requestOrderDetails(orderId);
			}
		};
		
		mHandler = new Handler();
		mHandler.postDelayed(mRunnableRequestOrder, 3000);
	}
	
	/**
	 * Fetches the created order. On success, navigation is reset and forward() is called for
	 * AccountScreen and then for OrderScreen with the fetched order. A failure shows the server
	 * error dialog.
	 */
	public void requestOrderDetails(final int orderId) {
		
		new SyncBackgroundOperation() {
			
			@Override
			public void doPerform() {
				HttpOperations.fetchOrderDetails(orderId, new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						Order order = (Order)response;
						
						NavigationManager.instance().reset();

						NavigationManager.instance().forward(new AccountScreen());
						NavigationManager.instance().forward(new OrderScreen(order));
					}
					
					@Override
					public void onFail() {
						AlertDialogCreator.showServerError();
					}
				});
			}
		}.perform();

	}
}
