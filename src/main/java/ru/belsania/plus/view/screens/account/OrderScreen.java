/*
 * Controller for a single order's screen. The constructor flattens the Order into an ordered list
 * of OrderListItem rows: titles, time and place, tests, biomaterials, subscription and total.
 * OrderScreenView shows these rows and reports row and button clicks back here. Each button
 * carries an OrderButton tag, and onClick dispatches on its type. Most types open a confirmation
 * dialog whose OK runs HttpOperations.editOrder inside a SyncBackgroundOperation. Other types
 * download a PDF or move forward to the vote, feedback, medical-sister or prepare-rules screen.
 * Every failure callback here is empty, so a failed request leaves the screen as it is.
 */
package ru.belsania.plus.view.screens.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.DataForMedic;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.OrderButton;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.response.EditOrderResponse;
import ru.belsania.plus.domain.response.PrepareRulesResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.SettingsService;
import ru.belsania.plus.storage.FileDownloadHelper;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.adapter.OrderAdapter;
import ru.belsania.plus.view.common.AlertDialogCreator;

public class OrderScreen extends BasicViewController<OrderScreenView> implements OrderScreenView.Controller {

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    private Order order;

    /**
     * Rows in display order. onItemClick indexes this list with the adapter position, so its order
     * must match what the adapter shows. It is filled only by refreshOrderListItems.
     */
    private List<OrderAdapter.OrderListItem> orderListItems;

    public OrderScreen(Order order) {
        this.order = order;
        this.orderListItems = new ArrayList<OrderAdapter.OrderListItem>();
        // Must run after order is assigned and the list is created, because refreshOrderListItems
        // reads the order and clears the list first.
        refreshOrderListItems();
    }

    @Override
    protected OrderScreenView spawnView() {
        return new OrderScreenView(this);
    }

    @Override
    public Order order() {
        return order;
    }

    /**
     * Clicks on views with no tag, or with a tag that is not an OrderButton, are ignored.
     */
    @Override
    public void onClick(View v) {
        if(v.getTag() != null) {
            if(v.getTag() instanceof OrderButton) {
                OrderButton orderButton = (OrderButton) v.getTag();

                switch (orderButton.orderButtonType) {
                    case ADD_TO_ORDER: {
                        addToOrder();
                        break;
                    }
                    case CANCEL_ORDER: {
                        cancelOrder();
                        break;
                    }
                    case EDIT_ORDER: {
                        editOrder();
                        break;
                    }
                    case REPLAY_ORDER: {
                        replayOrder();
                        break;
                    }
                    case DELETE_ORDER: {
                        deleteOrder();
                        break;
                    }
                    // Results, incomplete results and the medical form all go through the same
                    // download, using the button's refering field as the URL.
                    case RESULTS:
                    case INCOMPLETE_RESULTS:
                    case MEDICAL_FORM: {
                        String url = orderButton.refering;
                        // The name depends only on the order id; order 1234 gives "1234.pdf" for
                        // any of the three document types.
                        String fileName = ""+order.id+".pdf";
                        new FileDownloadHelper().downloadFile(url, fileName);
                        break;
                    }
                    case PREPARING_RULES: {
                        showPreparingRules();
                        break;
                    }
                    case COMMENT: {
                        mNavigationManager.forward(new VoteScreen(order));
                        break;
                    }

                    case DATA_FOR_MEDIC: {
                       showDataForMedic();
                       break;

                    }

                    // Opens the same feedback screen that the add-to-order confirmation leads to,
                    // prefilled with the stored email.
                    case QUESTION:
                         askQuestion();
                        break;

                }
            }
        }
    }

    /**
     * Fetches this order's medic data in a SyncBackgroundOperation. On success the result is cast
     * to DataForMedic and MedicalSisterScreen is pushed with it.
     */
    private void showDataForMedic() {
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                HttpOperations.fetchDataForMedic(order.id, new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object result) {
                        DataForMedic data = (DataForMedic) result;
                        mNavigationManager.forward(new MedicalSisterScreen(data));
                    }

                    @Override
                    public void onFail() { }
                });
            }
        }.perform();
    }

    /**
     * Requests the preparation rules for this order and, on success, opens PrepareRulesScreen with
     * the PrepareRulesResponse.
     */
    private void showPreparingRules() {
        HttpOperations.fetchPrepareRules(order.id, new HttpOperations.HttpResponseInterface() {
            @Override
            public void onSuccess(Object result) {
                PrepareRulesResponse resp = (PrepareRulesResponse) result;
                mNavigationManager.forward(new PrepareRulesScreen(resp));
            }

            @Override
            public void onFail() { }
        });
    }

    /**
     * Nothing is sent until the user confirms. A negative button with a null listener only
     * dismisses the dialog.
     */
    private void cancelOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mResources.activity());

        alert.setMessage(R.string.order_cancel_confirmation_message);

        alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SyncBackgroundOperation() {
                    @Override
                    public void doPerform() {
                        HttpOperations.editOrder(order.id, Order.OrderEditAction.CANCEL, new HttpOperations.HttpResponseInterface() {
                            @Override
                            public void onSuccess(Object result) {
                                String response = (String) result;
                                // The comparison is case-sensitive, so only "ok" exactly shows the
                                // toast and goes back; "OK" does nothing.
                                if(response.equals("ok")) {
                                    Toast.makeText(mResources.activity(), R.string.order_canceled, Toast.LENGTH_LONG).show();
                                    mNavigationManager.back();
                                }
                            }

                            @Override
                            public void onFail() { }
                        });
                    }
                }.perform();

            }
        });
        alert.setNegativeButton(R.string.cancel_button, null);

        alert.show();
    }

    /**
     * Follows the same flow as cancelOrder, but with the DELETE action and the deleted toast.
     */
    private void deleteOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mResources.activity());

        alert.setMessage(R.string.order_delete_confirmation_message);

        alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SyncBackgroundOperation() {
                    @Override
                    public void doPerform() {
                        HttpOperations.editOrder(order.id, Order.OrderEditAction.DELETE, new HttpOperations.HttpResponseInterface() {
                            @Override
                            public void onSuccess(Object result) {
                                String response = (String) result;
                                if(response.equals("ok")) {
                                    Toast.makeText(mResources.activity(), R.string.order_deleted, Toast.LENGTH_LONG).show();
                                    mNavigationManager.back();
                                }
                            }

                            @Override
                            public void onFail() { }
                        });
                    }
                }.perform();

            }
        });
        alert.setNegativeButton(R.string.cancel_button, null);

        alert.show();
    }

    /**
     * Asks the server to reopen the order for editing and opens the order builder with the
     * returned region and basket.
     */
    private void editOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mResources.activity());

        alert.setMessage(R.string.order_edit_confirmation_message);

        alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SyncBackgroundOperation() {
                    @Override
                    public void doPerform() {
                        HttpOperations.editOrder(order.id, Order.OrderEditAction.EDIT_ORDER, new HttpOperations.HttpResponseInterface() {
                            @Override
                            public void onSuccess(Object result) {
                                EditOrderResponse resp = (EditOrderResponse) result;
                                if(resp != null) {
                                    // back() runs before forward(), so this screen is left first
                                    // and RootOrdersScreen then opens with the response's region
                                    // and basket.
                                    mNavigationManager.back();
                                    mNavigationManager.forward(new RootOrdersScreen(resp.region, resp.basket));
                                }
                            }

                            @Override
                            public void onFail() { }
                        });
                    }
                }.perform();

            }
        });
        alert.setNegativeButton(R.string.cancel_button, null);

        alert.show();
    }

    /**
     * Sends no request. The message is filled with the stored user name, and confirming opens
     * FeedbackScreen prefilled with the stored email.
     */
    private void addToOrder() {

        AlertDialog.Builder alert = new AlertDialog.Builder(mResources.activity());

        alert.setMessage(mResources.string(R.string.order_add_to_order_confirmation_message,
                SettingsService.instance().getName()));

        alert.setPositiveButton(R.string.order_edit_confirmation_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mNavigationManager.forward(new FeedbackScreen(SettingsService.instance().getEmail()));
            }
        });
        alert.setNegativeButton(R.string.cancel_button, null);

        alert.show();
    }

    /**
     * Unlike editOrder, success calls forward() without back(), so RootOrdersScreen opens on top
     * of this screen.
     */
    private void replayOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mResources.activity());

        alert.setMessage(R.string.order_reorder_confirmation_message);

        alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new SyncBackgroundOperation() {
                    @Override
                    public void doPerform() {
                        HttpOperations.editOrder(order.id, Order.OrderEditAction.REPLAY_ORDER, new HttpOperations.HttpResponseInterface() {
                            @Override
                            public void onSuccess(Object result) {
                                EditOrderResponse resp = (EditOrderResponse) result;
                                if(resp != null) {
                                    mNavigationManager.forward(new RootOrdersScreen(resp.region, resp.basket));
                                }
                            }

                            @Override
                            public void onFail() { }
                        });
                    }
                }.perform();

            }
        });
        alert.setNegativeButton(R.string.cancel_button, null);

        alert.show();
    }

    private void askQuestion() {
        mNavigationManager.forward(new FeedbackScreen(SettingsService.instance().getEmail()));
    }

    /**
     * Builds the rows in this fixed order: place-and-time title, date/time, address and center,
     * items title, one row per test, one per biomaterial, then subscription and total. With a null
     * order the list is left empty.
     */
    private void refreshOrderListItems() {

        orderListItems.clear();

        if(order != null) {
            //ORDER TITLE
            OrderAdapter.OrderListItem orderListItem = new OrderAdapter.OrderListItem();
            orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_TITLE;
            orderListItem.data = mResources.string(R.string.order_place_and_time);
            orderListItems.add(orderListItem);

            //ORDER TIME
            orderListItem = new OrderAdapter.OrderListItem();
            orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_MEDICAL_CENTER_INFO;
            orderListItem.data = order.takingDateTime;
            orderListItems.add(orderListItem);

            //ORDER PLACE
            orderListItem = new OrderAdapter.OrderListItem();
            orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_MEDICAL_CENTER_INFO;
            // The address and the center title share one row, on two lines.
            orderListItem.data = order.medicalCenter.getAddress() +"\n"+order.medicalCenter.getTitle();
            orderListItems.add(orderListItem);

            //ORDER ANALYSIS TITLE
            orderListItem = new OrderAdapter.OrderListItem();
            orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_TITLE;
            orderListItem.data = mResources.string(R.string.order_items);
            orderListItems.add(orderListItem);

            //TESTS
            for(Test test : order.basket.tests) {
                orderListItem = new OrderAdapter.OrderListItem();
                orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_TEST;
                orderListItem.data = test;
                orderListItems.add(orderListItem);
            }

            //MATERIALS
            if(order.basket.biomaterials != null) {
                for (MedicalCenterInterval.Biomaterial biomaterial : order.basket.biomaterials) {
                    orderListItem = new OrderAdapter.OrderListItem();
                    orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_ADDITIONAL_ITEMS;
                    orderListItem.data = biomaterial;
                    orderListItems.add(orderListItem);
                }
            }

            //SUBSCRIPTION
            if(order.basket.tests.size() > 0) {
                // An abonement with id 0 counts as no subscription.
                if(order.basket.abonement != null && order.basket.abonement.id != 0) {
                    orderListItem = new OrderAdapter.OrderListItem();
                    orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_YEAR_SUBSCRIPTION;
                    // The int cast drops any fractional part, so a price of 1499.9 is shown as
                    // "1499 р.".
                    orderListItem.data = (int)order.basket.abonement.price + " р.";
                    orderListItems.add(orderListItem);
                }

                //TOTAL PRICE
                orderListItem = new OrderAdapter.OrderListItem();
                orderListItem.itemType = OrderAdapter.ORDER_LIST_ITEM_TYPE_TOTAL;
                // The total is the plain fullPrice text, with no currency suffix.
                orderListItem.data = order.basket.fullPrice +"";
                orderListItems.add(orderListItem);
            }

        }

    }

    @Override
    public List<OrderAdapter.OrderListItem> orderListItems() {
        return orderListItems;
    }

    @Override
    public String discount() {
        // A discount of 15 gives "15%". A null basket or a null discount gives an empty string.
        return order.basket != null && order.basket.discount != null ? order.basket.discount+"%" : "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the year-subscription row reacts, by showing an explanatory alert; clicks on any
        // other row type do nothing.
        OrderAdapter.OrderListItem selectedItem = orderListItems.get(position);
        switch (selectedItem.itemType) {
            // year subscription item
            case OrderAdapter.ORDER_LIST_ITEM_TYPE_YEAR_SUBSCRIPTION: {
                AlertDialogCreator.showAlert(mResources.string(R.string.year_subscription_title),
                        mResources.string(R.string.year_subscription_message));
                break;
            }
        }
    }
}
