/*
 * Builds and manages the Account tab as a scroll container whose contents refreshViewContainer
 * rebuilds from scratch. The rebuild uses three inputs: the login state in SettingsService, the
 * last OrdersListResponse, and the orders list. Signed-out users see a centered prompt with a
 * login button; signed-in users see their name with a logout action, an optional balance section
 * and their orders. A successful login saves the credentials, rebuilds, then fetches the orders,
 * and that response triggers another rebuild. Tapping an order fetches its details and opens
 * OrderScreen.
 */
package ru.belsania.plus.view.screens.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.LoginResponse;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.response.OrdersListResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.SettingsService;
import ru.belsania.plus.services.ValidationService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.TableViewFactory;

public class AccountScreenView implements AppView {

    public interface Controller {

    }

    private View mView;
    private Controller mController;
    private Resources mResources = Resources.instance();

    private LinearLayout scrollContainer;

    /**
     * The orders on display; each successful orders response replaces the whole list.
     */
    private List<Order> orders;
    /**
     * The last orders response, read for the account balance; null until the first orders response
     * arrives.
     */
    private OrdersListResponse response;

    public AccountScreenView(Controller controller) {
        mController = controller;
        mView = mResources.inflateLayout(R.layout.view_screen_account);
        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.navbar_title_account);
        scrollContainer = (LinearLayout) mView.findViewById(R.id.scroll_container);
        // Must exist before the first refreshViewContainer, which reads orders.size().
        orders = new ArrayList<Order>();
        // The first build uses the stored login state with no orders yet, so a signed-in user sees
        // the no-orders row until the orders response rebuilds the container.
        refreshViewContainer();
        new NavigationBar(mView, R.id.bottom_bar_frame);
        // With stored credentials the screen logs in again on every construction, and a successful
        // login then triggers the orders request.
        if (SettingsService.instance().isAuthorized()) {
            requestLogin(SettingsService.instance().getLogin(), SettingsService.instance().getPassword());
        }
    }

    /**
     * Clears and rebuilds every row, so it can run after any state change without duplicating
     * views. For a signed-in user each section is a title, a divider, its rows and dividers:
     * profile first, then the balance if present, then the orders.
     */
    private void refreshViewContainer() {
        scrollContainer.removeAllViews();
        if (SettingsService.instance().isAuthorized()) {
            scrollContainer.setGravity(Gravity.LEFT);
            scrollContainer.addView(TableViewFactory.getTitleView(R.string.profile_title));
            scrollContainer.addView(TableViewFactory.getDivider());
            scrollContainer.addView(TableViewFactory.getClickableView(
                    SettingsService.instance().getName(),
                    mResources.string(R.string.profile_logout),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Logout needs confirmation; the cancel button does nothing beyond
                            // closing the dialog.
                            new AlertDialog.Builder(mResources.activity())
                                    .setTitle(R.string.profile_logout_confirmation)
                                    .setPositiveButton(R.string.ok_button,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    logout();
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel_button,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                        }
                    }
            ));
            scrollContainer.addView(TableViewFactory.getDivider());
            // The balance section appears only when an orders response exists and its account
            // value is positive. An account of 0, or no response yet, hides the whole section.
            if (response != null && response.account > 0) {
                scrollContainer.addView(TableViewFactory.getTitleView(R.string.profile_money));
                scrollContainer.addView(TableViewFactory.getDivider());
                scrollContainer.addView(TableViewFactory.getClickableView(
                        mResources.string(R.string.profile_money_template, response.account),
                        "", null
                ));
                scrollContainer.addView(TableViewFactory.getDivider());
            }
            scrollContainer.addView(TableViewFactory.getTitleView(R.string.profile_orders));
            scrollContainer.addView(TableViewFactory.getDivider());
            // An empty list shows one row with the no-orders text and no click listener, instead
            // of an empty section.
            if (orders.size() == 0) {
                scrollContainer.addView(TableViewFactory.getClickableView(
                        mResources.string(R.string.profile_no_orders), "", null
                ));
            } else {
                // Each row's listener captures its own final order and requests details for that
                // order's id.
                for (final Order order : orders) {
                    View view = TableViewFactory.getClickableOrderView(
                            mResources.string(R.string.profile_order_number_template, order.id),
                            order.orderStatus.getServerStatus(),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    requestOrderDetails(order);
                                }
                            });
                    // Finds the right-hand text view inside the row built by getClickableOrderView
                    // and colors the status with the color resource that the order's status
                    // supplies.
                    TextView statusTextView = (TextView) view.findViewById(R.id.cell_info_right_textview);
                    statusTextView.setTextColor(mResources.color(order.orderStatus.getStatusColorId()));
                    scrollContainer.addView(view);
                    scrollContainer.addView(TableViewFactory.getDivider());
                }
            }
        } else {
            scrollContainer.setGravity(Gravity.CENTER);
            scrollContainer.addView(TableViewFactory.getTitleView(R.string.profile_not_entered));
            scrollContainer.addView(TableViewFactory.getButtonView(R.string.profile_enter, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showLoginAlert();
                }
            }));
        }
    }

    /**
     * Fetches the orders list, keeps the response for the balance section, and refills orders. The
     * list is cleared before refilling, so a null response or a null orders field ends in the
     * no-orders row. On failure the current list and view stay as they are.
     */
    public void requestOrders() {
        new SyncBackgroundOperation() {

            @Override
            public void doPerform() {
                HttpOperations.fetchOrdersList(new HttpOperations.HttpResponseInterface() {

                    @Override
                    public void onSuccess(Object response) {
                        AccountScreenView.this.response = (OrdersListResponse) response;
                        orders.clear();
                        if (AccountScreenView.this.response != null && AccountScreenView.this.response.orders != null) {
                            orders.addAll(AccountScreenView.this.response.orders);
                        }
                        refreshViewContainer();
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }.perform();
    }

    /**
     * Requests the full details of the tapped order by its id and opens OrderScreen with the Order
     * from the response. The local variable shadows the parameter. A failure leaves the user on
     * this screen.
     */
    public void requestOrderDetails(final Order order) {
        new SyncBackgroundOperation() {

            @Override
            public void doPerform() {
                HttpOperations.fetchOrderDetails(order.id, new HttpOperations.HttpResponseInterface() {

                    @Override
                    public void onSuccess(Object response) {
                        Order order = (Order) response;
                        NavigationManager.instance().forward(new OrderScreen(order));
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }.perform();
    }

    @Override
    public View view() {
        return mView;
    }

    /**
     * Sends the credentials and branches on the response status, compared case-insensitively. On
     * "ok" it saves the credentials with the patient's name and email, rebuilds the container, and
     * only then requests the orders. A null response or "no_data" shows the login error toast; any
     * other status, and any failure, changes nothing.
     */
    private void requestLogin(final String login, final String password) {
        new SyncBackgroundOperation() {

            @Override
            public void doPerform() {
                HttpOperations.login(login, password, new HttpOperations.HttpResponseInterface() {

                    @Override
                    public void onSuccess(Object response) {
                        LoginResponse resp = (LoginResponse) response;
                        if (resp == null) {
                            Toast.makeText(mResources.context(), R.string.auth_login_error, Toast.LENGTH_LONG).show();
                        } else if (resp.status.equalsIgnoreCase("ok")) {
                            SettingsService.instance().saveAuthInfo(login, password, resp.patient.getFio(), resp.patient.email);
                            refreshViewContainer();
                            requestOrders();
                        } else if (resp.status.equalsIgnoreCase("no_data")) {
                            Toast.makeText(mResources.context(), R.string.auth_login_error, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }.perform();
    }

    /**
     * Shows a dialog with login and password fields. Both values are trimmed, and the login is
     * checked before the password, so at most one validation toast appears. Validation runs only
     * when the enter button is pressed, and the dialog closes either way, so after a toast the
     * user has to open it again.
     */
    private void showLoginAlert() {
        final View loginView = mResources.inflateLayout(
                R.layout.alert_login);
        final EditText loginEditText = (EditText) loginView.findViewById(R.id.login_email);
        final EditText passwordEditText = (EditText) loginView.findViewById(R.id.login_password);
        new AlertDialog.Builder(mResources.activity())
                .setMessage(R.string.alert_login_title)
                .setView(loginView)
                .setPositiveButton(R.string.alert_login_enter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String login = loginEditText.getText().toString().trim();
                        String password = passwordEditText.getText().toString().trim();
                        if (ValidationService.getInstance().isEmpty(login)) {
                            Toast.makeText(mResources.context(), R.string.validation_enter_login, Toast.LENGTH_LONG).show();
                        } else if (ValidationService.getInstance().isEmpty(password)) {
                            Toast.makeText(mResources.context(), R.string.validation_enter_password, Toast.LENGTH_LONG).show();
                        } else {
                            requestLogin(login, password);
                        }
                    }
                })
                .setNegativeButton(R.string.alert_login_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    /**
     * Logs out on the server, then clears the local session and rebuilds the signed-out view, but
     * only when the response equals "ok" exactly. Unlike the login status, this check is
     * case-sensitive. Any other response, or a failure, leaves the user signed in.
     */
    private void logout() {
        new SyncBackgroundOperation() {

            @Override
            public void doPerform() {
                HttpOperations.logout(new HttpOperations.HttpResponseInterface() {

                    @Override
                    public void onSuccess(Object response) {
                        String resp = (String) response;
                        if (resp != null && resp.equals("ok")) {
                            SettingsService.instance().onLogout();
                            refreshViewContainer();
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }.perform();
    }

}
