/*
 * Robolectric tests that drive ordering through the app's screens, from a filled basket to the
 * payment page. The basket helper builds the order through the UI, and register and toDelivery
 * carry it on to the patient choice and the delivery screen. Every test has to start with the
 * basket helper, because each later step taps views of the screen the previous step opened. Checks
 * read the latest toast, the latest dialog and the current screen shared through AppTest. Each
 * registration uses a new e-mail built from System.nanoTime, so each test makes its own account on
 * the server.
 */
package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.belsania.plus.domain.response.DeliveryInfoResponse;
import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.services.SettingsService;
import ru.belsania.plus.view.screens.account.OrderScreen;
import ru.belsania.plus.view.screens.addresses.AddressDetailForOrderScreen;
import ru.belsania.plus.view.screens.addresses.AddressesForOrderScreen;
import ru.belsania.plus.view.screens.addresses.BaseRegionsScreen;
import ru.belsania.plus.view.screens.categories.BaseCategoriesScreen;
import ru.belsania.plus.view.screens.orders.AddPatientScreen;
import ru.belsania.plus.view.screens.orders.AdditionalFieldsScreen;
import ru.belsania.plus.view.screens.orders.AgreementScreen;
import ru.belsania.plus.view.screens.orders.ChooseOrderParametersScreen;
import ru.belsania.plus.view.screens.orders.ChoosePatientScreen;
import ru.belsania.plus.view.screens.orders.DeliveryScreen;
import ru.belsania.plus.view.screens.orders.OrdersScreen;
import ru.belsania.plus.view.screens.orders.PaymentScreen;
import ru.belsania.plus.view.screens.orders.RegisterAccountScreen;
import ru.belsania.plus.view.screens.tests.TestScreen;
import ru.belsania.plus.view.screens.tests.TestsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering from the basket's order button on: registration or login, patient, additional fields, delivery, order, payment. */
public class CheckoutTest extends AppTest {

    /** Setup through the UI: a basket in Санкт-Петербург with one test, centre «Невский» and its first interval. */
    private void basket(String category, String test) {
        // Each tap is followed by waitForScreen, so the next view lookup runs on the screen that
        // the tap opened and not on the one it left.
        startApp();
        view(R.id.tabbar_button_orders).performClick();
        waitForScreen(BaseRegionsScreen.class);
        tapRow(view(R.id.regions_list), "Санкт-Петербург");
        waitForScreen(OrdersScreen.class);
        tapRow(view(R.id.order_list), "Добавить");
        waitForScreen(BaseCategoriesScreen.class);
        tapRow(view(R.id.categories_screen_list), category);
        waitForScreen(TestsScreen.class);
        tapRow(view(R.id.tests_screen_list), test);
        waitForScreen(TestScreen.class);
        view(R.id.test_order).performClick();
        waitForScreen(OrdersScreen.class);
        tapRow(view(R.id.order_list), "Выбрать");
        waitForScreen(ChooseOrderParametersScreen.class);
        // The parameters are accepted as preset; only the centre and its interval are picked in
        // the later steps.
        tap("Далее");
        waitForScreen(AddressesForOrderScreen.class);
        tapRow(view(R.id.addresses_list), "Невский");
        waitForScreen(AddressDetailForOrderScreen.class);
        tap("Готово");
        // Returning to OrdersScreen does not by itself show that the interval was applied, so the
        // wait also needs the interval's text in the basket rows.
        waitUntil("the chosen interval", () -> screen() instanceof OrdersScreen
                && rows(view(R.id.order_list)).toString().contains("c 08:00 до 11:00"));
    }

    private void orderButton() {
        view(R.id.cell_order_button_order).performClick();
        // The order button opens registration when no one is logged in and ChoosePatientScreen
        // when someone is; the first test checks screen() right after this idle and does not wait.
        idle(1000);
    }

    /**
     * Gives only the most recent toast, so each assertion has to follow straight after the action
     * that raised its message.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The cast assumes the latest dialog is an AlertDialog; the date dialog is read separately
     * with its own cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search that returns the first EditText in the view or among its descendants,
     * or null if there is none. The instanceof check in the loop condition lets a plain leaf view
     * end the search without a bad cast.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the row whose title is given. */
    private void type(String title, String text) {
        // find gives the view that shows the title, and its parent is the row whose field gets the
        // text; a row without an EditText ends in a NullPointerException.
        editText((View) find(activity.getWindow().getDecorView(), title).getParent()).setText(text);
    }

    /** Fills the patient rows of RegisterAccountScreen or AddPatientScreen; the date and sex through their dialogs. */
    private void patient(String surname, String name, String sex) {
        tap("Дата рождения");
        // Tapping the date row leaves its DatePickerDialog as the latest dialog. DatePicker months
        // are zero-based, so this sets 7 March 1985.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date dialog close before the sex row is tapped.
        idle(500);
        tap("Пол");
        // The sex row opens a list dialog, and the given value is picked from it by its text.
        tapRow(dialog().getListView(), sex);
        type("Фамилия", surname);
        type("Имя", name);
    }

    /** Fills RegisterAccountScreen with good input but the given e-mail, repeated password and agreement; taps next. */
    private void registration(String email, String repeat, boolean agree) {
        // Every field is valid except for the three parameters, so a test can trigger one
        // validation message at a time.
        patient("Иванов", "Иван", "Мужской");
        type("Телефон", "+79001234567");
        type("E-mail", email);
        type("Пароль", "secret1");
        type("Пароль ещё раз", repeat);
        // performClick toggles the checkbox, so this ticks it only if it starts unticked.
        if (agree) view(R.id.registration_agreement_checkbox).performClick();
        view(R.id.registration_next_button).performClick();
    }

    /** From the basket: the order button, a new account and ChoosePatientScreen. Returns the e-mail. */
    private String register() {
        orderButton();
        // The nanoTime part keeps the address new on every call; a repeated address gets the
        // server's "already registered" alert, as the login test shows.
        String email = "ivanov" + System.nanoTime() + "@example.ru";
        registration(email, "secret1", true);
        waitForScreen(ChoosePatientScreen.class);
        return email;
    }

    /** From the basket: a new account, the main patient's "done" and DeliveryScreen. */
    private void toDelivery() {
        register();
        // Accepts the preselected main patient. With a test that has no additional fields, this
        // goes straight to delivery.
        tap("Готово");
        waitForScreen(DeliveryScreen.class);
    }

    @Test
    public void orderButtonOpensRegistrationWhoseWrongInputShowsTheMessagesAndTheAgreement() {
        basket("Гематология", "Общий анализ крови");
        orderButton();
        assertTrue(screen() instanceof RegisterAccountScreen);

        // With an empty form the first message is the name check, so the name is validated before
        // anything else.
        view(R.id.registration_next_button).performClick();
        assertEquals("Введите имя (не более 30 символов)", toast());
        // With valid names and an invalid e-mail the message moves on to the e-mail. Fixing each
        // error in turn shows the next check: the e-mail, then matching passwords, then the
        // agreement.
        registration("ivanov.example.ru", "secret2", false);
        assertEquals("Введите правильный e-mail", toast());
        type("E-mail", "ivanov@example.ru");
        view(R.id.registration_next_button).performClick();
        assertEquals("Пароли не совпадают", toast());
        type("Пароль ещё раз", "secret1");
        view(R.id.registration_next_button).performClick();
        assertEquals("Примите условия оферты", toast());
        // Without the agreement the form stays open even though every field is valid.
        assertTrue(screen() instanceof RegisterAccountScreen);

        view(R.id.registration_agreement_text).performClick();
        waitForScreen(AgreementScreen.class);
        assertTrue(shows("Пользовательское соглашение"));
    }

    @Test
    public void registrationEmailFieldGetsTheEmailKeyboard() {
        basket("Гематология", "Общий анализ крови");
        orderButton();
        // Compares the exact flags: the text class with the e-mail address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                editText((View) find(activity.getWindow().getDecorView(), "E-mail").getParent()).getInputType());
    }

    @Test
    public void registrationGoesOnLoggedInThenTheEnterButtonAndTheOrderButtonLogIn() {
        basket("Гематология", "Общий анализ крови");
        // register leaves the new user logged in on ChoosePatientScreen, with the user listed as a
        // patient.
        String email = register();
        assertTrue(shows("Иванов Иван"));
        assertTrue(SettingsService.instance().isAuthorized());

        back();
        assertTrue(screen() instanceof RegisterAccountScreen);
        // the same e-mail again: the server's error in an alert
        view(R.id.registration_agreement_checkbox).performClick();
        view(R.id.registration_next_button).performClick();
        waitUntil("the server's error", () -> "Пользователь с таким e-mail уже зарегистрирован".equals(alertMessage()));
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        // A wrong password must give the login toast before the right one reaches the patient
        // choice.
        logIn("Вход", email, "wrong1");
        waitUntil("the login error", () -> "Неверный логин или пароль".equals(toast()));
        logIn("Вход", email, "secret1");
        waitForScreen(ChoosePatientScreen.class);
        assertTrue(shows("Иванов Иван"));

        // Two steps back from the patient choice lead to the basket. Because the user is now
        // logged in, the order button goes straight to the patient choice.
        back();
        back();
        assertTrue(screen() instanceof OrdersScreen);
        orderButton();
        waitForScreen(ChoosePatientScreen.class);
        assertTrue(shows("Иванов Иван"));
    }

    @Test
    public void choosePatientListsTheUserAndAddsAFamilyMember() {
        basket("Гематология", "Общий анализ крови");
        register();
        tap("Добавить члена семьи");
        waitForScreen(AddPatientScreen.class);
        // An empty member form shows the same name message as registration.
        tap("Готово");
        assertEquals("Введите имя (не более 30 символов)", toast());
        // no phone: it is optional for a member
        patient("Иванова", "Мария", "Женский");
        tap("Готово");
        waitForScreen(ChoosePatientScreen.class);
        assertTrue(shows("Иванов Иван") && shows("Иванова Мария"));

        // the member is kept by the server: the next login lists it
        back();
        back();
        orderButton();
        waitForScreen(ChoosePatientScreen.class);
        assertTrue(shows("Иванова Мария"));
    }

    @Test
    public void test402AsksForItsAdditionalFieldsBeforeDelivery() {
        basket("Общеклинические исследования", "Клиренс креатинина (проба Реберга)");
        register();
        tap("Готово");
        waitForScreen(AdditionalFieldsScreen.class);
        tap("Далее");
        assertEquals("Укажите рост", toast());
        type("Рост, см", "сто");
        // The message comes right after the text is set, with no tap, so the number check runs as
        // the field changes.
        assertEquals("Введите число", toast());
        type("Рост, см", "180");
        tap("Далее");
        assertEquals("Укажите вес", toast());
        type("Вес, кг", "80");
        tap("Далее");
        assertEquals("Укажите диурез", toast());
        type("Диурез, мл", "1500");
        tap("Далее");
        waitForScreen(DeliveryScreen.class);
    }

    @Test
    public void test302AsksAWomanForHerCyclePhaseBeforeDelivery() {
        // The cycle phase is asked for a woman, so a female family member is added and picked
        // before "Готово".
        basket("Гормоны", "Пролактин");
        register();
        tap("Добавить члена семьи");
        waitForScreen(AddPatientScreen.class);
        patient("Иванова", "Мария", "Женский");
        tap("Готово");
        waitForScreen(ChoosePatientScreen.class);
        // Tapping the member's row chooses her in place of the main patient.
        tap("Иванова Мария");
        tap("Готово");
        waitForScreen(AdditionalFieldsScreen.class);
        tap("Далее");
        assertEquals("Укажите фазу цикла", toast());
        // The phase row opens a list dialog, and the phase is picked from it by its text.
        view(R.id.cell_info_rb_value).performClick();
        tapRow(dialog().getListView(), "Лютеиновая");
        tap("Далее");
        waitForScreen(DeliveryScreen.class);
    }

    @Test
    public void orderPaidAtTheBillingShowsTheSuccessDialogThenOpensAsPaid() {
        basket("Гематология", "Общий анализ крови");
        toDelivery();
        tap("Оформить заказ");
        waitForScreen(PaymentScreen.class);
        WebView web = view(R.id.payment_webview);
        // The payment URL has the form payment_page.php?order_id=N, and N is its only digits, so
        // removing every non-digit leaves the order number; for example order_id=123 gives "123".
        String number = shadowOf(web).getLastLoadedUrl().replaceAll("\\D", "");
        // The order is paid before the page is fetched and its link followed, so the link leads to
        // the success dialog.
        pay(number);
        // Because the leading .* is greedy under (?s), this keeps the last href on the page; a
        // page with no href comes back unchanged.
        String link = call("payment_page.php?order_id=" + number).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // The link is handed to the app's WebViewClient directly, and true means the app handles
        // it itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        waitUntil("the success dialog", () -> ("Заказ № " + number + " оформлен").equals(alertMessage()));
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(OrderScreen.class);
        assertTrue(shows("Заказ № " + number) && shows("Оплачен"));
    }

    @Test
    public void payableOrderLoadsThePaymentPageWhoseUnpaidResultShowsPaymentFail() {
        basket("Гематология", "Общий анализ крови");
        toDelivery();
        assertTrue(shows("Отправить на e-mail") && shows("Бумажная копия") && shows("Промежуточные результаты"));
        View root = activity.getWindow().getDecorView();
        // The second e-mail field is found by its tag. The toggle in its row turns the option on
        // before the address is typed.
        EditText email2 = root.findViewWithTag("45243423");
        ((View) email2.getParent()).findViewById(R.id.cell_info_toggle).performClick();
        email2.setText("second@example.ru");
        // Choosing the courier adds 300 to the total checked on the payment page.
        tap("курьером (300 р.)");
        ((View) find(root, "Присылать по мере готовности").getParent()).findViewById(R.id.cell_info_toggle).performClick();
        tap("Оформить заказ");
        waitForScreen(PaymentScreen.class);

        // the choices reached the server
        DeliveryInfoResponse[] saved = new DeliveryInfoResponse[1];
        HttpOperations.getDeliveryInfo(new HttpOperations.HttpResponseInterface() {
            public void onSuccess(Object response) { saved[0] = (DeliveryInfoResponse) response; }
            public void onFail() { }
        });
        waitUntil("the delivery choices", () -> saved[0] != null);
        assertTrue(saved[0].additionalEmail.isTurnedOn && saved[0].sendIncompleteResult);
        assertEquals("second@example.ru", saved[0].additionalEmail.email);

        // the gateway's page, fetched through the app's client since the WebView loads nothing here
        WebView web = view(R.id.payment_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.matches("https://service.example/mobile_app/payment_page.php\\?order_id=\\d+"));
        String page = call(url.substring("https://service.example/mobile_app/".length()));
        assertTrue(page, page.contains("К оплате: 950 р.")); // 500 + 150 biomaterial + 300 courier
        String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // Nothing was paid here, so following the same kind of link shows the failure alert
        // instead of success.
        waitUntil("payment_fail", () -> "Заказ не оплачен".equals(alertMessage()));

        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(OrderScreen.class);
        // The order number is taken from the URL in the same way as in the paid test, and the
        // order stays awaiting payment.
        assertTrue(shows("Заказ № " + url.replaceAll("\\D", "")) && shows("Ожидает оплаты"));
    }
}
