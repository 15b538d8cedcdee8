/*
 * Shows a form for a new family member and writes each edit straight into the controller's
 * Patient. redrawView rebuilds every row from the patient's current fields, so the date and gender
 * pickers set a field and then redraw. The Done button validates the patient and sends it with
 * HttpOperations.addUser inside a SyncBackgroundOperation. On an "ok" reply it stores the returned
 * id, appends the patient to the order's family list and navigates back; otherwise a toast or a
 * server-error dialog is shown and the form stays open.
 */
package ru.belsania.plus.view.screens.orders;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.AuthResponse;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.ValidationService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.TableViewFactory;

public class AddPatientScreenView implements AppView, DatePickerDialog.OnDateSetListener {

    private Resources mResources = Resources.instance();

    private Controller mController;

    private View mView;

    private ScrollView scrollView;
    private LinearLayout scrollContainer;

    /**
     * Kept so the gender list's click handler can dismiss the dialog it belongs to. It is assigned
     * after create() and before any choice can be clicked.
     */
    private AlertDialog currentlyShownAlert;

    public AddPatientScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_account);

        scrollView = (ScrollView) mView.findViewById(R.id.scroll);
        scrollContainer = (LinearLayout) mView.findViewById(R.id.scroll_container);

        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.registration_title)
                .withRightButton(mResources.string(R.string.add_member_done), new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is sent unless ValidationService accepts the patient; a rejected
                        // form just stays open.
                        if (ValidationService.getInstance().validateAdditionalPatient(mController.patient())) {

                            new SyncBackgroundOperation() {
                                @Override
                                public void doPerform() {
                                    HttpOperations.addUser(mController.patient(), new HttpOperations.HttpResponseInterface() {
                                        @Override
                                        public void onSuccess(Object response) {
                                            AuthResponse resp = (AuthResponse) response;
                                            // The patient is added only on status "ok". The id is
                                            // set first, so the family list receives the patient
                                            // with its server id.
                                            if (resp.status.equals("ok")) {
                                                mController.patient().id = resp.userId;
                                                mController.order().familyPatients.add(mController.patient());
                                                // Leaves the form once the patient is stored in the
                                                // order.
                                                NavigationManager.instance().back();
                                            } else {
                                                // The server's error text is shown when present;
                                                // otherwise the generic server-error string is
                                                // shown.
                                                if (resp.error != null) {
                                                    Toast.makeText(mResources.context(), resp.error, Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(mResources.context(), R.string.error_server,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                        // A failed request shows the connection error and leaves
                                        // the form as it is.
                                        @Override
                                        public void onFail() {
                                            AlertDialogCreator.showServerError();
                                        }
                                    });
                                }
                            }.perform();
                        }
                    }
                });

        new NavigationBar(mView, R.id.bottom_bar_frame);

        redrawView();
    }

    @Override
    public View view() {
        return mView;
    }

    /**
     * Clears the container first so repeated calls replace the rows rather than duplicate them.
     * Every row is built from the patient's fields, so values already typed survive a redraw.
     */
    public void redrawView() {

        scrollContainer.removeAllViews();

        scrollContainer.addView(TableViewFactory.getTitleView(R.string.registration_patient_title));
        scrollContainer.addView(TableViewFactory.getDivider());
        scrollContainer.addView(TableViewFactory.getEditableRightView(
                R.string.registration_surname,
                mController.patient().surname,
                new TableViewFactory.TextChangeListener() {
                    @Override
                    public void onTextChanged(EditText editText, String newText) {
                        // Each keystroke is written to the patient at once, so there is no
                        // separate save step before validation.
                        mController.patient().surname = newText;
                    }
                },
                TableViewFactory.EditTextType.SIMPLE_FIRST_UPPERCASE));

        scrollContainer.addView(TableViewFactory.getDivider());

        scrollContainer.addView(TableViewFactory.getEditableRightView(
                R.string.registration_name,
                mController.patient().name,
                new TableViewFactory.TextChangeListener() {
                    @Override
                    public void onTextChanged(EditText editText, String newText) {
                        mController.patient().name = newText;
                    }
                },
                TableViewFactory.EditTextType.SIMPLE_FIRST_UPPERCASE));


        scrollContainer.addView(TableViewFactory.getDivider());

        scrollContainer.addView(TableViewFactory.getEditableRightView(
                R.string.registration_patronymic,
                mController.patient().patronymic,
                new TableViewFactory.TextChangeListener() {
                    @Override
                    public void onTextChanged(EditText editText, String newText) {
                        mController.patient().patronymic = newText;
                    }
                },
                TableViewFactory.EditTextType.SIMPLE_FIRST_UPPERCASE));


        scrollContainer.addView(TableViewFactory.getDivider());
        // The birth date is shown as month, day and year separated by spaces; for example, 12 May
        // 1985 becomes "05 12 1985". An unset date shows an empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("MM dd yyyy");
        String stringDate = mController.patient().dob == null ? "" : sdf.format(mController.patient().dob);

        scrollContainer.addView(TableViewFactory.getClickableView(
                R.string.registration_date_of_birth,
                stringDate,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker reports back through onDateSet on this view.
                        DialogFragment newFragment = new DatePickerFragment(AddPatientScreenView.this);
                        newFragment.show(mResources.activity().getSupportFragmentManager(), "datePicker");
                    }
                }));


        scrollContainer.addView(TableViewFactory.getDivider());

        scrollContainer.addView(TableViewFactory.getClickableView(
                R.string.registration_gender,
                mController.patient().gender,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen label itself becomes the gender value. The -1 below means no
                        // item is preselected, even when a gender is already set.
                        final String[] genderValues = new String[]{"Мужской", "Женский"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
                        builder.setTitle(R.string.registration_gender);
                        builder.setSingleChoiceItems(genderValues, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // Stores the choice, redraws so the gender row shows it, then
                                // closes the dialog.
                                mController.patient().gender = genderValues[item];
                                redrawView();

                                currentlyShownAlert.dismiss();
                            }
                        });

                        currentlyShownAlert = builder.create();
                        currentlyShownAlert.show();
                    }
                }));


        scrollContainer.addView(TableViewFactory.getDivider());


        // Mobile goes through getMobile and setMobile rather than a field, and uses the
        // MOBILE_WITH_VALIDATION input type.
        scrollContainer.addView(TableViewFactory.getEditableRightView(
                R.string.registration_mobile,
                mController.patient().getMobile(),
                new TableViewFactory.TextChangeListener() {
                    @Override
                    public void onTextChanged(EditText editText, String newText) {
                        mController.patient().setMobile(newText);
                    }
                },
                TableViewFactory.EditTextType.MOBILE_WITH_VALIDATION));

        scrollContainer.addView(TableViewFactory.getDivider());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // DatePicker months are 0-based and this Date constructor counts years from 1900, so 1985,
        // 4, 12 gives Date(85, 4, 12), which is 12 May 1985 at midnight in the default time zone.
        mController.patient().dob = new Date(year-1900, monthOfYear, dayOfMonth);
        redrawView();
    }

    /**
     * Dialog fragment that opens a DatePickerDialog on today's date and forwards the chosen date
     * to the listener it was given.
     */
    public class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener listener;

        public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
            super();

            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

             // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }

    /**
     * Data the form needs: the order being added to, its family list and the patient being filled
     * in.
     */
    public interface Controller {

        Order order();
        List<Patient> familyPatients();
        Patient patient();

    }

}
