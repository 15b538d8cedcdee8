/*
 * Builds the feedback form screen: it inflates the layout, adds the top logo bar and bottom
 * navigation bar, and prefills the email field from the controller. When the send button is
 * tapped, the trimmed message and email are validated and then posted through HttpOperations
 * inside a SyncBackgroundOperation. If the server answers "ok" in any letter case, navigation goes
 * back one screen and a success alert is shown. The controller supplies only the starting email,
 * and view() returns the inflated root.
 */
package ru.belsania.plus.view.screens.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.belsania.plus.R;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.ValidationService;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.AlertDialogCreator;

public class FeedbackScreenView implements AppView {

    /**
     * Supplies the email the form starts with. It is read once, in the constructor.
     */
    public static interface Controller {
        public String defaultEmail();
    }

    private Resources mResources = Resources.instance();

    private Controller mController;

    private View mView;
    private EditText editTextMessage;
    private EditText editTextEmail;
    private Button buttonSend;

    public FeedbackScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_feedback);
        new LogoBar(mView, R.id.top_bar_frame)
                .withLogo(R.string.feedback_title);
        new NavigationBar(mView, R.id.bottom_bar_frame);

        editTextMessage = (EditText) mView.findViewById(R.id.feedback_edittext_message);
        editTextEmail = (EditText) mView.findViewById(R.id.feedback_edittext_email);
        buttonSend = (Button) mView.findViewById(R.id.feedback_button_send);

        // This is only a starting value. The user may edit it, and whatever the field holds at
        // send time is what gets sent.
        editTextEmail.setText(mController.defaultEmail());

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

    }

    private void sendFeedback() {
        final String email = editTextEmail.getText().toString().trim();
        final String message = editTextMessage.getText().toString().trim();

        if(ValidationService.getInstance().validateFeedback(message, email)) {

            new SyncBackgroundOperation() {
                @Override
                public void doPerform() {

                   HttpOperations.sendFeedback(email, message, new HttpOperations.HttpResponseInterface() {
                       @Override
                       public void onSuccess(Object result) {
                           String response = (String) result;
                           // equalsIgnoreCase also accepts "OK" or "Ok". Any other answer keeps
                           // the user on the form with the typed text still in place.
                           if(response.equalsIgnoreCase("ok")) {
                               // back() runs first, and the success alert is shown after it.
                               NavigationManager.instance().back();
                               AlertDialogCreator.showAlertWithMessage(mResources.string(R.string.feedback_success_message));
                           }
                       }

                       @Override
                       public void onFail() { }
                   });

                }
            }.perform();


        }
    }

    @Override
    public View view() {
        return mView;
    }

}
