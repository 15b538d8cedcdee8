/*
 * Builds the patient selection list for an order and, when the top bar's right button is pressed,
 * chains server requests to pick the next screen. The constructor inflates the layout, seeds
 * checkedPatient from the order's main patient and draws the list; each row click changes
 * checkedPatient and redraws the whole list. The button requests additional fields for the order
 * and the checked patient. A usable result opens AdditionalFieldsScreen; otherwise
 * requestDeliveryInfo fetches delivery settings and opens DeliveryScreen when the status is ok.
 * Both requests run inside a SyncBackgroundOperation.
 */
package ru.belsania.plus.view.screens.orders;

import android.view.View;
import android.widget.LinearLayout;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.domain.response.AdditionalFieldsResponse;
import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.TableViewFactory;

public class ChoosePatientScreenView implements AppView {

    /**
     * Supplies the order whose patient and familyPatients fill the list; the view keeps no order
     * of its own.
     */
    public static interface Controller {

        Order order();
    }

    private Resources mResources = Resources.instance();
    private Controller mController;
    private View mView;

    private LinearLayout scrollContainer;

    /**
     * The selected patient, which starts as the order's main patient and is sent with the
     * additional fields request. Selection lives here, not in the row views, because the rows are
     * rebuilt on every click.
     */
    private Patient checkedPatient;

    public ChoosePatientScreenView(Controller controller) {
        super();

        this.mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_choose_account);

        // Must be set before refreshViewContainer below, since each row's checked state is
        // computed by comparing against checkedPatient.
        checkedPatient = mController.order().patient;

        scrollContainer = (LinearLayout) mView.findViewById(R.id.scroll_container);

        refreshViewContainer();

        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.navbar_title_account)
                .withRightButton(mResources.string(R.string.add_member_close), new Runnable() {
                    @Override
                    public void run() {
                        new SyncBackgroundOperation() {
                            @Override
                            public void doPerform() {
                                // Reads checkedPatient when the button runs, so a selection made
                                // after construction is what the server receives.
                                HttpOperations.getAdditionalFields(mController.order(), checkedPatient, new HttpOperations.HttpResponseInterface() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        final AdditionalFieldsResponse resp = (AdditionalFieldsResponse) response;
                                        // Additional fields are shown only when the status is "ok"
                                        // and isAtLeastOneField holds. Any other response,
                                        // including a non-ok status, goes on to the delivery info
                                        // request.
                                        if (resp.status.equals("ok") && resp.isAtLeastOneField()) {
                                            // The same back() then forward() pair is used for
                                            // DeliveryScreen in requestDeliveryInfo.
                                            NavigationManager.instance().back();
                                            NavigationManager.instance().forward(new AdditionalFieldsScreen(mController.order(), resp));
                                        } else {
                                            requestDeliveryInfo();
                                        }
                                    }

                                    @Override
                                    public void onFail() {

                                    }
                                });
                            }
                        }.perform();


                    }
                });

        new NavigationBar(mView, R.id.bottom_bar_frame);
    }

    /**
     * Clears and rebuilds every row: a title, the order's main patient, each family patient, and
     * possibly an add row, with a divider after each. A row is marked checked when checkedPatient
     * equals its patient.
     */
    private void refreshViewContainer() {
        scrollContainer.removeAllViews();

        scrollContainer.addView(TableViewFactory.getTitleView(R.string.registration_patient_title));
        scrollContainer.addView(TableViewFactory.getDivider());
        scrollContainer.addView(TableViewFactory.getCheckedView(mController.order().patient.getFio(), checkedPatient.equals(mController.order().patient), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPatient = mController.order().patient;

                refreshViewContainer();
            }
        }));
        scrollContainer.addView(TableViewFactory.getDivider());
        for (final Patient currentPatient : mController.order().familyPatients) {
            scrollContainer.addView(TableViewFactory.getCheckedView(currentPatient.getFio(), checkedPatient.equals(currentPatient), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedPatient = currentPatient;

                    refreshViewContainer();
                }
            }));
            scrollContainer.addView(TableViewFactory.getDivider());
        }

        // The add row appears only while there are fewer than two family patients: with 0 or 1 it
        // is shown, with 2 or more it is not.
        if (mController.order().familyPatients.size() < 2) {
            scrollContainer.addView(TableViewFactory.getAddMoreView(mResources.string(R.string.add_member_add), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.instance().forward(new AddPatientScreen(mController.order()));
                }
            }));
            scrollContainer.addView(TableViewFactory.getDivider());
        }
    }

    @Override
    public View view() {
        return mView;
    }

    /**
     * Fetches delivery settings; the screen changes only when the status equals "ok" exactly, and
     * for any other status nothing more is done here.
     */
    private void requestDeliveryInfo() {
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                HttpOperations.getDeliveryInfo(new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        final DeliveryInfoResponse resp = (DeliveryInfoResponse) response;
                        if (resp.status.equals("ok")) {
                            NavigationManager.instance().back();

                            NavigationManager.instance().forward(new DeliveryScreen(mController.order(), resp));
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
