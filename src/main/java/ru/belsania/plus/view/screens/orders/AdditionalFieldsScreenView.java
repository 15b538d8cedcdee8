/*
 * Builds the additional-fields form from the flags in the controller's server response, where each
 * set flag (term, phase, height, weight, diures) adds one row. Every edit writes straight into the
 * controller's RegistrationAdditionalFields object, and changes to the term or phase choices or a
 * failed number parse call refreshViewContainer, which rebuilds all rows from that object. The two
 * radio-button fields survive rebuilds so a row's checked state carries over. The top-bar button
 * validates the required values, saves them over HTTP, and on an "ok" reply chains into
 * requestDeliveryInfo, which forwards to DeliveryScreen.
 */
package ru.belsania.plus.view.screens.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.RegistrationAdditionalFields;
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

public class AdditionalFieldsScreenView implements AppView
{
	/**
	 * Supplies the mutable field values, the order whose patient is sent with them, and the
	 * response whose flags decide which rows exist and which values are required.
	 */
	public interface Controller
	{
		RegistrationAdditionalFields additionalFields();
		
		Order order();
		
		AdditionalFieldsResponse response();
	}
	
	private Controller	              mController;
	private View	                  mView;
	private LinearLayout	          scrollContainer;
	
	/**
	 * Kept between rebuilds: each rebuild reads the old button's checked state to seed the new
	 * row, then replaces the reference with the new row's button.
	 */
	private RadioButton	              pregnancyRadioButton;
	private RadioButton	              cycleRadioButton;
	
	private Resources	              mResources		= Resources.instance();
	
	public AdditionalFieldsScreenView(Controller controller)
	{
		mController = controller;
		mView = mResources.inflateLayout(R.layout.view_screen_additional_fields);
		this.scrollContainer = (LinearLayout) mView.findViewById(R.id.scroll_container);
		refreshViewContainer();
		
		new LogoBar(mView, R.id.top_bar_frame)
		.withLogo(R.string.additional_fields_title)
		.withRightButton(mResources.string(R.string.additional_fields_right_button_title), new Runnable() {
			@Override
			public void run() {
				// Only the first failing check sets an error, so a missing height is reported
				// before a missing weight or diures, and at most one toast appears.
				int errorStringId = -1;
				// Height, weight and diures use -1 for "not entered", the same value the rows
				// display as empty.
				if(mController.response().height && mController.additionalFields().height == -1) {
					errorStringId = R.string.error_additional_fields_height;
				} else if(mController.response().weight && mController.additionalFields().weight == -1) {
					errorStringId = R.string.error_additional_fields_weight;
				} else if(mController.response().diures && mController.additionalFields().diures == -1) {
					errorStringId = R.string.error_additional_fields_diures;
				} else if(mController.response().phase || mController.response().term){
					// Only one of the two radio buttons may exist when just one field is requested
					if(mController.additionalFields().pregnancyTerm == 0 && pregnancyRadioButton != null && pregnancyRadioButton.isChecked()) {
						errorStringId = R.string.error_additional_fields_pregnancy_term;
					} else if(mController.additionalFields().phase == 0 && cycleRadioButton != null && cycleRadioButton.isChecked()) {
						errorStringId = R.string.error_additional_fields_cycle;
					}
				}
				if(errorStringId!=-1) {
					Toast.makeText(mResources.context(), errorStringId, Toast.LENGTH_LONG).show();
				} else {
					// The save runs only once validation has passed.
					new SyncBackgroundOperation() {
						@Override
						public void doPerform() {
							HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
								@Override
								public void onSuccess(Object response) {
									// The save reply is expected to be a String; any value other
									// than "ok" gives a server-error toast and the screen stays
									// open.
									if(((String)response).equals("ok")) {
										requestDeliveryInfo();	
										
									} else {
										Toast.makeText(mResources.context(), R.string.error_server, Toast.LENGTH_LONG).show();
									}
								}
								
								@Override
								public void onFail() {}
							};
							HttpOperations.saveAdditionalFields(mController.additionalFields(), mController.order().patient, mController.response(), responseHandler);
						}
					}.perform();
				}
			}
		});
		
		new NavigationBar(mView, R.id.bottom_bar_frame);
	}
	
	@Override
	public View view() {
		return mView;
	}
	
	/**
	 * Clears and refills the container from the current field values, so it is safe to call again
	 * after any change; the radio rows come first, then the numeric rows.
	 */
	private void refreshViewContainer() {
		
		scrollContainer.removeAllViews();
		
		if(mController.response().term) {
			// An unset term (0) is passed as null text, otherwise the text comes from
			// pregnancyTerms at that index. On the first build the button field is null, so this
			// row starts checked.
			View pregnancyView = TableViewFactory.getRadiobuttonView(R.string.additional_fields_pregnancy_term, mController.additionalFields().pregnancyTerm == 0 ? null : RegistrationAdditionalFields.pregnancyTerms.get(mController.additionalFields().pregnancyTerm), new View.OnClickListener(){
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
					builder.setTitle(R.string.additional_fields_pregnancy_term);
					// The dialog preselects the stored index. A pick writes it to the shared
					// fields and rebuilds so the row shows the new text.
					builder.setSingleChoiceItems(RegistrationAdditionalFields.pregnancyTerms.toArray(new CharSequence[RegistrationAdditionalFields.pregnancyTerms.size()]), mController.additionalFields().pregnancyTerm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mController.additionalFields().pregnancyTerm = which;
							dialog.dismiss();
							refreshViewContainer();
						}
					});
					builder.show();
				}
			}, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecks the cycle row so the two rows act as one choice, tagging that
					// button before the change.
					if(cycleRadioButton != null) {
						cycleRadioButton.setTag("1");
						cycleRadioButton.setChecked(false);
					}
				}
			}, pregnancyRadioButton == null ? true : pregnancyRadioButton.isChecked());
			pregnancyRadioButton = (RadioButton) pregnancyView.findViewById(R.id.cell_info_rb_radiobutton);
			scrollContainer.addView(pregnancyView);
			scrollContainer.addView(TableViewFactory.getDivider());
		}
			
		if(mController.response().phase) {
			// At first the row is checked only when it is the sole radio row, as the term row is
			// when it comes alone.
			View cycleView = TableViewFactory.getRadiobuttonView(R.string.additional_fields_cycle, mController.additionalFields().phase == 0 ? null : RegistrationAdditionalFields.cyclePhases.get(mController.additionalFields().phase), new View.OnClickListener(){
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
					builder.setTitle(R.string.additional_fields_cycle);
					builder.setSingleChoiceItems(RegistrationAdditionalFields.cyclePhases.toArray(new CharSequence[RegistrationAdditionalFields.cyclePhases.size()]), mController.additionalFields().phase, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mController.additionalFields().phase = which;
							dialog.dismiss();
							refreshViewContainer();
						}
					});
					builder.show();
				}
			}, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(pregnancyRadioButton != null) {
						pregnancyRadioButton.setTag("1");
						pregnancyRadioButton.setChecked(false);
					}
				}
			}, cycleRadioButton == null ? !mController.response().term : cycleRadioButton.isChecked());
			cycleRadioButton = (RadioButton) cycleView.findViewById(R.id.cell_info_rb_radiobutton);
			scrollContainer.addView(cycleView);
		}
		
		// Closes the radio block with a divider and, when numeric rows follow, adds a 50-unit gap
		// and a fresh divider so the two groups are separated.
		if(mController.response().term || mController.response().phase) {
			scrollContainer.addView(TableViewFactory.getDivider());
			if(mController.response().height || mController.response().weight || mController.response().diures) {
				scrollContainer.addView(TableViewFactory.getEmptySpace(50));
				scrollContainer.addView(TableViewFactory.getDivider());
			}
		}
		
		if(mController.response().height) {
			// A stored -1 is shown as an empty field rather than the number.
			String heightText = mController.additionalFields().height == -1 ? null : String.valueOf(mController.additionalFields().height);
			scrollContainer.addView(TableViewFactory.getEditableRightView(R.string.additional_fields_height, R.string.additional_fields_setup, heightText, new TableViewFactory.TextChangeListener() {
				@Override
				public void onTextChanged(EditText editText, String text) {
					// Parses on every text change. Clearing the field gives an empty string, which
					// Integer.valueOf rejects, so a toast appears and the rebuild puts the last
					// stored value back.
					try {	
						mController.additionalFields().height = Integer.valueOf(text);
					} catch (NumberFormatException e) {
						Toast.makeText(mResources.context(), R.string.toast_number_format_validation_warning, Toast.LENGTH_SHORT).show();
						refreshViewContainer();
					}
				}
			}, TableViewFactory.EditTextType.MOBILE));
			scrollContainer.addView(TableViewFactory.getDivider());
		}
		
		if(mController.response().weight) {
			String weightText = mController.additionalFields().weight == -1 ? null : String.valueOf(mController.additionalFields().weight);
			scrollContainer.addView(TableViewFactory.getEditableRightView(R.string.additional_fields_weight, R.string.additional_fields_setup, weightText, new TableViewFactory.TextChangeListener() {
				@Override
				public void onTextChanged(EditText editText, String text) {
					try {	
						// Same parse-or-restore rule as height: any text that is not an integer
						// keeps the previous weight.
						mController.additionalFields().weight = Integer.valueOf(text);
					} catch (NumberFormatException e) {
						Toast.makeText(mResources.context(), R.string.toast_number_format_validation_warning, Toast.LENGTH_SHORT).show();
						refreshViewContainer();
					}
				}
			}, TableViewFactory.EditTextType.MOBILE));
			scrollContainer.addView(TableViewFactory.getDivider());
		}
		
		if(mController.response().diures) {
			String diuresText = mController.additionalFields().diures == -1 ? null : String.valueOf(mController.additionalFields().diures);
			scrollContainer.addView(TableViewFactory.getEditableRightView(R.string.additional_fields_diures, R.string.additional_fields_setup, diuresText, new TableViewFactory.TextChangeListener() {
				@Override
				public void onTextChanged(EditText editText, String text) {
					try {	
						// Same parse-or-restore rule as height, applied to diures.
						mController.additionalFields().diures = Integer.valueOf(text);
					} catch (NumberFormatException e) {
						Toast.makeText(mResources.context(), R.string.toast_number_format_validation_warning, Toast.LENGTH_SHORT).show();
						refreshViewContainer();
					}
				}
			}, TableViewFactory.EditTextType.MOBILE));
			scrollContainer.addView(TableViewFactory.getDivider());
		}
		
	}
	
	/**
	 * Runs after a successful save. It forwards only when the reply status is "ok", passing the
	 * order and the delivery reply to DeliveryScreen; any other status leaves the user on this
	 * screen.
	 */
	private void requestDeliveryInfo() {
		new SyncBackgroundOperation() {
			@Override
			public void doPerform() {
				HttpOperations.getDeliveryInfo(new HttpOperations.HttpResponseInterface() {
					
					@Override
					public void onSuccess(Object response) {
						DeliveryInfoResponse resp = (DeliveryInfoResponse)response;
						if (resp.status.equals("ok")) {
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
