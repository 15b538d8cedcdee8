package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.utils.navigation.ViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts UIMain as the user does, with the app's singletons and its files
 * under /sdcard/bionlab reset, and drives the screens by their texts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Singletons that keep state between tests in one class loader. */
    private static final String[] SINGLETONS = {
            "utils.navigation.NavigationManager", "navigation.NavigationTabTracker", "utils.Resources",
            "db.DatabaseHelper", "db.TempDatabaseHelper", "services.UpdateDataService",
            "services.SettingsService", "services.ValidationService", "utils.concurrency.CTHandler"};

    protected ActivityController<UIMain> controller;
    protected UIMain activity;

    @Before
    public void resetApp() throws Exception {
        deleteTree(new File("/sdcard/bionlab"));
        resetSingletons();
        GcmIntentService.isBackground = true;
        // loopj holds a finished request's handler only weakly until the main looper, which the
        // tests run in steps, delivers its answer: the tests keep the requests so that no garbage
        // collection in between loses an answer.
        REQUESTS.clear();
        requests = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
            @Override
            public Future<?> submit(Runnable request) {
                REQUESTS.add(request);
                return super.submit(request);
            }
        };
        Field client = HttpOperations.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).setThreadPool(requests);
    }

    private ThreadPoolExecutor requests;
    private static final List<Runnable> REQUESTS = Collections.synchronizedList(new ArrayList<Runnable>());

    /** A request still running would answer into the next test. */
    @After
    public void finishRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        ShadowDialog.reset();
    }

    /** Launches UIMain and passes the splash; the root screen is then shown. */
    protected UIMain startApp() {
        controller = Robolectric.buildActivity(UIMain.class).setup();
        activity = controller.get();
        idle(2500);
        return activity;
    }

    /**
     * The system restores the app's process: UIMain, stopped in the background, saves its state and
     * dies with the process; a new process (singletons anew, files and cookies kept) creates it again
     * from that state, and the splash passes.
     */
    protected void restoreProcess() throws Exception {
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        resetSingletons();
        controller = Robolectric.buildActivity(UIMain.class).setup(state);
        activity = controller.get();
        idle(2500);
    }

    /** The singletons anew, as in a new process. */
    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("ru.belsania.plus." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && (field.getType() == type || field.getType() == android.os.Handler.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper for the given time of the app's clock. */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the server's answers reach the main thread until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.getAsBoolean()) {
                idle(1000);
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Asks the lab server through the app's own client, so in the app's session; returns the body. */
    protected String call(String pathAndQuery) {
        String[] body = {null};
        HttpOperations.get("https://service.example/mobile_app/" + pathAndQuery, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body[0] = "failed: " + error;
            }
        });
        waitUntil(pathAndQuery, () -> body[0] != null);
        return body[0];
    }

    protected static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** An order of the tests at the interval, taken daysAgo days ago (negative: ahead), paid at the billing when asked. */
    protected int order(int daysAgo, boolean paid, int interval, int... tests) {
        for (int test : tests) call("basket_add.php?test_id=" + test);
        call("session.php?action=save_interval_id&interval_id=" + interval);
        call("session.php?action=save_date_for_taking&date_for_taking="
                + LocalDate.now().minusDays(daysAgo).format(DAY));
        String reply = call("order_create.php");
        int id = Integer.parseInt(reply.replaceAll(".*<order_id>(\\d+)</order_id>.*", "$1"));
        if (paid) pay(id);
        return id;
    }

    /** The test pays the order at the billing: its stand-in's record of paid orders (see stubs/start-server.sh). */
    protected void pay(Object orderId) {
        try {
            Files.write(Paths.get("target/stub-server/paid"), (orderId + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the button that opens the login alert, fills it in and taps its positive button. */
    protected void logIn(String button, String email, String password) {
        tap(button);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The PDF viewer's intent the app started, and the text of the file it names. */
    protected String pdf(Object order) throws IOException {
        waitUntil("the viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        File file = new File(intent.getData().getPath());
        assertEquals(order + ".pdf", file.getName());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        return text;
    }

    protected ViewController screen() {
        return NavigationManager.instance().peek();
    }

    protected void waitForScreen(Class<?> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen()));
    }

    protected View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The texts shown on the activity's window, in order. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectAll(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    protected boolean shows(String text) {
        for (String shown : texts()) if (shown.contains(text)) return true;
        return false;
    }

    /** Taps the shown view whose text is the given one (or the row of a list that shows it). */
    protected void tap(String text) {
        View view = find(root(), text);
        if (view == null && root() != activity.getWindow().getDecorView()) {
            view = find(activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            fail("nothing shows \"" + text + "\" among " + texts());
        }
        tapView(view);
    }

    protected void tapView(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView && !(row.getParent() instanceof android.widget.Gallery)) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle(1000);
                return;
            }
            if (row.isClickable() || row.hasOnClickListeners()) {
                row.performClick();
                idle(1000);
                return;
            }
        }
        view.performClick();
        idle(1000);
    }

    protected View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row texts of a list, whether laid out or not. */
    protected List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectAll(adapter.getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** Taps the row of the list whose texts hold the given text. */
    protected void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                idle(1000);
                return;
            }
        }
        fail("no row shows \"" + text + "\" among " + rows);
    }

    private static void collectAll(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectAll(group.getChildAt(i), texts);
        }
    }

    /**
     * A view of the screen on top, else of the activity: under Robolectric the screens left behind
     * stay in the window, hidden.
     */
    protected <T extends View> T view(int id) {
        T view = screen() == null ? null : screen().view().view().findViewById(id);
        if (view == null) view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    protected void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    /** The message of the alert shown last. */
    protected String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected void tapAlertButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle(1000);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
