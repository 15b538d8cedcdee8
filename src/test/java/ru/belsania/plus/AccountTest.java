/*
 * Drives the account tab under Robolectric against the server. Each test registers a fresh user
 * through newAccount and builds that user's orders with call and order. It then logs in through
 * the UI and checks what the account and order screens show and where each order-menu button
 * leads: dialogs, toasts, the basket, feedback, the vote, preparation rules, the medical sister's
 * data and PDF downloads. Server answers arrive asynchronously, so the checks wait with waitUntil
 * or waitForScreen instead of asserting at once.
 */
package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.view.screens.account.AccountScreen;
import ru.belsania.plus.view.screens.account.FeedbackScreen;
import ru.belsania.plus.view.screens.account.MedicalSisterScreen;
import ru.belsania.plus.view.screens.account.OrderScreen;
import ru.belsania.plus.view.screens.account.PrepareRulesScreen;
import ru.belsania.plus.view.screens.account.ShowPdfScreen;
import ru.belsania.plus.view.screens.account.VoteScreen;
import ru.belsania.plus.view.screens.orders.OrdersScreen;
import ru.belsania.plus.view.screens.orders.PaymentScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 3: logging in, the orders, an order's screen and what each of its buttons does. */
public class AccountTest extends AppTest {

    /**
     * Used both by newAccount's registration and by every UI login, so the two always match.
     */
    private static final String PASSWORD = "secret1";

    // ---- the server's state, built through the app's own client (so in the app's session)

    /** Starts the app and registers a new user (Иванова Анна) in its session; returns the e-mail. */
    private String newAccount() {
        // The app must be running before call, because the registration goes out in the app's
        // session.
        startApp();
        // nanoTime makes each run's e-mail unique, so repeated runs against the same server never
        // hit an existing account.
        String email = "anna" + System.nanoTime() + "@example.ru";
        // The Cyrillic names are URL-encoded as UTF-8. The phone's plus is sent already encoded as
        // %2B, because a raw plus in a query is read as a space.
        call("user_registration.php?last_name=" + URLEncoder.encode("Иванова", StandardCharsets.UTF_8)
                + "&name=" + URLEncoder.encode("Анна", StandardCharsets.UTF_8) + "&sex=F&email=" + email
                + "&phone=%2B79990001122&pass=" + PASSWORD + "&birth_day=01&birth_month=02&birth_year=1990");
        return email;
    }

    // ---- the UI

    private void openAccountTab() {
        view(R.id.tabbar_button_account).performClick();
        idle(1000);
    }

    private Dialog dialog() {
        // Only the most recent dialog Robolectric recorded is reachable through this.
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in on tab 3 and waits for the orders. */
    private void loggedIn(String email) {
        openAccountTab();
        logIn("Войти", email, PASSWORD);
        // Waits for at least one order row, so the caller must have made an order first; with no
        // orders it would never match.
        waitUntil("the orders", () -> shows("Заказ № "));
    }

    /** On tab 3, once the orders are listed (the account screen logs in afresh each time it shows). */
    private void openOrder(int id) {
        waitUntil("order " + id, () -> shows("Заказ № " + id));
        tap("Заказ № " + id);
        // Blocks until OrderScreen is current, so the menu taps that follow find its views.
        waitForScreen(OrderScreen.class);
    }

    /** Drops the order's menu down and taps a button of it. */
    private void tapMenu(String button) {
        // The dropdown toggles, and tapping it while open would close it. Checking visibility
        // first lets tapMenu work whether or not an earlier call left the menu open.
        if (view(R.id.order_layout_menu_container).getVisibility() != View.VISIBLE) {
            tapView(view(R.id.order_layout_dropdown_container));
        }
        tap(button);
    }

    private int color(String shownText) {
        return ((TextView) find(activity.getWindow().getDecorView(), shownText)).getCurrentTextColor();
    }

    @Test
    public void accountTabLogsInListsTheOrdersLogsInAgainAndLogsOut() {
        String email = newAccount();
        openAccountTab();
        assertTrue(screen() instanceof AccountScreen);
        assertTrue(texts().containsAll(Arrays.asList("Вы не вошли в личный кабинет", "Войти")));

        // An empty password is refused on the device, so its toast is asserted at once. A wrong
        // password needs the server's answer and has to be waited for.
        logIn("Войти", email, "");
        assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
        logIn("Войти", email, "wrong");
        waitUntil("the error toast", () -> "Неверный логин или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("Вы не вошли в личный кабинет"));

        logIn("Войти", email, PASSWORD);
        waitUntil("no orders", () -> shows("Заказов пока нет"));
        assertTrue(texts().containsAll(Arrays.asList("Профиль", "Иванова Анна", "Выйти", "Заказы")));
        // There is no personal-account row yet; it appears below once a refund exists.
        assertFalse(shows("Личный счёт"));

        // orders made meanwhile in a session that is then logged out: the tab logs in again to list them
        call("user_auth.php?login=" + email + "&password=" + PASSWORD);
        int waiting = order(0, false, 1101, 101);
        int done = order(5, true, 1101, 201);
        int returned = order(-3, true, 1101, 401);
        // Cancelling the order made with test 401 gives the refund status and the balance checked
        // below.
        call("order_change.php?order_id=" + returned + "&action=cancel_order");
        call("user_logout.php");
        openAccountTab();
        waitUntil("the orders", () -> shows("Заказ № " + waiting));
        // Orders are listed in reverse order of creation. The 350 р. balance matches the
        // discounted price of the cancelled order's test 401, as shown in another test's rows.
        assertEquals(Arrays.asList("Личный кабинет", "Профиль", "Иванова Анна", "Выйти", "Личный счёт", "350 р.", "Заказы",
                        "Заказ № " + returned, "Отменён, деньги возвращены", "Заказ № " + done, "Выполнен",
                        "Заказ № " + waiting, "Ожидает оплаты"), texts().subList(0, 13));
        // Status colors are compared with resolved resource colors: unpaid is red and done is
        // green.
        assertEquals(activity.getColor(R.color.status_red), color("Ожидает оплаты"));
        assertEquals(activity.getColor(R.color.status_green), color("Выполнен"));

        // Tapping the user's name offers a logout, and the positive button confirms it.
        tap("Иванова Анна");
        assertEquals("Выйти из личного кабинета?", shadowOf((AlertDialog) dialog()).getTitle());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("logged out", () -> shows("Вы не вошли в личный кабинет"));
    }

    @Test
    public void orderScreenShowsTheOrderAndItsMenuAndPayOpensTheGatewayPage() {
        String email = newAccount();
        int id = order(0, false, 1301, 101, 401);
        loggedIn(email);
        openOrder(id);
        assertEquals(Arrays.asList("Заказ № " + id, "Ожидает оплаты"), texts().subList(0, 2));
        assertEquals(R.drawable.status_icon_waiting_for_payment,
                shadowOf(((ImageView) view(R.id.order_imageview_status_icon)).getDrawable()).getCreatedFromResId());
        // The total 1990 = 500 + 350 + 150 + 0 + 990, the sum of the discounted test prices, the
        // two biomaterials and the abonement.
        assertEquals(Arrays.asList("Место и время", LocalDate.now().format(DAY) + " c 08:00 до 12:00",
                "Москва, в пределах МКАД\nВыезд медсестры на дом", "Состав заказа", "Общий анализ крови | 600 | 500 р.",
                "Общий анализ мочи | 400 | 350 р.", "Кровь из вены (ЭДТА) | 150 р.", "Моча | 0 р.",
                "Годовой абонемент | 990 р.", "Итого со скидкой 0%: | 1990 р."), rows(view(R.id.order_listview)));
        // The pay button stays hidden until the dropdown is opened.
        assertFalse(shows("Оплатить заказ"));
        tapView(view(R.id.order_layout_dropdown_container));
        assertEquals(Arrays.asList("Заказ № " + id, "Ожидает оплаты", "Оплатить заказ", "Изменить заказ",
                "Изменить дату и место", "Правила подготовки", "Отменить заказ", "Задать вопрос"), texts().subList(0, 8));

        tap("Оплатить заказ");
        assertTrue(screen() instanceof PaymentScreen);
        // Payment is a web page loaded in PaymentScreen's WebView with the order id in the query.
        assertEquals("https://service.example/mobile_app/payment_page.php?order_id=" + id,
                shadowOf((WebView) view(R.id.payment_webview)).getLastLoadedUrl());
    }

    @Test
    public void editAndReplayPutTheOrdersTestsBackInTheBasket() {
        String email = newAccount();
        int waiting = order(0, false, 1101, 101, 201);
        int done = order(5, true, 2101, 401);
        loggedIn(email);
        openOrder(waiting);
        tapMenu("Изменить заказ");
        assertEquals("Изменить заказ? Его анализы будут перенесены в корзину.", alertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitForScreen(OrdersScreen.class);
        // Editing moves the unpaid order's tests, blood and glucose, into the basket shown on
        // OrdersScreen.
        assertTrue(rows(view(R.id.order_list)).containsAll(
                Arrays.asList("Общий анализ крови | 600 | 500 р.", "Глюкоза | 300 | 250 р.")));

        openAccountTab();
        waitUntil("the orders", () -> shows("Заказ № " + done));
        openOrder(done);
        tapMenu("Повторить заказ");
        assertEquals("Повторить заказ? Его анализы будут добавлены в корзину.", alertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitForScreen(OrdersScreen.class);
        assertTrue(rows(view(R.id.order_list)).contains("Общий анализ мочи | 400 | 350 р."));
        // After the replay the basket no longer holds the edited order's glucose row.
        assertFalse(rows(view(R.id.order_list)).contains("Глюкоза | 300 | 250 р."));
    }

    @Test
    public void cancelAndDeleteAskFirstThenToastAndGoBack() {
        String email = newAccount();
        int id = order(0, false, 1101, 101);
        loggedIn(email);
        openOrder(id);
        tapMenu("Отменить заказ");
        assertEquals("Отменить заказ?", alertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Both cancel and delete ask first, then go back to the account with a toast.
        waitUntil("back on the account", () -> screen() instanceof AccountScreen);
        assertEquals("Заказ отменён", ShadowToast.getTextOfLatestToast());

        openOrder(id);
        // The reopened order shows the cancelled status, and its menu now offers deletion.
        assertTrue(shows("Отменён"));
        tapMenu("Удалить заказ");
        assertEquals("Удалить заказ?", alertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitUntil("back on the account", () -> screen() instanceof AccountScreen);
        assertEquals("Заказ удалён", ShadowToast.getTextOfLatestToast());
        // Checks the server's own list, so the order must be gone there and not only from the UI.
        assertFalse(call("orders_list.php").contains("<id>" + id + "</id>"));
    }

    @Test
    public void questionAndAddToOrderOpenTheFeedbackWithTheEmail() {
        String email = newAccount();
        int paid = order(-3, true, 1101, 101);
        loggedIn(email);
        openOrder(paid);
        tapMenu("Задать вопрос");
        assertTrue(screen() instanceof FeedbackScreen);
        // The feedback e-mail is filled in with the logged-in user's address.
        assertEquals(email, ((EditText) view(R.id.feedback_edittext_email)).getText().toString());
        back();
        tapMenu("Дополнить заказ");
        // For a paid order, adding tests goes through feedback, after a prompt that includes the
        // user's name.
        assertEquals("Иванова Анна, чтобы добавить анализы к заказу, напишите нам. Открыть форму обратной связи?", alertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof FeedbackScreen);
        assertEquals(email, ((EditText) view(R.id.feedback_edittext_email)).getText().toString());
    }

    @Test
    public void commentAsksTheQuestionsInTurnThenGivesThePromoCode() {
        String email = newAccount();
        int done = order(5, true, 1101, 101);
        loggedIn(email);
        openOrder(done);
        tapMenu("Оставить отзыв");
        waitForScreen(VoteScreen.class);
        waitUntil("the first question", () -> shows("Как вы оцениваете работу медсестры?"));
        assertEquals(Arrays.asList("Вопрос 1 из 3", "Как вы оцениваете работу медсестры?", "Отлично", "Хорошо",
                "Плохо (напишите, что не понравилось)", "Далее"), texts().subList(0, 6));
        assertEquals(activity.getColor(R.color.black), color("Отлично"));
        tap("Далее");
        // Next without a chosen answer is refused with a toast and stays on question 1.
        assertEquals("Выберите вариант ответа", ShadowToast.getTextOfLatestToast());
        tap("Плохо (напишите, что не понравилось)");
        ((EditText) view(R.id.vote_edittext_attach)).setText("Долго ждали");
        tap("Далее");
        waitUntil("the second question", () -> shows("Удобно ли было оформлять заказ в приложении?"));
        assertEquals("Вопрос 2 из 3", texts().get(0));
        tap("Да");
        tap("Далее");
        waitUntil("the third question", () -> shows("Что нам стоит улучшить?"));
        tap("Далее");
        assertEquals("Введите ответ", ShadowToast.getTextOfLatestToast());
        // The third question is free text, and its field is the first child of vote_content.
        LinearLayout content = view(R.id.vote_content);
        ((EditText) content.getChildAt(0)).setText("Больше центров");
        tap("Далее");
        waitUntil("the discounts", () -> shows("Выберите купон на скидку"));
        assertEquals(Arrays.asList("Оценка качества", "Выберите купон на скидку", "Скидка 5% на следующий заказ",
                "Скидка 10% на следующий заказ", "Выбрать"), texts().subList(0, 5));
        tap("Выбрать");
        // Choosing without a coupon is refused with a toast.
        assertEquals("Выберите купон", ShadowToast.getTextOfLatestToast());
        tap("Скидка 10% на следующий заказ");
        tap("Выбрать");
        waitUntil("the thanks", () -> String.valueOf(alertMessage()).startsWith("Ваш промокод"));
        assertEquals("Спасибо!", shadowOf((AlertDialog) dialog()).getTitle());
        // The promo code is OTZYV followed by the order id, e.g. order 57 gives OTZYV57, plus the
        // chosen coupon's text.
        assertEquals("Ваш промокод: OTZYV" + done + " (Скидка 10% на следующий заказ). Введите его при следующем заказе.", alertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming the thanks dialog returns straight to AccountScreen.
        assertTrue(screen() instanceof AccountScreen);
        waitUntil("the orders", () -> shows("Заказ № " + done));
    }

    @Test
    public void preparingRulesAndDataForTheMedicalSisterShowTheirScreens() {
        String email = newAccount();
        int today = order(0, true, 1101, 101, 202, 401);
        loggedIn(email);
        openOrder(today);
        tapMenu("Правила подготовки");
        waitForScreen(PrepareRulesScreen.class);
        String fasting = "Сдавать утром натощак, после 8–12 часов голодания; воду пить можно.";
        // Rules are grouped per test in the order's test order; tests 101 and 202 share the
        // fasting rule, and 202 adds one more.
        assertEquals(Arrays.asList("Правила подготовки", "Общий анализ крови", fasting, "Холестерин общий", fasting,
                "Накануне исключить жирную пищу и алкоголь.", "Общий анализ мочи",
                "Собрать утреннюю порцию мочи после гигиенических процедур."), texts().subList(0, 8));
        back();
        tapMenu("Данные для медсестры");
        waitForScreen(MedicalSisterScreen.class);
        // The order number is zero-padded to six digits, e.g. 42 shows as 000042.
        assertEquals(Arrays.asList("Данные для медика", "Иванова, заказ № " + String.format("%06d", today)),
                texts().subList(0, 2));
        // Only the form of the four-digit code is checked, since its value is not fixed.
        assertTrue(texts().get(2).matches("\\d{4}"));
        assertEquals("1 из 3", texts().get(3));
        Gallery gallery = view(R.id.medical_sister_gallery);
        waitUntil("the images", () -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
        Bitmap tube = ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap();
        // The area 40 × 120 = 4800 confirms the server's picture arrived, without fixing which
        // side is the width.
        assertEquals("the server's tube picture", 40 * 120, tube.getWidth() * tube.getHeight());
    }

    @Test
    public void resultsIncompleteResultsAndTheMedicalFormDownloadAndOpenThePdf() throws Exception {
        String email = newAccount();
        int done = order(5, true, 1101, 101);
        int taken = order(2, true, 1101, 203);
        loggedIn(email);
        openOrder(done);
        tapMenu("Результаты");
        assertTrue(pdf(done).contains("(Rezultaty issledovaniy)"));
        // the same order's form goes into the same file
        tapMenu("Бланк заказа");
        assertTrue(pdf(done).contains("(Blank zakaza)"));
        back();
        openOrder(taken);
        tapMenu("Готовые результаты");
        assertTrue(pdf(taken).contains("(Gotovye rezultaty)"));

        // no app takes the PDF: the document's URL is shown in the app
        shadowOf(activity.getApplication()).checkActivities(true);
        tapMenu("Бланк заказа");
        waitForScreen(ShowPdfScreen.class);
        // ShowPdfScreen reuses the payment_webview id. The document's URL is percent-encoded
        // inside an embedding viewer's query.
        assertTrue(shadowOf((WebView) view(R.id.payment_webview)).getLastLoadedUrl()
                .matches("https://docs\\.google\\.com/gview\\?embedded=true&url=https%3A%2F%2Fresults-portal\\.example%2Fresults%2F\\w+_form\\.pdf"));
    }

    @Test
    public void aVoteTheServerRefusesShowsItsErrorAndGoesBack() {
        String email = newAccount();
        int done = order(5, true, 1101, 101);
        loggedIn(email);
        openOrder(done);
        // the vote is finished meanwhile (as from another device)
        String vote = "vote.php?order_id=" + done + "&action=";
        // Answering all three questions and choosing a discount completes the vote on the server
        // before the menu tap.
        call(vote + "saveAnswer&id_question=1&answer=1");
        call(vote + "saveAnswer&id_question=2&answer=1");
        call(vote + "saveAnswer&id_question=3&answer=1");
        call(vote + "saveDiscount&id_discount=1");
        tapMenu("Оставить отзыв");
        waitUntil("back on the order", () -> screen() instanceof OrderScreen);
        // The server's refusal comes back as a toast, and the vote screen returns to the order.
        assertEquals("Оставить отзыв можно один раз, когда заказ выполнен", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackChecksTheMessageThenSendsItAndCloses() {
        String email = newAccount();
        int id = order(0, false, 1101, 101);
        loggedIn(email);
        openOrder(id);
        tapMenu("Задать вопрос");
        tapView(view(R.id.feedback_button_send));
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());
        EditText message = view(R.id.feedback_edittext_message);
        // 1001 characters is one over the limit. The check happens on the device, so the toast is
        // asserted without waiting.
        message.setText("а".repeat(1001));
        tapView(view(R.id.feedback_button_send));
        assertEquals("Сообщение не должно быть длиннее 1000 символов", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof FeedbackScreen);

        message.setText("Когда будут готовы результаты?");
        tapView(view(R.id.feedback_button_send));
        // On success the feedback screen closes back to the order and reports with an alert
        // instead of a toast.
        waitUntil("the screen closed", () -> screen() instanceof OrderScreen);
        assertEquals("Сообщение отправлено", alertMessage());
    }
}
