/*
 * Drives the order screen: it keeps the order being built, the server basket and a flat list of
 * typed rows that OrdersScreenView's adapter displays. refreshOrderListItems rebuilds that list
 * from the basket whenever the basket, tests or order change, and it also shows or hides the
 * view's order button. Row clicks and long clicks dispatch on the row type to open other screens,
 * dialogs or HTTP calls. Every basket change made here ends in a basket result that passes through
 * refreshBasket to rebuild the rows and redraw. onOrder leads either to patient choice after a
 * fresh login or to registration.
 */
package ru.belsania.plus.view.screens.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.belsania.plus.R;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.Basket;
import ru.belsania.plus.domain.LoginResponse;
import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Region;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.domain.request.CategoriesRequest;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.SettingsService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.basic.BasicViewController;
import ru.belsania.plus.view.adapter.OrderAdapter;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.screens.categories.BaseCategoriesScreen;

public class OrdersScreen extends BasicViewController<OrdersScreenView> implements OrdersScreenView.Controller {

    private NavigationManager mNavigationManager = NavigationManager.instance();
    private Resources mResources = Resources.instance();

    /**
     * Starts empty; the constructor gives it a fresh test list and, when one is passed, the
     * region. setCompiledOrder can replace it wholesale.
     */
    private Order order = new Order();
    /**
     * May be null; every row after the add-analysis row depends on it.
     */
    private Basket basket;
    /**
     * The same instance is handed to the view's adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<OrderAdapter.OrderListItem> orderListItems;

    /**
     * Without a basket, or with one whose tests are null, order.tests stays a new empty list.
     * Otherwise order.tests becomes the basket's own list object, so tests later added by addTest
     * also land in basket.tests and show up as rows.
     */
    public OrdersScreen(Region selectedRegion, Basket basket) {
        order.tests = new ArrayList<Test>();
        if (selectedRegion != null) {
            order.region = selectedRegion;
        }

        this.basket = basket;
        if (this.basket != null && this.basket.tests != null) {
            order.tests = basket.tests;
        }

        orderListItems = new ArrayList<OrderAdapter.OrderListItem>();
        // Rows are built at construction so orderListItems() is already filled when the view asks
        // for it.
        refreshOrderListItems();
    }

    /**
     * Replaces the basket, rebuilds the rows and redraws only if the view has been created. The
     * order takes the new basket's test list, as in the constructor.
     */
    public void refreshBasket(Basket basket) {
        this.basket = basket;
        if (basket != null && basket.tests != null) order.tests = basket.tests;
        refreshOrderListItems();
        if (view() != null) {
            view().refreshView();
        }
    }

    /**
     * Adds a test unless it is already covered, then rebuilds the rows without redrawing. A test
     * counts as covered when an added test has the same id, or when an added complex test lists it
     * among its subtests. Example: with tests 10 and 11 added, adding complex test 20 whose
     * subtests are 10 and 12 leaves 11 and 20.
     */
    public void addTest(Test test) {
        try {
            // On SQLException the trace is printed and the test keeps whatever subtests it had, so
            // the complex-test checks below may see fewer.
            test.setSubTests(TempDatabaseHelper.instance().getSubTestsForTest(test));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Test addedTest : order.tests) {
            if (addedTest.getTestId() == test.getTestId()) {
                Toast.makeText(mResources.context(), R.string.order_test_already_added, Toast.LENGTH_SHORT).show();
                return;
            } else if (addedTest.getTestType() == Test.TEST_TYPE.TEST_COMPLEX) {
                for (Test subtest : addedTest.getSubTests()) {
                    if (test.getTestId() == subtest.getTestId()) {
                        Toast.makeText(mResources.context(), R.string.order_test_already_added, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }

        // The new test is appended before the removal scan, which matches only subtest ids, so the
        // complex test itself stays unless it lists its own id.
        order.tests.add(test);

        // a complex test replaces the already added tests it contains
        List<Test> testsToRemove = new ArrayList<Test>();
        if (test.getTestType() == Test.TEST_TYPE.TEST_COMPLEX) {
            try {
                List<Test> subTests = TempDatabaseHelper.instance().getSubTestsForTest(test);
                for (Test addedTest : order.tests) {
                    for (Test subTest : subTests) {
                        if (addedTest.getTestId() == subTest.getTestId()) {
                            testsToRemove.add(addedTest);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Removal happens after the loops because removing from order.tests while iterating it
        // would throw ConcurrentModificationException.
        order.tests.removeAll(testsToRemove);

        refreshOrderListItems();
    }

    /**
     * Replaces the whole order, test list included; its tests must not be null because the add row
     * reads their size.
     */
    public void setCompiledOrder(Order order) {
        this.order = order;
        refreshOrderListItems();
    }

    /**
     * Rebuilds rows in display order: analysis title, add row, one row per basket test and
     * biomaterial, then, only when the basket has tests, the subscription, full price,
     * medical-center section and promo-code section. It also sets the order button's visibility,
     * which is why it reaches into the view.
     */
    private void refreshOrderListItems() {
        orderListItems.clear();

        OrderAdapter.OrderListItem item = new OrderAdapter.OrderListItem();
        item.itemType = OrdersScreenView.ORDER_SECTION_TITLE_CELL;
        item.data = mResources.string(R.string.order_analysis);
        orderListItems.add(item);

        item = new OrderAdapter.OrderListItem();
        item.itemType = OrdersScreenView.ORDER_ADD_ANALYSE_CELL;
        // The label depends on order.tests, not the basket: an empty list gives the plain add
        // text, anything else the add-once-more text.
        item.data = mResources.string(order.tests.size() == 0 ? R.string.order_add : R.string.order_add_once_more);
        orderListItems.add(item);


        // A basket with null tests shows no rows of its own, as no basket does.
        if (basket != null && basket.tests != null) {
            for (Test test : basket.tests) {
                item = new OrderAdapter.OrderListItem();
                item.itemType = OrdersScreenView.ORDER_TEST_CELL;
                item.data = test;
                orderListItems.add(item);
            }

            if (basket.biomaterials != null) {
                for (MedicalCenterInterval.Biomaterial biomaterial : basket.biomaterials) {
                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_BIOMATERIAL_CELL;
                    item.data = biomaterial;
                    orderListItems.add(item);
                }
            }

            // With no tests, nothing after the biomaterial rows is added and the order button is
            // left as it was.
            if (basket.tests.size() > 0) {
                // The subscription row appears only for an abonement with a non-zero id; the int
                // cast drops any fractional part of the price.
                if (basket.abonement != null && basket.abonement.id != 0) {
                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_ABONEMENT_CELL;
                    item.data = (int) basket.abonement.price + " р.";
                    orderListItems.add(item);
                }

                item = new OrderAdapter.OrderListItem();
                item.itemType = OrdersScreenView.ORDER_FULL_PRICE_CELL;
                item.data = "" + basket.fullPrice;
                orderListItems.add(item);

                item = new OrderAdapter.OrderListItem();
                item.itemType = OrdersScreenView.ORDER_SECTION_TITLE_CELL;
                item.data = mResources.string(R.string.order_medical_center);
                orderListItems.add(item);

                // Without a chosen interval the row invites a choice and the order button is
                // hidden; with one, two chosen rows follow and the button is shown.
                if (basket.interval == null) {
                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_MEDICAL_CENTER_CELL;
                    item.data = mResources.string(R.string.order_choose);
                    orderListItems.add(item);

                    if (view() != null) {
                        view().orderButton.setVisibility(View.GONE);
                    }

                } else {
                    // Formats basket.date in Russian as day, full month name and year followed by
                    // the literal "г.,", then appends the interval as " c <from> до <to>".
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy'г.,'",
                            new Locale("ru"));
                    String title = new StringBuilder(sdf.format(basket.date))
                            .append(" c ")
                            .append(basket.interval.getTimeFrom())
                            .append(" до ")
                            .append(basket.interval.getTimeTo()).toString();

                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_MEDICAL_CENTER_CHOSEN_CELL;
                    item.data = title;
                    orderListItems.add(item);

                    // Address and title on two lines. Both chosen rows share one type, so a long
                    // press on either offers to drop the medical center.
                    title = new StringBuilder(basket.medicalCenter.getAddress())
                            .append("\n")
                            .append(basket.medicalCenter.getTitle()).toString();

                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_MEDICAL_CENTER_CHOSEN_CELL;
                    item.data = title;
                    orderListItems.add(item);

                    if (view() != null) {
                        view().orderButton.setVisibility(View.VISIBLE);

                    } else {
                        // When the view does not exist yet, the button is shown after 200 ms on
                        // the main thread, provided a view exists by then; otherwise it stays as
                        // laid out.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (view() != null) {
                                    view().orderButton.setVisibility(View.VISIBLE);
                                }

                            }
                        }, 200);
                    }
                }

                item = new OrderAdapter.OrderListItem();
                item.itemType = OrdersScreenView.ORDER_SECTION_TITLE_CELL;
                item.data = mResources.string(R.string.order_promocode);
                orderListItems.add(item);

                // A null or empty promo code gives the add row; any other gives a removal row
                // labelled with the coupon name.
                if (basket.coupon.promoCode == null || basket.coupon.promoCode.length() == 0) {
                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_ADD_PROMOCODE;
                    item.data = mResources.string(R.string.order_add);
                    orderListItems.add(item);

                } else {
                    item = new OrderAdapter.OrderListItem();
                    item.itemType = OrdersScreenView.ORDER_REMOVE_PROMOCODE;
                    item.data = basket.coupon.name;
                    orderListItems.add(item);
                }
            }
        }
    }

    /**
     * Rows are rebuilt once the view object exists; the adapter already holds this list, so the
     * refill reaches it.
     */
    @Override
    protected OrdersScreenView spawnView() {
        OrdersScreenView screen = new OrdersScreenView(this);
        refreshOrderListItems();
        return screen;
    }

    @Override
    public Region region() {
        return this.order.region;
    }

    @Override
    public List<OrderAdapter.OrderListItem> orderListItems() {
        return orderListItems;
    }

    /**
     * Dispatches on the tapped row's type; types without a case, such as titles, tests,
     * biomaterials and price, do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final OrderAdapter.OrderListItem selectedItem = orderListItems.get(position);

        switch (selectedItem.itemType) {
            case OrdersScreenView.ORDER_ADD_ANALYSE_CELL:
                // The temp database is wiped and modal mode switched on before the request. On
                // success the loading alert is hidden and the categories screen opens modally with
                // the order's region and interval; a failed fetch does nothing here.
                TempDatabaseHelper.instance().wipeData();
                mNavigationManager.enableModalMode();
                new SyncBackgroundOperation() {
                    @Override
                    public void doPerform() {
                        CategoriesRequest catRequest = new CategoriesRequest();
                        catRequest.setRegion(order.region);
                        catRequest.setInterval(order.timeInterval);

                        HttpOperations.fetchCategories(new HttpOperations.HttpResponseInterface() {
                            @Override
                            public void onSuccess(Object result) {
                                AlertDialogCreator.hideLoadingAlert();
                                mNavigationManager.forwardModal(new BaseCategoriesScreen((List) result, order.region, order.timeInterval));
                            }

                            @Override
                            public void onFail() {
                            }
                        }, catRequest);
                    }
                }.perform();
                break;

            case OrdersScreenView.ORDER_MEDICAL_CENTER_CELL:
                // This row is built only inside the basket branch of the row build; the order is
                // handed on with the basket's tests, replacing whatever order.tests held.
                order.tests = basket.tests;
                mNavigationManager.forwardModal(new ChooseOrderParametersScreen(order));
                break;

            case OrdersScreenView.ORDER_ABONEMENT_CELL:
                AlertDialogCreator.showAlert(
                        mResources.string(R.string.year_subscription_title),
                        mResources.string(R.string.year_subscription_message));
                break;

            // The code is sent as typed. A status of "ok" in any letter case triggers a basket
            // reload, row rebuild and success toast; any other status gives a failure toast.
            // Network failures and cancel do nothing.
            case OrdersScreenView.ORDER_ADD_PROMOCODE: {
                final EditText input = new EditText(mResources.activity());
                new AlertDialog.Builder(mResources.activity())
                        .setMessage(R.string.order_enter_promocode)
                        .setView(input)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = input.getText();
                                HttpOperations.savePromoCode(new HttpOperations.HttpResponseInterface() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        String status = (String) result;
                                        if (status.equalsIgnoreCase("ok")) {
                                            HttpOperations.getBasket(new HttpOperations.HttpResponseInterface() {

                                                @Override
                                                public void onSuccess(Object result) {
                                                    refreshBasket((Basket) result);
                                                    Toast.makeText(mResources.activity(),
                                                            R.string.order_enter_promocode_success, Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onFail() {
                                                }
                                            });
                                        } else {
                                            Toast.makeText(mResources.activity(),
                                                    R.string.order_enter_promocode_fail, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                    }
                                }, value.toString());

                            }
                        })
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                break;
            }

            default:

                break;
        }
    }

    /**
     * Returns true for the three removable row types so the long press is consumed; every other
     * row returns false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final OrderAdapter.OrderListItem selectedItem = orderListItems.get(position);

        switch (selectedItem.itemType) {
            case OrdersScreenView.ORDER_TEST_CELL: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
                builder.setMessage(R.string.order_remove_test);
                builder.setNeutralButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The test comes from the row captured when the press happened,
                                // not from the list at confirm time.
                                final Test selectedTest = (Test) selectedItem.data;

                                // The server answers with the updated basket itself, so no
                                // separate basket fetch follows.
                                HttpOperations.removeTestFromBasket(new HttpOperations.HttpResponseInterface() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        refreshBasket((Basket) result);
                                        refreshOrderListItems();
                                        view().adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail() {
                                    }
                                }, selectedTest);
                            }
                        });
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.show();
                return true;
            }
            case OrdersScreenView.ORDER_MEDICAL_CENTER_CHOSEN_CELL: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
                builder.setMessage(R.string.order_remove_medical_center);
                builder.setNeutralButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored region id, or -1 when none is saved, is written back
                                // to the session; the basket is then refetched and the order's
                                // medical-center data cleared.
                                final int regionId = mResources.prefs()
                                        .getInt("regionid", -1);

                                HttpOperations.saveRegionIdToSession(new HttpOperations.HttpResponseInterface() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        HttpOperations.getBasket(new HttpOperations.HttpResponseInterface() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                refreshBasket((Basket) result);
                                                order.clearMedicalCenterData();
                                                view().adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFail() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                    }
                                }, regionId);
                            }
                        });
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.show();
                return true;
            }

            case OrdersScreenView.ORDER_REMOVE_PROMOCODE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
                builder.setMessage(R.string.order_remove_promo_code);
                builder.setNeutralButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing the promo code also clears the order's medical-center
                                // data once the refetched basket arrives.
                                HttpOperations.removePromoCode(new HttpOperations.HttpResponseInterface() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        HttpOperations.getBasket(new HttpOperations.HttpResponseInterface() {

                                            @Override
                                            public void onSuccess(Object result) {
                                                refreshBasket((Basket) result);
                                                view().adapter.notifyDataSetChanged();
                                                order.clearMedicalCenterData();
                                            }

                                            @Override
                                            public void onFail() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail() {
                                    }
                                });
                            }
                        });
                builder.setNegativeButton(R.string.cancel_button, null);
                builder.show();
                return true;
            }
        }

        return false;
    }

    /**
     * Authorized users are logged in again with the stored credentials inside a background
     * operation. A null response or status "no_data" shows a login error; "ok" saves the returned
     * name and email, attaches the patient and additional patients to the order and opens patient
     * choice; any other status does nothing. Unauthorized users go straight to registration with
     * the order.
     */
    @Override
    public void onOrder() {
        if (SettingsService.instance().isAuthorized()) {
            final String login = SettingsService.instance().getLogin();
            final String password = SettingsService.instance().getPassword();

            new SyncBackgroundOperation() {
                @Override
                public void doPerform() {
                    HttpOperations.login(login, password, new HttpOperations.HttpResponseInterface() {
                        @Override
                        public void onSuccess(Object resultObject) {
                            LoginResponse resp = (LoginResponse) resultObject;
                            if (resp == null) {
                                Toast.makeText(mResources.context(),
                                        R.string.auth_login_error, Toast.LENGTH_LONG).show();

                            } else {
                                if (resp.status.equalsIgnoreCase("ok")) {
                                    SettingsService.instance().saveAuthInfo(
                                            login,
                                            password,
                                            resp.patient.getFio(),
                                            resp.patient.email);
                                    order.patient = resp.patient;
                                    order.familyPatients = resp.additionalPatients;
                                    NavigationManager.instance().forward(new ChoosePatientScreen(order));
                                } else if (resp.status.equalsIgnoreCase("no_data")) {
                                    Toast.makeText(mResources.context(),
                                            R.string.auth_login_error, Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onFail() {
                        }
                    });

                }
            }.perform();

        } else {
            mNavigationManager.forward(new RegisterAccountScreen(order));
        }
    }

    /**
     * Returns an empty string when there is no basket or no discount, so the adapter never gets
     * null from here.
     */
    @Override
    public String discount() {
        return this.basket != null && this.basket.discount != null ? this.basket.discount : "";
    }

}
