/*
 * Exercises the catalogue, favourites and recent lists, search, settings, FAQ and about screens
 * through Robolectric, on the phone layout and the large one. Several tests first change the
 * stored data through DatabaseHelper's DAOs to reproduce a partly updated store: they delete a
 * test's content sections, a test or a category, or add links. They then check whether the screen
 * fetches what is missing, leaves things as they are, or shows the connection error. The private
 * helpers wait through a full update, collect progress-dialog messages and read what a WebView was
 * given.
 */
package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.DeleteBuilder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.MTestCategory;
import ru.belsania.plus.exchange.domain.response.CategoryResponseExtractor;
import ru.belsania.plus.exchange.interaction.MainXmlInputData;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.navigation.ViewController;
import ru.belsania.plus.view.screens.about.AboutScreen;
import ru.belsania.plus.view.screens.about.QuestionsAnswerScreen;
import ru.belsania.plus.view.screens.about.QuestionsScreen;
import ru.belsania.plus.view.screens.categories.CategoriesTabletScreen;
import ru.belsania.plus.view.screens.settings.SettingsScreen;
import ru.belsania.plus.view.screens.sophisticated.SophisticatedScreen;
import ru.belsania.plus.view.screens.tests.TestScreen;
import ru.belsania.plus.view.screens.tests.TestsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalogue, favourites and recent, local search, a detail from the server,
 * the database update, FAQ, the about link and the large screen; then the category lists' rule.
 */
public class CatalogueTest extends AppTest {

    @Test
    public void browsingOpensTheCategorysSortedTestsAndEachTestsRowsByItsType() {
        startApp();
        tapRow(view(R.id.categories_screen_list), "Биохимия крови");
        assertTrue(screen() instanceof TestsScreen);
        // The three titles come out in Russian alphabetical order: Г, Ф, Х.
        assertEquals("[Глюкоза, Ферритин, Холестерин общий]", rows(view(R.id.tests_screen_list)).toString());

        tapRow(view(R.id.tests_screen_list), "Глюкоза");
        // A simple test's detail list has an empty first row, one row per content section, and the
        // order row last.
        assertEquals("[, Показания к назначению, Правила подготовки, Факторы влияния, Интерпретация результатов, Заказать]",
                rows(view(R.id.test_screen_list)).toString());
        tapRow(view(R.id.test_screen_list), "Интерпретация результатов");
        assertTrue(html(R.id.header_test_webview).contains("3,9–6,1 ммоль/л"));
        // back returns from the section to the test's list, so the next section can be opened.
        back();
        tapRow(view(R.id.test_screen_list), "Правила подготовки");
        assertTrue(html(R.id.header_test_webview).contains("Строго натощак"));
        back();
        // The third back leaves the test for the category's list.
        back();

        tapRow(view(R.id.tests_screen_list), "Ферритин");
        tapRow(view(R.id.test_screen_list), "Интерпретация результатов");
        // Ферритин's interpretation opens a screen of choices instead of a page.
        assertTrue(screen() instanceof SophisticatedScreen);
        tapRow(view(R.id.sophisticated_screen_list), "Женщины");
        assertTrue(html(R.id.header_test_webview).contains("10–120 мкг/л"));

        view(R.id.tabbar_button_analysis).performClick();
        idle(1000);
        // The analysis tab returns to the category list.
        tapRow(view(R.id.categories_screen_list), "Комплексные обследования");
        tapRow(view(R.id.tests_screen_list), "Здоровое сердце");
        tapRow(view(R.id.test_screen_list), "Состав комплекса");
        assertEquals("[Глюкоза, Общий анализ крови, Холестерин общий, Общая интерпретация]",
                rows(view(R.id.tests_screen_list)).toString());
        View footer = find(root(), "Общая интерпретация");
        while (!(footer.getParent() instanceof ListView)) footer = (View) footer.getParent();
        footer.performClick();
        idle(1000);
        assertTrue(html(R.id.header_test_webview).contains("оценивается отдельно"));
    }

    @Test
    public void aTapOnTheOrderRowBesideItsButtonLeavesTheTestScreenAsItIs() {
        startApp();
        tapRow(view(R.id.categories_screen_list), "Биохимия крови");
        tapRow(view(R.id.tests_screen_list), "Глюкоза");
        ViewController shown = screen();
        ListView list = view(R.id.test_screen_list);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(footer.findViewById(R.id.test_order) != null);
        // A point 2 px in from the footer's left edge, halfway down, lies beside the order button.
        // A down followed by an up 50 ms later makes a tap there.
        float x = footer.getLeft() + 2, y = footer.getTop() + footer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        assertSame(shown, screen());
        // The same six rows as the detail list above.
        assertEquals(6, rows(list).size());
    }

    @Test
    public void theStarKeepsAFavouriteAndRecentListsOpenedTestsNewestFirst() {
        startApp();
        tapRow(view(R.id.categories_screen_list), "Биохимия крови");
        tapRow(view(R.id.tests_screen_list), "Глюкоза");
        view(R.id.test_screen_favorite).performClick();
        assertTrue(view(R.id.test_screen_favorite).isSelected());
        back();
        tapRow(view(R.id.tests_screen_list), "Холестерин общий");
        view(R.id.test_screen_favorite).performClick();
        // Two taps on the star leave Холестерин общий unstarred, though it still counts as opened.
        view(R.id.test_screen_favorite).performClick();
        back();
        back();

        tapRow(view(R.id.categories_screen_list), "Избранное");
        assertEquals("[Глюкоза]", rows(view(R.id.tests_screen_list)).toString());
        back();
        tapRow(view(R.id.categories_screen_list), "Недавние");
        // Newest first: Холестерин общий was opened after Глюкоза.
        assertEquals("[Холестерин общий, Глюкоза]", rows(view(R.id.tests_screen_list)).toString());
        tapRow(view(R.id.tests_screen_list), "Глюкоза");
        // The star's state is kept with the test when it is opened again.
        assertTrue(view(R.id.test_screen_favorite).isSelected());
    }

    @Test
    public void typingInTheSearchBarListsTestsBySynonymAndATapOpensOne() {
        startApp();
        EditText search = view(R.id.searchbar_edittext);
        ListView results = view(R.id.tests_screen_list);
        // No Enter is sent here: typing alone filters the stored tests, and "сахар" matches
        // Глюкоза by synonym.
        search.setText("сахар");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("[Глюкоза]", rows(results).toString());
        tapRow(results, "Глюкоза");
        assertTrue(screen() instanceof TestScreen);
        assertTrue(html(R.id.header_test_webview).contains("Глюкоза"));
        back();

        ((EditText) view(R.id.searchbar_edittext)).setText("");
        // Clearing the field hides the results again.
        assertEquals(View.GONE, ((ListView) view(R.id.tests_screen_list)).getVisibility());
    }

    @Test
    public void aTestStoredWithoutSectionsIsFetchedStoredAndShown() throws Exception {
        startApp();
        // Removing test 102's content sections leaves it stored without its detail, so opening it
        // has to fetch the detail.
        DeleteBuilder<ContentSection, Integer> delete = DatabaseHelper.instance().getContentSectionDao().deleteBuilder();
        delete.where().eq("mTest_id", 102);
        delete.delete();

        tapRow(view(R.id.categories_screen_list), "Гематология");
        tapRow(view(R.id.tests_screen_list), "СОЭ (скорость оседания эритроцитов)");
        waitForScreen(TestScreen.class);
        assertEquals("[, Показания к назначению, Интерпретация результатов, Заказать]",
                rows(view(R.id.test_screen_list)).toString());
        // The fetched detail is stored with six sections, while the list shows two section rows.
        assertEquals(6, DatabaseHelper.instance().getTestDao().queryForId(102).getContentSections().size());
        tapRow(view(R.id.test_screen_list), "Интерпретация результатов");
        assertTrue(html(R.id.header_test_webview).contains("мм/ч"));
    }

    @Test
    public void testsAndCategoriesTheDatabaseLacksAreFetchedOrLeftAndAFailedFetchShowsTheError() throws Exception {
        startApp();
        DatabaseHelper db = DatabaseHelper.instance();
        storeTestTheServerLacks(db);
        tapRow(view(R.id.categories_screen_list), "Биохимия крови");
        tapRow(view(R.id.tests_screen_list), "Гомоцистеин");
        // The server lacks this test, so its fetch fails: the error shows and the category's list
        // stays.
        waitUntil("the error", () -> activity.getString(R.string.connection_error).equals(alertMessage()));
        assertTrue(screen() instanceof TestsScreen);
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);

        // dropped while listed, as by an update that failed midway: a tapped test is fetched, a category does nothing
        db.getTestDao().deleteById(202);
        // Test 202 was deleted while still listed; tapping it fetches it and opens it.
        tapRow(view(R.id.tests_screen_list), "Холестерин общий");
        waitForScreen(TestScreen.class);
        assertTrue(html(R.id.header_test_webview).contains("Холестерин общий"));
        back();
        back();
        db.getCategoryDao().deleteById(2727);
        ViewController root = screen();
        tapRow(view(R.id.categories_screen_list), "Гематология");
        // With category 2727 deleted, tapping its row leaves the same screen shown.
        assertSame(root, screen());
    }

    /** A test stored without its detail that the lab's server no longer has (its detail request fails). */
    private static void storeTestTheServerLacks(DatabaseHelper db) throws Exception {
        // Written out in full because org.junit.Test is imported under the short name.
        ru.belsania.plus.domain.Test gone = new ru.belsania.plus.domain.Test();
        gone.setTestId(999);
        gone.setTitle("Гомоцистеин");
        // Typed "simple" and stored with no content sections, so it is listed and opening it needs
        // a fetch.
        gone.setType("simple");
        db.getTestDao().create(gone);
        // Linked to category 2738, the category from whose list the tests then open it.
        db.getTestCategoryDao().create(new MTestCategory(gone, db.getCategoryDao().queryForId(2738)));
    }

    @Test
    public void settingsAndAboutUpdateTheDatabaseWithProgressAndStoreTheDate() throws Exception {
        startApp();
        // The menu key opens settings.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitForScreen(SettingsScreen.class);
        TextView date = view(R.id.settings_last_update_date);
        // The date stored with the app's database.
        assertTrue(date.getText().toString().contains("2012-08-25"));

        // offline: an error, and the database is kept
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the update shows the connection error at once and the 13 stored
        // tests remain. The network is restored afterwards so the next update can run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(R.id.settings_update_button).performClick();
        assertEquals(activity.getString(R.string.connection_error), alertMessage());
        assertEquals(13, DatabaseHelper.instance().getTestDao().countOf());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Clears the record of shown dialogs, so progressMessages and waitForUpdate see only this
        // update's dialogs.
        ShadowDialog.reset();
        view(R.id.settings_update_button).performClick();
        waitForUpdate();
        List<String> progress = progressMessages();
        assertTrue(progress.toString(), progress.containsAll(Arrays.asList(
                "Загрузка категории (1/6)", "Загрузка анализа «Общий анализ крови»\n(1/13)")));
        // Locale.UK fixes the ASCII digits and the pattern used to find today's date in the label.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
        assertTrue(date.getText().toString(), date.getText().toString().contains(today));
        assertEquals(13, DatabaseHelper.instance().getTestDao().countOf());

        ShadowDialog.reset();
        view(R.id.tabbar_button_about).performClick();
        idle(1000);
        // About's update button runs the same update.
        view(R.id.about_button_update).performClick();
        waitForUpdate();
        // the details' synonyms are stored: local search still finds by them
        assertEquals("[СОЭ (скорость оседания эритроцитов)]", titles(DatabaseHelper.instance().findTests("воспаление")));
    }

    @Test
    public void aboutQuestionsAsksToLoadANewerFaqThenStoresListsAndATapShowsTheAnswer() {
        startApp();
        view(R.id.tabbar_button_about).performClick();
        idle(1000);
        // the server's FAQ (1 June 2024) is newer than the app's: declined, the stored (empty) list shows
        view(R.id.about_button_questions).performClick();
        waitUntil("the update prompt", () -> activity.getString(R.string.about_alert_message).equals(alertMessage()));
        tapAlertButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof QuestionsScreen);
        assertEquals(0, DatabaseHelper.instance().getQuestions().size());
        back();
        view(R.id.about_button_questions).performClick();
        waitUntil("the update prompt", () -> activity.getString(R.string.about_alert_message).equals(alertMessage()));
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitForScreen(QuestionsScreen.class);
        // Accepting the prompt stores the server's two questions.
        assertEquals(2, DatabaseHelper.instance().getQuestions().size());
        assertEquals("[Как подготовиться к сдаче крови?, Когда будут готовы результаты?]",
                rows(view(R.id.questions_list)).toString());
        tapRow(view(R.id.questions_list), "Когда будут готовы результаты?");
        assertTrue(screen() instanceof QuestionsAnswerScreen);
        assertTrue(html(R.id.question_answer).contains("Срок выполнения указан"));
        back();
        back();

        // loaded since the server's date: no prompt; offline: the stored list, opened once
        view(R.id.about_button_questions).performClick();
        waitForScreen(QuestionsScreen.class);
        back();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(R.id.about_button_questions).performClick();
        idle(3000);
        // Offline, the stored list shows its two rows. A single back reaches AboutScreen, so only
        // one questions screen was opened.
        assertEquals(2, rows(view(R.id.questions_list)).size());
        back();
        assertTrue(screen() instanceof AboutScreen);
    }

    @Test
    public void aboutLinkOpensTheSiteInABrowser() {
        startApp();
        view(R.id.tabbar_button_about).performClick();
        idle(1000);
        view(R.id.about_button_link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // An ACTION_VIEW intent for the site's address, which the system hands to a browser.
        assertEquals("http://clinic-portal.example", intent.getDataString());
    }

    @Test
    public void categoryListsKeepComplexAndUntypedTestsOnlyInTheComplexCategory() throws Exception {
        startApp();
        DatabaseHelper db = DatabaseHelper.instance();
        // Complex test 501 is also linked to 2738. Test 202 loses its type and is linked to 3114.
        db.getTestCategoryDao().create(new MTestCategory(db.getTestDao().queryForId(501), db.getCategoryDao().queryForId(2738)));
        ru.belsania.plus.domain.Test cholesterol = db.getTestDao().queryForId(202);
        cholesterol.setType(null);
        db.getTestDao().update(cholesterol);
        db.getTestCategoryDao().create(new MTestCategory(cholesterol, db.getCategoryDao().queryForId(3114)));

        tapRow(view(R.id.categories_screen_list), "Биохимия крови");
        // Биохимия крови then lists neither the complex nor the untyped Холестерин общий.
        assertEquals("[Глюкоза, Ферритин]", rows(view(R.id.tests_screen_list)).toString());
        view(R.id.tabbar_button_analysis).performClick();
        idle(1000);
        tapRow(view(R.id.categories_screen_list), "Комплексные обследования");
        // The complex category lists both complexes and the untyped test.
        assertEquals("[Комплекс «Здоровое сердце», Комплекс «Щитовидная железа», Холестерин общий]",
                rows(view(R.id.tests_screen_list)).toString());
    }

    @Test
    public void aCategoryAnswerWithAComplexTestAheadLinksTheTestsAfterItToThatCategory() throws Throwable {
        startApp();
        // a category's answer as fetchCategory parses it, the category's id given as an attribute
        String test = "<id>%d</id><code>%s</code><price_old>%s</price_old><price_new>%s</price_new><type>%s</type><complex>%d</complex>";
        // The answer is for category 2715 and lists complex 502 before simple 303. It goes
        // straight to the extractor as a top-level input.
        CategoryResponseExtractor.instance().extract(new MainXmlInputData("<root><data><category id=\"2715\">Гормоны</category>"
                + "<test>Комплекс «Щитовидная железа»" + String.format(test, 502, "5.2", "1100.00", "850.00", "complex", 1) + "</test>"
                + "<test>Т4 свободный" + String.format(test, 303, "3.3", "550.00", "480.00", "simple", 0) + "</test>"
                + "</data></root>"), InputData.TOPLEVEL);

        tapRow(view(R.id.categories_screen_list), "Комплексные обследования");
        // Only the two complexes: 303, which follows 502 in the answer, is not listed here.
        assertEquals("[Комплекс «Здоровое сердце», Комплекс «Щитовидная железа»]", rows(view(R.id.tests_screen_list)).toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenShowsTheTwoPanesWithSwitcherSearchDetailAndSettings() throws Exception {
        startApp();
        // The large qualifier gives the two-pane categories screen.
        assertTrue(screen() instanceof CategoriesTabletScreen);
        DatabaseHelper db = DatabaseHelper.instance();
        DeleteBuilder<ContentSection, Integer> delete = db.getContentSectionDao().deleteBuilder();
        delete.where().eq("mTest_id", 202);
        delete.delete();
        // Marks test 101 as opened 30 days ago. The 30L keeps the product a long: 30 × 24 × 3600 ×
        // 1000 = 2,592,000,000, beyond int's 2,147,483,647.
        db.getTestDao().updateRaw("UPDATE test SET mIsRecent = 1, mRecentTime = ? WHERE id = 101",
                String.valueOf(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));

        ListView list = view(R.id.categories_screen_list);
        // The root order on the large layout.
        assertEquals("[Комплексные обследования, Общеклинические исследования, Гормоны, Биохимия крови, Гематология]",
                rows(list).toString());
        tapRow(list, "Биохимия крови");
        // A tapped category's tests replace the categories in the same list.
        assertEquals("[Глюкоза, Ферритин, Холестерин общий]", rows(list).toString());
        // stored without sections: fetched into the tapped test and shown
        tapRow(list, "Холестерин общий");
        waitUntil("the fetched detail", () -> html(R.id.test_webview).contains("исключить жирную пищу"));
        // The fetched detail is stored: five sections for test 202.
        assertEquals(5, db.getTestDao().queryForId(202).getContentSections().size());
        // Stars Холестерин общий, which is checked later in Избранное.
        view(R.id.test_screen_favorite).performClick();
        tapRow(list, "Глюкоза");
        assertTrue(html(R.id.test_webview).contains("Строго натощак"));

        back();
        tap("Избранное");
        assertEquals("[Холестерин общий]", rows(list).toString());
        tap("Недавние");
        // Newest first, with test 101 last because of its month-old time.
        assertEquals("[Глюкоза, Холестерин общий, Общий анализ крови]", rows(list).toString());
        ((EditText) view(R.id.searchbar_edittext)).setText("воспаление");
        assertEquals("[СОЭ (скорость оседания эритроцитов)]", rows(list).toString());

        // The right pane's left logo button opens settings and hides the list.
        view(R.id.right_side).findViewById(R.id.logo_bar_left_btn).performClick();
        assertEquals(View.GONE, list.getVisibility());
        view(R.id.settings_update_button).performClick();
        waitForUpdate();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
        assertTrue(((TextView) view(R.id.settings_last_update_date)).getText().toString().contains(today));
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenFetchesACategoryOrTestTheDatabaseLacksAndShowsAFailedFetch() throws Exception {
        startApp();
        DatabaseHelper db = DatabaseHelper.instance();
        storeTestTheServerLacks(db);
        // dropped, as by an update that failed midway
        db.getCategoryDao().deleteById(2727);
        ListView list = view(R.id.categories_screen_list);
        tapRow(list, "Гематология");
        // Category 2727 is missing, so tapping its row fetches it. The wait ends once its three
        // tests are listed.
        waitUntil("the fetched category", () -> rows(list).size() == 3);
        assertEquals("[Общий анализ крови, СОЭ (скорость оседания эритроцитов), Ретикулоциты]", rows(list).toString());
        // Test 103 is deleted while listed; tapping it fetches its detail.
        db.getTestDao().deleteById(103);
        tapRow(list, "Ретикулоциты");
        waitUntil("the fetched detail", () -> html(R.id.test_webview).contains("0,5–2,0 %"));
        back();
        assertEquals("[Комплексные обследования, Общеклинические исследования, Гормоны, Биохимия крови, Гематология]",
                rows(list).toString());

        tapRow(list, "Биохимия крови");
        // The test stored by storeTestTheServerLacks fails to fetch, so the connection error
        // shows.
        tapRow(list, "Гомоцистеин");
        waitUntil("the error", () -> activity.getString(R.string.connection_error).equals(alertMessage()));
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        back();

        // a link to a sub-test no longer stored leaves the detail as it is
        tapRow(list, "Комплексные обследования");
        tapRow(list, "Комплекс «Здоровое сердце»");
        // Test 201 is deleted after the complex is shown. Its link still returns true from
        // shouldOverrideUrlLoading, so the WebView does not load it, and no modal opens.
        db.getTestDao().deleteById(201);
        WebView detail = view(R.id.test_webview);
        assertTrue(shadowOf(detail).getWebViewClient().shouldOverrideUrlLoading(detail, "http://test.test/201"));
        assertEquals(View.GONE, view(R.id.modal_frame_layout).getVisibility());
    }

    /** Waits for the update's progress through each of the 13 tests' details, then for its end. */
    private void waitForUpdate() {
        // Each pass waits for "(n/13)" in any progress message, for n from 1 to 13, before the
        // completion alert.
        for (int step = 1; step <= 13; step++) {
            // Declared inside the loop, so the lambda captures an effectively final value for each
            // step.
            String progress = "(" + step + "/13)";
            waitUntil(progress, () -> progressMessages().toString().contains(progress));
        }
        waitUntil("update complete", () -> "Обновление завершено".equals(alertMessage()));
    }

    private List<String> progressMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only ProgressDialog messages are collected; other dialogs are skipped.
            if (dialog instanceof ProgressDialog) messages.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
        }
        return messages;
    }

    private static String titles(List<ru.belsania.plus.domain.Test> tests) {
        List<String> titles = new ArrayList<>();
        for (ru.belsania.plus.domain.Test test : tests) titles.add(test.getTitle());
        // Returns a "[A, B]" string, the same form as rows(...).toString().
        return titles.toString();
    }

    private String html(int webViewId) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) view(webViewId)).getLastLoadDataWithBaseURL();
        // Gives "" when nothing was loaded, so contains checks fail as assertions instead of
        // throwing NullPointerException.
        return loaded == null ? "" : loaded.data;
    }
}
