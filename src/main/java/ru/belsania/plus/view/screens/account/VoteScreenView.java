/*
 * Runs a server-driven vote for one order: the constructor sends a start request, and each
 * successful reply is stored in lastResponse and rendered as either a question or a list of
 * discounts inside the shared answers container. A question shows radio-button variants (with an
 * optional extra text field) or a free-text field, while a discount reply shows radio buttons for
 * the coupons. Radio selections reach onCheckedChanged, which reads the chosen variant or discount
 * back from the button's tag. The single answer button reads lastResponse to decide whether to
 * send a saved answer or a saved discount. Saving a discount ends the flow by opening the account
 * screen, after a thank-you dialog when the reply carries a complete coupon.
 */
package ru.belsania.plus.view.screens.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Order;
import ru.belsania.plus.domain.VoteAction;
import ru.belsania.plus.domain.response.VoteOrderResponse;
import ru.belsania.plus.exchange.domain.request.VoteOrderRequest;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.http.SyncBackgroundOperation;
import ru.belsania.plus.utils.navigation.AppView;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.bars.LogoBar;
import ru.belsania.plus.view.bars.NavigationBar;
import ru.belsania.plus.view.common.ToastCreator;

public class VoteScreenView implements AppView, CompoundButton.OnCheckedChangeListener {

    private Resources mResources = Resources.instance();

    private LogoBar mLogoBar;
    private TextView mTextViewTitle;
    private LinearLayout answersContainer;
    private Button mButtonAnswer;
    /**
     * Set by onCheckedChanged and cleared by displayQuestion, so a choice made for an earlier
     * question is never submitted for the next one.
     */
    private VoteOrderResponse.AnswerVariant selectedVariant;
    /**
     * Set by onCheckedChanged and cleared by displayCoupons, so the button shows the "choose a
     * coupon" toast until a discount from the current list is checked.
     */
    private VoteOrderResponse.Discount selectedDiscount;

    /**
     * Created only when a TEXT question is displayed; the button handler reads it only for that
     * answer type.
     */
    private EditText mEditTextAnswer;
    /**
     * Inflated for SELECT questions; its text is read only when the checked variant has its attach
     * flag set.
     */
    private EditText mEditTextAttach;

    /**
     * Wraps the attach field and starts hidden; onCheckedChanged shows or hides it as variants are
     * checked.
     */
    private View editTextView;

    /**
     * Holds the latest reply whose status was "ok"; it stays null until the first such reply
     * arrives, and while it is null the answer button does nothing.
     */
    private VoteOrderResponse lastResponse;

    private View mView;

    /**
     * The views and the click listener are set up before requestNextQuestion runs, because the
     * reply handler writes into those views.
     */
    public VoteScreenView(Controller controller) {
        mController = controller;

        mView = mResources.inflateLayout(R.layout.view_screen_vote);
        mLogoBar = new LogoBar(mView, R.id.top_bar_frame).withLogo(R.string.vote_title);
        new NavigationBar(mView, R.id.bottom_bar_frame);

        mTextViewTitle = (TextView) view().findViewById(R.id.vote_question_title);
        answersContainer = (LinearLayout) view().findViewById(R.id.vote_content);
        mButtonAnswer = (Button) view().findViewById(R.id.vote_button_answer);

        mButtonAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply type picks the action: for "select_discount" with discount 5 checked
                // the button calls saveDiscount(5), and with nothing checked it only shows a
                // toast. Types other than the two handled ones do nothing.
                if (lastResponse != null) {
                    if (lastResponse.type.equalsIgnoreCase("select_discount")) {
                        if (selectedDiscount == null) {
                            ToastCreator.showShortToastWithString(mResources.string(R.string.vote_choose_coupon_toast));
                        } else {
                            saveDiscount(selectedDiscount.id);
                        }
                    } else if (lastResponse.type.equalsIgnoreCase("question_answer")) {
                        switch (lastResponse.answer.type) {
                            case SELECT:
                                if (selectedVariant == null) {
                                    ToastCreator.showShortToastWithString(mResources.string(R.string.vote_choose_answer));
                                } else {
                                    String attachText = null;
                                    // For a variant without attach, attachText stays null, so
                                    // answerQuestion leaves the request's attach field unset.
                                    if (selectedVariant.attach) {
                                        attachText = mEditTextAttach.getText().toString();
                                    }
                                    answerQuestion(lastResponse.questionId, selectedVariant.text, attachText);
                                }
                                break;

                            case TEXT:
                                // The text is trimmed first, so an answer of only spaces counts as
                                // empty and produces the toast instead of a request.
                                String answer = mEditTextAnswer.getText().toString().trim();
                                if (answer.length() == 0) {
                                    ToastCreator.showShortToastWithString(mResources.string(R.string.vote_enter_answer));
                                } else {
                                    answerQuestion(lastResponse.questionId, answer, null);
                                }
                        }

                    }
                }
            }
        });

        requestNextQuestion();
    }

    @Override
    public View view() {
        return mView;
    }

    /**
     * Sends the START action for the controller's order; an "ok" reply is stored and rendered. A
     * non-ok reply with an error string shows that string and navigates back, while a non-ok reply
     * without one leaves the screen unchanged.
     */
    private void requestNextQuestion() {
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                VoteOrderRequest request = new VoteOrderRequest();
                request.action = VoteAction.START;
                request.orderId = mController.order().id;
                HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        VoteOrderResponse resp = (VoteOrderResponse)response;
                        // Status is matched exactly and case-sensitively, whereas the reply type
                        // is matched ignoring case.
                        if (resp.status.equals("ok")) {
                            lastResponse = resp;

                            if (resp.type.equalsIgnoreCase("select_discount")) {
                                displayCoupons(resp);
                            } else if (resp.type.equalsIgnoreCase("question_answer")) {
                                displayQuestion(resp);
                            }
                        } else {            // if error
                            if (resp.errorString != null) {
                                ToastCreator.showLongToastWithString(resp.errorString);
                                NavigationManager.instance().back();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                };
                HttpOperations.voteOrder(request, responseHandler);
            }
        }.perform();
    }

    /**
     * Sends the chosen discount id with the SAVE_DISCOUNT action. On an "ok" reply the user lands
     * on the account screen, either straight away or after the thank-you dialog is dismissed.
     */
    private void saveDiscount(final int discountId) {
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                VoteOrderRequest request = new VoteOrderRequest();
                request.action = VoteAction.SAVE_DISCOUNT;
                request.orderId = mController.order().id;
                request.discountId = discountId;
                HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        VoteOrderResponse resp = (VoteOrderResponse)response;
                        if (resp.status.equals("ok")) {
                            lastResponse = resp;
                            // The dialog is shown only when the coupon, its name and its promo
                            // code are all present. Otherwise the code navigates at once.
                            if (resp.coupon != null && resp.coupon.name != null && resp.coupon.promoCode != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mResources.activity());
                                builder.setTitle(R.string.vote_thanks_title);
                                // The promo code is passed as the first format argument and the
                                // coupon name as the second.
                                builder.setMessage(mResources.string(R.string.vote_thanks_description, resp.coupon.promoCode, resp.coupon.name));
                                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                // Navigation is tied to dismissal rather than to the OK button, so
                                // any way of closing the dialog leads to the account screen.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        NavigationManager.instance().reset();
                                        NavigationManager.instance().forward(new AccountScreen());
                                    }
                                });
                                dialog.show();
                            } else {
                                NavigationManager.instance().reset();
                                NavigationManager.instance().forward(new AccountScreen());
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                };
                HttpOperations.voteOrder(request, responseHandler);
            }
        }.perform();
    }

    /**
     * Sends the answer with the SAVE_ANSWER action and renders the next reply the same way as
     * requestNextQuestion. Here, replies whose status is not "ok" cause no visible change.
     */
    private void answerQuestion(final int questionId, final String answer, final String attach) {
        new SyncBackgroundOperation() {
            @Override
            public void doPerform() {
                VoteOrderRequest request = new VoteOrderRequest();
                request.action = VoteAction.SAVE_ANSWER;
                request.orderId = mController.order().id;
                request.questionId = questionId;
                request.answer = answer;
                if (attach != null) {
                    request.attach = attach;
                }
                HttpOperations.HttpResponseInterface responseHandler = new HttpOperations.HttpResponseInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        VoteOrderResponse resp = (VoteOrderResponse)response;
                        if (resp.status.equals("ok")) {
                            lastResponse = resp;

                            if (resp.type.equalsIgnoreCase("select_discount")) {
                                displayCoupons(resp);
                            } else if (resp.type.equalsIgnoreCase("question_answer")) {
                                displayQuestion(resp);
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                };
                HttpOperations.voteOrder(request, responseHandler);
            }
        }.perform();
    }

    /**
     * Clears the previous selection and every control in the container, then builds fresh input
     * controls for the reply's answer type.
     */
    private void displayQuestion(VoteOrderResponse response) {
        selectedVariant = null;
        mButtonAnswer.setText(R.string.vote_button_next);

        mLogoBar.withLogo(response.questionTitle);
        mTextViewTitle.setText(response.question);

        answersContainer.removeAllViews();
        switch (response.answer.type) {
            case SELECT:
                // Putting the buttons in one RadioGroup makes them mutually exclusive. Checking
                // one unchecks the last, and that uncheck event is ignored by onCheckedChanged.
                RadioGroup group = new RadioGroup(mResources.activity());
                answersContainer.addView(group);
                for (VoteOrderResponse.AnswerVariant variant : response.answer.variants) {
                    RadioButton button = new RadioButton(mResources.activity());
                    button.setTextColor(mResources.color(R.color.black));
                    button.setText(variant.text);
                    // The tag carries the variant object itself, so onCheckedChanged can recover
                    // it without matching text or indexes.
                    button.setTag(variant);
                    button.setOnCheckedChangeListener(this);
                    group.addView(button);
                }

                // The attach field is added below the variants but hidden until a variant that
                // needs it is checked.
                editTextView = mResources.inflateLayout(R.layout.view_vote_edittext);
                mEditTextAttach = (EditText) editTextView.findViewById(R.id.vote_edittext_attach);
                answersContainer.addView(editTextView);
                editTextView.setVisibility(View.GONE);
                break;

            case TEXT:
                // A new six-line field replaces any earlier one each time a TEXT question is
                // shown, so earlier text is not carried over.
                mEditTextAnswer = new EditText(mResources.activity());
                mEditTextAnswer.setLines(6);
                answersContainer.addView(mEditTextAnswer);
                break;
        }
    }

    /**
     * Rebuilds the container as one radio group of discounts and resets the logo bar to the fixed
     * vote title instead of a question title.
     */
    private void displayCoupons(VoteOrderResponse response) {
        selectedDiscount = null;
        mButtonAnswer.setText(R.string.vote_choose);

        mLogoBar.withLogo(R.string.vote_title);
        mTextViewTitle.setText(R.string.vote_choose_coupon);

        answersContainer.removeAllViews();
        RadioGroup group = new RadioGroup(mResources.activity());

        answersContainer.addView(group);
        for (VoteOrderResponse.Discount discount : response.discounts) {
            RadioButton button = new RadioButton(mResources.activity());
            button.setTextColor(mResources.color(R.color.black));
            button.setText(discount.title);
            // The discount is stored as the tag so onCheckedChanged can tell it apart from an
            // answer variant by its type.
            button.setTag(discount);
            button.setOnCheckedChangeListener(this);
            group.addView(button);
        }
    }

    /**
     * Only check events are handled. For example, checking a variant with attach true shows the
     * extra field, and then checking one with attach false hides it again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Object tag = buttonView.getTag();
            if (tag != null) {
                if (tag instanceof VoteOrderResponse.AnswerVariant) {
                    selectedVariant = (VoteOrderResponse.AnswerVariant)tag;
                    editTextView.setVisibility(selectedVariant.attach ? View.VISIBLE : View.GONE);
                } else if (tag instanceof VoteOrderResponse.Discount) {
                    selectedDiscount = (VoteOrderResponse.Discount)tag;
                }
            }
        }
    }



    /**
     * Supplies the order whose id is sent with every vote request.
     */
    private Controller mController;
    public static interface Controller {
        Order order();
    }
}
