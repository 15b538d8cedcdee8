/*
 * Drives the ordering tab through Robolectric as a user would, then checks the basket list's row
 * texts against fixed strings, with a row's cells shown joined by " | ". Each test first picks a
 * region to reach the basket. Then it taps rows, long-presses them and fills dialogs. The private
 * helpers at the end build on each other: basketWithBloodTest goes through basket(region) and then
 * orderShown. Most steps wait for a screen class or a condition before reading views, so nothing
 * assumes a screen has already switched or a server answer has already arrived.
 */
package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.screens.addresses.AddressDetailForOrderScreen;
import ru.belsania.plus.view.screens.addresses.AddressesForOrderScreen;
import ru.belsania.plus.view.screens.addresses.BaseRegionsScreen;
import ru.belsania.plus.view.screens.categories.BaseCategoriesScreen;
import ru.belsania.plus.view.screens.orders.ChooseOrderParametersScreen;
import ru.belsania.plus.view.screens.orders.OrdersScreen;
import ru.belsania.plus.view.screens.tests.TestScreen;
import ru.belsania.plus.view.screens.tests.TestsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first steps of ordering: the session basket, adding and removing tests, promo codes, centre and time. */
public class BasketTest extends AppTest {

    /**
     * The basket's rows before anything is ordered: three rows, the last with no text. Tests
     * compare against this string to prove that a removal emptied the basket.
     */
    private static final String EMPTY = "[Анализы, Добавить, ]";
    /**
     * The blood test's row as listed in its category and in the basket. The basket totals below
     * build on its 500 р.
     */
    private static final String BLOOD = "Общий анализ крови | 600 | 500 р.";

    @Test
    public void addAnalysisPutsACategorysTestInTheBasketAndALongPressRemovesIt() {
        // basket("Москва") starts the app, so this first check shows that a fresh start has an
        // empty basket.
        assertEquals(EMPTY, rows(basket("Москва")).toString());

        tapRow(basket(), "Добавить");
        waitForScreen(BaseCategoriesScreen.class);
        // Adding from the basket opens the catalogue in modal mode, and after the order it is
        // checked to be off again.
        assertTrue(NavigationManager.instance().isModalMode());
        // category_list.php's categories, without Favourites and Recent
        assertEquals("[Гематология, Биохимия крови, Гормоны, Общеклинические исследования, Аллергология, "
                + "Комплексные обследования]", rows(view(R.id.categories_screen_list)).toString());
        tapRow(view(R.id.categories_screen_list), "Гематология");
        waitForScreen(TestsScreen.class);
        assertEquals("[" + BLOOD + ", Ретикулоциты | 350 | 300 р., СОЭ (скорость оседания эритроцитов) | 250 | 200 р.]",
                rows(view(R.id.tests_screen_list)).toString());
        tapRow(view(R.id.tests_screen_list), "Общий анализ крови");
        orderShown("Общий анализ крови");

        assertFalse(NavigationManager.instance().isModalMode());
        // Worked total: the test's 500 р. plus the 150 р. draw gives 500 + 150 = 650 at discount
        // 0. The add row now reads "Добавить ещё", and the centre and promo rows appear.
        assertEquals("[Анализы, Добавить ещё, " + BLOOD + ", Кровь из вены (ЭДТА) | 150 р., Итого со скидкой 0: | 650 р., "
                + "Медцентр, дата и время, Выбрать, Промокод, Добавить, ]", rows(basket()).toString());

        longPress("Общий анализ крови");
        assertEquals("Удалить анализ из заказа?", alertMessage());
        // The neutral button confirms the removal here, as it does for the promo code and the
        // centre below.
        tapAlertButton(DialogInterface.BUTTON_NEUTRAL);
        // The basket is read again on each poll, so the wait ends once the list is back to EMPTY.
        waitUntil("the test removed", () -> rows(basket()).toString().equals(EMPTY));
    }

    @Test
    public void serverSearchNeedsTwoLettersAndItsTestIsOrdered() {
        basket("Санкт-Петербург");
        tapRow(basket(), "Добавить");
        waitForScreen(BaseCategoriesScreen.class);

        // A single letter is refused with a toast and the results list stays hidden.
        search("г");
        assertEquals("Введите не менее 2 символов", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.tests_screen_list).isShown());

        search("гл");
        // Two letters reach the server search, and the wait ends when the results list is shown.
        waitUntil("test_search.php", () -> view(R.id.tests_screen_list).isShown());
        // "гл" is in the title of one and the synonyms (гемоглобин) of the other
        assertEquals("[" + BLOOD + ", Глюкоза | 300 | 250 р.]", rows(view(R.id.tests_screen_list)).toString());
        tapRow(view(R.id.tests_screen_list), "Глюкоза");
        orderShown("Глюкоза");
        // Ordering from a search result puts the test in the basket, just as ordering from a
        // category does.
        assertTrue(rows(basket()).contains("Глюкоза | 300 | 250 р."));
    }

    @Test
    public void promoCodeChangesDiscountAndTotalAndALongPressRemovesIt() {
        basketWithBloodTest("Москва");

        // An unknown code leaves the discount at 0 and the total at 650 р.
        enterPromoCode("NEIZVESTNY");
        assertEquals("Промокод не принят", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(basket()).contains("Итого со скидкой 0: | 650 р."));

        enterPromoCode("SKIDKA10");
        assertEquals("Промокод применён", ShadowToast.getTextOfLatestToast());
        List<String> rows = rows(basket());
        // Worked: 10% off 650 is 650 − 65 = 585, and the coupon gets its own row that can later be
        // long-pressed. The rows' text is the failure message.
        assertTrue(rows.toString(), rows.containsAll(List.of("Итого со скидкой 10: | 585 р.", "Скидка 10% по промокоду")));

        longPress("Скидка 10% по промокоду");
        assertEquals("Удалить промокод?", alertMessage());
        tapAlertButton(DialogInterface.BUTTON_NEUTRAL);
        waitUntil("the coupon removed", () -> rows(basket()).contains("Итого со скидкой 0: | 650 р."));
        // After the removal the promo's add row is back second from the end, the last row being
        // the empty one.
        assertEquals("Добавить", rows(basket()).get(rows(basket()).size() - 2));
    }

    @Test
    public void chooseTakesAPastDateAsTodayAndPutsTheCentresIntervalInTheBasket() {
        basketWithBloodTest("Москва");
        tapRow(basket(), "Выбрать");
        waitForScreen(ChooseOrderParametersScreen.class);

        // Yesterday is entered through the picker, and the screen then shows "Сегодня", so a past
        // date is taken as today.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        view(R.id.textview_selected_date).performClick();
        // idle gives the dialog time to open before getLatestDialog reads it.
        idle(500);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(shows("Сегодня"));

        tap("Далее");
        waitForScreen(AddressesForOrderScreen.class);
        tapRow(view(R.id.addresses_list), "Выезд медсестры на дом");
        waitForScreen(AddressDetailForOrderScreen.class);
        // Each interval row shows the visit price less its discount, the draw, the subscription,
        // their sum 150 + 990 = 1140, and 500 + 1140 = 1640.
        assertEquals("[08:00 – 12:00 | 500 р. − 0% = 500 р. | Кровь из вены (ЭДТА): 150 р. | Годовой абонемент: 990 р. | 1140 р. | 1640 р., "
                        + "12:00 – 16:00 | 500 р. − 0% = 500 р. | Кровь из вены (ЭДТА): 150 р. | Годовой абонемент: 990 р. | 1140 р. | 1640 р.]",
                rows(view(R.id.center_intervals_list)).toString());
        tapRow(view(R.id.center_intervals_list), "12:00 – 16:00");
        tap("Готово");
        waitForScreen(OrdersScreen.class);

        // The date row uses Russian month names, so the expected text is today's date formatted
        // with the ru locale. The 1640 р. total now includes the 990 р. subscription.
        String today = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru")).format(new java.util.Date());
        List<String> rows = rows(basket());
        assertTrue(rows.toString(), rows.containsAll(List.of("Годовой абонемент | 990 р.", "Итого со скидкой 0: | 1640 р.",
                today + "г., c 12:00 до 16:00", "Москва, в пределах МКАД\nВыезд медсестры на дом")));
        // The order button is visible once a centre and time are chosen, and it is gone again
        // after the centre is removed.
        assertEquals(View.VISIBLE, view(R.id.cell_order_button_order).getVisibility());

        tapRow(basket(), "Годовой абонемент");
        // Tapping the subscription row opens an alert titled with it, whose message is the app's
        // year_subscription_message string.
        assertEquals("Годовой абонемент", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(activity.getString(R.string.year_subscription_message), alertMessage());
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);

        // a long press on the centre gives the choice up again
        longPress("Москва, в пределах МКАД\nВыезд медсестры на дом");
        tapAlertButton(DialogInterface.BUTTON_NEUTRAL);
        waitUntil("the centre removed", () -> rows(basket()).contains("Выбрать"));
        assertEquals(View.GONE, view(R.id.cell_order_button_order).getVisibility());
    }

    @Test
    public void theAgeChosenDecidesTheCentresAndNoneGivesAWarning() {
        basketWithBloodTest("Тверь");
        tapRow(basket(), "Выбрать");
        waitForScreen(ChooseOrderParametersScreen.class);

        tap("Ребенок");
        tap("Далее");
        // The warning text is read from resources, so the check follows the app's own string.
        String none = activity.getString(R.string.alert_warning_no_medical_centers_available);
        waitUntil("the warning", () -> none.equals(alertMessage()));
        // The negative button closes the warning and stays on the parameters screen, so another
        // age can be chosen.
        tapAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof ChooseOrderParametersScreen);

        tap("Взрослый (старше 18 лет)");
        tap("Далее");
        waitForScreen(AddressesForOrderScreen.class);
        // For an adult in Тверь exactly one collection point is offered.
        assertEquals("[Пункт забора «Тверь-Центр» | Тверь, ул. Советская, д. 5 | 500 р.]",
                rows(view(R.id.addresses_list)).toString());
    }

    @Test
    public void processRestoredWhileTheDatePickerIsOpenStartsAgainAndTheBasketIsKept() throws Exception {
        basketWithBloodTest("Москва");
        tapRow(basket(), "Выбрать");
        waitForScreen(ChooseOrderParametersScreen.class);
        view(R.id.textview_selected_date).performClick();
        idle(500);
        // The process is restored while a date picker is open.
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof DatePickerDialog);

        // After the restore the orders tab asks for the region again, and the basket still holds
        // the blood test.
        restoreProcess();
        view(R.id.tabbar_button_orders).performClick();
        waitForScreen(BaseRegionsScreen.class);
        tapRow(view(R.id.regions_list), "Москва");
        waitForScreen(OrdersScreen.class);
        assertTrue(rows(basket()).contains(BLOOD));
    }

    // ---- the user's steps

    /** Tab 2, the region: OrdersScreen with the session's basket. */
    private ListView basket(String region) {
        // Every test starts through this method or basketWithBloodTest, so startApp runs once per
        // test.
        startApp();
        view(R.id.tabbar_button_orders).performClick();
        waitForScreen(BaseRegionsScreen.class);
        tapRow(view(R.id.regions_list), region);
        waitForScreen(OrdersScreen.class);
        return basket();
    }

    private ListView basket() {
        // The list is looked up on each call, so callers always get the list of the screen now
        // shown, not one kept from before a navigation.
        return view(R.id.order_list);
    }

    private void basketWithBloodTest(String region) {
        // Leaves the basket with the blood test, the draw and the 650 р. total that the first test
        // checks.
        basket(region);
        tapRow(basket(), "Добавить");
        waitForScreen(BaseCategoriesScreen.class);
        tapRow(view(R.id.categories_screen_list), "Гематология");
        waitForScreen(TestsScreen.class);
        tapRow(view(R.id.tests_screen_list), "Общий анализ крови");
        orderShown("Общий анализ крови");
    }

    /** On the test's screen, its order button. */
    private void orderShown(String test) {
        // Checks that the test's title is on the screen before ordering, and ends back on
        // OrdersScreen with the basket.
        waitForScreen(TestScreen.class);
        assertTrue(shows(test));
        tap("Заказать");
        waitForScreen(OrdersScreen.class);
    }

    private void search(String text) {
        EditText field = view(R.id.searchbar_edittext);
        field.setText(text);
        // The Enter key-up submits the query. The idle then gives the toast or the search time to
        // appear.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(1000);
    }

    private void enterPromoCode(String code) {
        ListView list = basket();
        // lastIndexOf picks the promo row's "Добавить": once a test is ordered, the add-test row
        // reads "Добавить ещё" and the promo row sits second from the end.
        int row = rows(list).lastIndexOf("Добавить");
        // The click goes through performItemClick with a freshly built row view, as the list's
        // item click would pass it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        // Counting toasts before the click lets the wait end on the toast that answers this code,
        // not on one shown earlier.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("coupon_add.php", () -> ShadowToast.shownToastCount() > toasts);
    }

    private void longPress(String text) {
        ListView list = basket();
        List<String> rows = rows(list);
        // Finds the first row that starts with the text, so the two-line centre row matches too.
        // If no row matches, rows.get throws IndexOutOfBoundsException and the test fails there.
        int row = 0;
        while (!rows.get(row).startsWith(text)) row++;
        // Calls the long-click listener directly with the row's view instead of dispatching
        // touches.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);
        idle(500);
    }
}
