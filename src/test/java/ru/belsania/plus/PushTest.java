/*
 * Robolectric tests of push handling. The server side, a registered user with a finished order and
 * its results token, is set up with call requests. push sends the broadcast that GCM would send,
 * checks that the receiver started GcmIntentService, and runs that service by hand. Then the tests
 * check the notification, the alert shown in the foreground, or the intent that tapping the
 * notification starts. A background case must pause the controller before the push and deliver the
 * tapped intent before it resumes. One test also records the client's requests to check that the
 * device token is sent at login and logout.
 */
package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.belsania.plus.exchange.interaction.HttpOperations;
import ru.belsania.plus.view.screens.account.VoteScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as GCM delivers them, and the device token: the lab's side (a user with a done order) is made
 * through requests to the stub server, the app is driven as the user drives it.
 */
public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test registers a user with its own
     * address.
     */
    private final String email = "push" + System.nanoTime() + "@example.com";
    private void registerUser() throws Exception {
        call("user_registration.php?last_name=Petrov&name=Petr&sex=M&email=" + email
                + "&phone=79990000000&pass=secret&birth_day=1&birth_month=2&birth_year=1980");
    }

    /** Registers the user and makes an order of his, paid at the billing and taken 5 days ago (done): {id, token}. */
    private String[] doneOrder() throws Exception {
        registerUser();
        String id = String.valueOf(order(5, true, 1102, 101));
        // Takes the token as the word characters between /results/ and _results.pdf in the order
        // data, so ".../results/ab12_results.pdf" gives "ab12". Pushes build their file names from
        // this token.
        Matcher token = Pattern.compile("/results/(\\w+)_results\\.pdf").matcher(call("order_data.php?order_id=" + id));
        assertTrue(token.find());
        return new String[]{id, token.group(1)};
    }

    /** Sends the broadcast GCM would and runs the service the receiver starts. */
    private void push(String type, String orderId, String refering, String messageType) {
        // The action and package send the intent to the app's own receiver. Extras left null stand
        // for fields the push does not carry.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", type).putExtra("message", "Push " + type)
                .putExtra("order_id", orderId).putExtra("refering", refering).putExtra("message_type", messageType);
        app.sendBroadcast(gcm);
        idle(100);
        // Robolectric only records that the service was started, so the service is built from the
        // recorded intent and onHandleIntent is called on it directly.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Lets the work the service posted, such as the notification or the alert, run before the
        // checks.
        idle(1000);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the push's notification: the intent it starts. */
    private Intent tapNotification(String message) throws Exception {
        Notification notification = notifications().getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent records the activity it starts, and that intent is returned.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private void login() {
        view(R.id.tabbar_button_account).performClick();
        idle(1000);
        logIn("Войти", email, "secret");
        waitUntil("login", () -> shows("Petrov Petr"));
    }

    @Test
    public void resultsPushOpensThePdfFromTheNotificationAndAtOnceInTheForeground() throws Exception {
        String[] order = doneOrder();
        // A made-up viewer activity with a filter for application/pdf lets an ACTION_VIEW intent
        // for a PDF resolve to an activity when "Показать" is tapped.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);

        // in the background: a notification; tapping it starts the app, whose root screen shows the dialog
        push("incomplete", order[0], order[1] + "_incomplete.pdf", null);
        // A fresh activity is built from the notification's intent, replacing the controller and
        // activity that the AppTest helpers use.
        controller = Robolectric.buildActivity(UIMain.class, tapNotification("Push incomplete")).setup();
        activity = controller.get();
        // The same 2500 ms that StartTest needs for the splash to pass.
        idle(2500);
        assertEquals("Push incomplete", alertMessage());
        tap("Показать");
        pdf(order[0]);

        // in the foreground: the dialog at once
        push("completed", order[0], order[1] + "_results.pdf", null);
        assertEquals("Push completed", alertMessage());
        tap("Показать");
        pdf(order[0]);
    }

    @Test
    public void votePushOpensTheVoteOfItsOrderInTheForegroundAndFromTheNotification() throws Exception {
        String[] order = doneOrder();
        startApp();
        login();

        push("vote", order[0], null, null);
        assertEquals("Push vote", alertMessage());
        tap("Оставить отзыв");
        waitUntil("the first question", () -> screen() instanceof VoteScreen && shows("Как вы оцениваете работу медсестры?"));

        // in the background the running app gets the notification's intent
        Object first = screen();
        controller.pause();
        push("vote", order[0], null, null);
        // The notification's intent is delivered to the paused activity as a new intent, and the
        // activity then resumes.
        controller.newIntent(tapNotification("Push vote")).resume();
        assertEquals("Push vote", alertMessage());
        tap("Оставить отзыв");
        waitUntil("the vote again", () -> screen() instanceof VoteScreen && screen() != first && shows("Как вы оцениваете работу медсестры?"));
    }

    @Test
    public void loginAndLogoutSendTheTokenRegisteredAtStart() throws Exception {
        registerUser();
        // The static registration id is cleared so that this start registers anew and the wait
        // below can see it being set.
        Field regId = UIMain.class.getDeclaredField("sRegId");
        regId.setAccessible(true);
        regId.set(null, null);
        Field client = HttpOperations.class.getDeclaredField("client");
        client.setAccessible(true);
        // The interceptor is added to the static client behind HttpOperations, so it sees every
        // request the app makes during the test.
        DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
        // A thread-safe list, because the interceptor runs on the client's threads while the test
        // reads it afterwards.
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpRequestInterceptor record = (request, context) -> requests.add(request.getRequestLine().getUri());
        http.addRequestInterceptor(record);
        try {
            startApp();
            waitUntil("the registration", () -> UIMain.getRegId() != null);
            assertEquals(GoogleCloudMessaging.getInstance(app).register(), UIMain.getRegId());
            login();
            tap("Выйти");
            tapAlertButton(AlertDialog.BUTTON_POSITIVE);
            waitUntil("logout", () -> shows("Войти"));
        } finally {
            // The client is static and shared, so the interceptor is removed even if a step fails.
            http.removeRequestInterceptorByClass(record.getClass());
        }
        String token = "device_token=" + UIMain.getRegId();
        // Both the login request and the logout request must carry the token that was registered
        // at start.
        assertTrue(requests.stream().anyMatch(r -> r.contains("/user_auth.php?") && r.contains(token)));
        assertTrue(requests.stream().anyMatch(r -> r.contains("/user_logout.php?") && r.contains(token)));
    }

    @Test
    public void unknownTypesAndNonMessagesShowNothing() throws Exception {
        // a "deleted messages" notice from GCM posts no notification
        push("completed", "1", "x_results.pdf", GoogleCloudMessaging.MESSAGE_TYPE_DELETED);
        // A message of the deleted type must post no notification at all.
        assertEquals(0, notifications().size());
        // the type is matched exactly: no dialog, in the foreground or from the notification
        startApp();
        // "Vote" differs from "vote" only in case; the push still posts a notification, whose tap
        // is checked next.
        push("Vote", "1", null, null);
        assertNull(alertMessage());
        controller.pause();
        push("Vote", "1", null, null);
        controller.newIntent(tapNotification("Push Vote")).resume();
        assertNull(alertMessage());
    }
}
