/*
 * Builds the registration form for a new patient inside a scroll container. Each text field writes
 * its changes straight into the Patient held by the Controller. redrawView rebuilds every row from
 * that Patient whenever the date of birth or gender changes, together with a new footer holding
 * the agreement checkbox and the next button. The top bar's right button opens a login dialog for
 * existing users instead. Both a successful login and a successful registration save the
 * credentials and move on to ChoosePatientScreen with the same order.
 */
package ru.belsania.plus.view.screens.orders;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Agreement;
import ru.belsania.plus.domain.AuthResponse;
import ru.belsania.plus.domain.LoginResponse;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.Patient;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.SettingsService;
import ru.belsania.plus.services.ValidationService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.AlertDialogCreator;
import ru.belsania.plus.view.common.TableViewFactory;

public class RegisterAccountScreenView implements AppView,
		DatePickerDialog.OnDateSetListener {
	/**
	 * Gives the view the order being built, its patient, and the family list. The view edits these
	 * objects in place.
	 */
	public interface Controller {
		public Patient patient();

		public Order order();

		public List<Patient> familyPatients();
	}

	/**
	 * Opens a DatePickerDialog set to today's date and sends the chosen date to the listener given
	 * to the constructor, which here is the enclosing view.
	 */
	public class DatePickerFragment extends DialogFragment {

		private DatePickerDialog.OnDateSetListener listener;

		public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
			this.listener = listener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(),
					listener, year, month, day);
		}

	}

	/**
	 * Holds the gender dialog so its item listener, which is created before the dialog exists, can
	 * dismiss it after a choice.
	 */
	private AlertDialog currentlyShownAlert;
	private Resources mResources = Resources.instance();
	private Controller mController;
	private View mView;
	private ScrollView scrollView;
	private LinearLayout scrollContainer;
	/**
	 * Replaced on every redraw by the checkbox in the newest footer. Until the first footer is
	 * built it is null.
	 */
	private CheckBox agreeCheckBox;

	public RegisterAccountScreenView(Controller controller) {
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_account);
		scrollView = (ScrollView) mView.findViewById(R.id.scroll);
		scrollContainer = (LinearLayout) mView
				.findViewById(R.id.scroll_container);
		new LogoBar(mView, R.id.top_bar_frame).withLogo(
				R.string.registration_title).withRightButton(
				mResources.string(R.string.registration_enter),
				new Runnable() {

					@Override
					public void run() {
						// The login dialog uses its own layout with email and password fields.
						// Both values are trimmed before they are checked and sent.
						final View loginView = mResources
								.inflateLayout(R.layout.alert_login);
						final EditText loginEditText = (EditText) loginView
								.findViewById(R.id.login_email);
						final EditText passwordEditText = (EditText) loginView
								.findViewById(R.id.login_password);

						new AlertDialog.Builder(
								mResources.activity())
								.setMessage(R.string.alert_login_title)
								.setView(loginView)
								.setPositiveButton(
										R.string.alert_login_enter,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												final String login = loginEditText
														.getText()
														.toString()
														.trim();
												final String password = passwordEditText
														.getText()
														.toString()
														.trim();
												// Login is checked before password, so only one
												// toast shows at a time. An empty field sends no
												// request.
												if (ValidationService
														.getInstance().isEmpty(
																login)) {
													Toast.makeText(
															mResources
																	.context(),
															R.string.validation_enter_login,
															Toast.LENGTH_LONG)
															.show();
												} else if (ValidationService
														.getInstance().isEmpty(
																password)) {
													Toast.makeText(
															mResources
																	.context(),
															R.string.validation_enter_password,
															Toast.LENGTH_LONG)
															.show();
												} else {
													SyncBackgroundOperation backgroundOperation = new SyncBackgroundOperation() {

														@Override
														public void doPerform() {
															HttpOperations
																	.login(login,
																			password,
																			new HttpOperations.HttpResponseInterface() {

																				@Override
																				public void onSuccess(
																						Object object) {
																					LoginResponse response = (LoginResponse) object;
																					// A null response and status "no_data" both show the
																					// login error. Any other status except "ok" leaves
																					// the dialog closed with no message.
																					if (response == null) {
																						Toast.makeText(
																								mResources
																										.context(),
																								R.string.auth_login_error,
																								Toast.LENGTH_LONG)
																								.show();
																					} else if (response.status
																							.equalsIgnoreCase("ok")) {
																						 // On success the entered credentials are saved, and
																						 // the server's patient and additional patients
																						 // replace the empty ones set up for registration, so
																						 // the next screen works with the account that logged
																						 // in.
																						 SettingsService
																						 .instance()
																						 .saveAuthInfo(
																						 login,
																						 password,
																						 response.patient.getFio(),
																						 response.patient.email);
																						 mController.order().patient =
																						 response.patient;
																						 mController.order().familyPatients =
																						 response.additionalPatients;
																						 NavigationManager
																						 .instance()
																						 .forward(new
																						 ChoosePatientScreen(mController.order()));
																					} else if (response.status
																							.equalsIgnoreCase("no_data")) {
																						Toast.makeText(
																								mResources
																										.context(),
																								R.string.auth_login_error,
																								Toast.LENGTH_LONG)
																								.show();
																					}
																				}

																				@Override
																				public void onFail() {

																				}

																			});

														}

													};
													backgroundOperation
															.perform();
												}
											}
										})
								.setNegativeButton(
										R.string.alert_login_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Do nothing.
											}
										}).show();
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
	 * Builds a new footer each time it is called, because redrawView clears all rows, the footer
	 * included. The newest checkbox then replaces the field used by the next button's check.
	 */
	public View getFooterView() {
		View footer = mResources
				.inflateLayout(R.layout.view_registration_footer);
		// The new footer keeps the agreement ticked in the one it replaces.
		boolean agreed = agreeCheckBox != null && agreeCheckBox.isChecked();
		agreeCheckBox = (CheckBox) footer
				.findViewById(R.id.registration_agreement_checkbox);
		agreeCheckBox.setChecked(agreed);

		TextView agreeTextView = (TextView) footer
				.findViewById(R.id.registration_agreement_text);
		// The layout's agreement text is parsed as HTML, so any markup in it is shown as styling
		// instead of raw tags.
		agreeTextView.setText(Html.fromHtml(agreeTextView.getText().toString()));
		agreeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the agreement text loads it from the server in the background and opens
				// it on AgreementScreen.
				SyncBackgroundOperation backgroundOperation = new SyncBackgroundOperation() {

					@Override
					public void doPerform() {
						HttpOperations.getAgreement(new HttpOperations.HttpResponseInterface() {

							@Override
							public void onSuccess(Object object) {
								NavigationManager.instance().forward(
										new AgreementScreen((Agreement) object));
							}

							@Override
							public void onFail() {

							}
						});
					}
				};
				backgroundOperation.perform();
			}
		});

		footer.findViewById(R.id.registration_next_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is sent only if the patient's fields and the ticked
						// agreement pass validation. A failed check sends nothing.
						if (ValidationService.getInstance().validateRegistration(
								mController.patient(),
								agreeCheckBox.isChecked())) {
							SyncBackgroundOperation backgroundOperation = new SyncBackgroundOperation() {

								@Override
								public void doPerform() {
									HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {

										@Override
										public void onSuccess(Object object) {
											AuthResponse response = (AuthResponse) object;
											// Status "error" shows the server's message and stays
											// on the form. Any other status counts as success.
											if (response.status.equals("error")) {
												AlertDialogCreator.showAlertWithMessage(response.error);
											} else {
												// The new user id is stored on the order's patient.
												// The email and password typed into the form are
												// saved as the login credentials, with the email
												// used as the login.
												mController.order().patient.id = response.userId;
												SettingsService.instance()
														.saveAuthInfo(
																mController
																		.patient().email,
																mController
																		.patient().password,
																mController.patient()
																		.getFio(),
																mController.patient().email);
												NavigationManager.instance().forward(
														new ChoosePatientScreen(
																mController.order()));
											}
										}

										@Override
										public void onFail() {

										}
									};

									// The whole order, with the patient being edited, is what gets
									// sent for registration.
									HttpOperations.registerUser(mController.order(),
											responseHandler);
								}
							};
							backgroundOperation.perform();
						}
					}
				});
		return footer;
	}

	/**
	 * Clears the container first, so each call rebuilds the form from the current patient values
	 * instead of adding a second copy of every row. Text entered so far survives because each
	 * field writes into the patient as it changes.
	 */
	public void redrawView() {
		scrollContainer.removeAllViews();
		scrollContainer.addView(TableViewFactory
				.getTitleView(R.string.registration_patient_title));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_surname,
								mController.patient().surname,
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().surname = text;
									}
								},
                                TableViewFactory.EditTextType.SIMPLE_FIRST_UPPERCASE));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_name,
								mController.patient().name,
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().name = text;
									}
								},
                                TableViewFactory.EditTextType.SIMPLE_FIRST_UPPERCASE));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_patronymic,
								mController.patient().patronymic,
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().patronymic = text;
									}
								},
                                TableViewFactory.EditTextType.SIMPLE_FIRST_UPPERCASE));

		scrollContainer.addView(TableViewFactory.getDivider());

		// The date of birth is shown as month, day and year: 15 March 1990 becomes "03 15 1990",
		// and an unset date shows an empty value.
		SimpleDateFormat format = new SimpleDateFormat("MM dd yyyy");
		String stringDate = mController.patient().dob == null ? "" : format
				.format(mController.patient().dob);
		scrollContainer.addView(TableViewFactory.getClickableView(
				R.string.registration_date_of_birth, stringDate,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFragment newFragment = new DatePickerFragment(RegisterAccountScreenView.this);
						newFragment.show(mResources.activity()
								.getSupportFragmentManager(), "datePicker");
					}
				}));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer.addView(TableViewFactory.getClickableView(
				R.string.registration_gender, mController.patient().gender,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String[] genderValues = { "Мужской", "Женский" };

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mResources.activity());
						builder.setTitle(R.string.registration_gender);
						// Passing -1 leaves no item checked when the list opens. A tap stores the
						// chosen label on the patient, redraws so the row shows it, and closes the
						// dialog.
						builder.setSingleChoiceItems(genderValues, -1,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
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
		scrollContainer
				.addView(TableViewFactory
						.getTitleView(R.string.registration_enter_data_title));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_email,
								mController.patient().email,
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().email = text;
									}
								},
								TableViewFactory.EditTextType.EMAIL));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_mobile,
								mController.patient().getMobile(),
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().setMobile(text);
									}
								},
                                TableViewFactory.EditTextType.MOBILE_WITH_VALIDATION));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_password,
								mController.patient().password,
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().password = text;
									}
								},
                                TableViewFactory.EditTextType.PASSWORD));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer
				.addView(TableViewFactory
						.getEditableRightView(
								R.string.registration_repeat_password,
								mController.patient().passwordOnceMore,
								new TableViewFactory.TextChangeListener() {
									@Override
									public void onTextChanged(EditText editText, String text) {
										mController.patient().passwordOnceMore = text;
									}
								},
                                TableViewFactory.EditTextType.PASSWORD));

		scrollContainer.addView(TableViewFactory.getDivider());
		scrollContainer.addView(getFooterView());
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The Date constructor counts years from 1900 and months from zero, the same as
		// DatePicker's month. Choosing 15 March 1990 gives year 1990, monthOfYear 2, and so
		// Date(90, 2, 15).
		mController.patient().dob = new Date(year - 1900, monthOfYear,
				dayOfMonth);
		// Redrawing puts the new date into the date-of-birth row, which is not an editable text
		// field.
		redrawView();
	}

}
