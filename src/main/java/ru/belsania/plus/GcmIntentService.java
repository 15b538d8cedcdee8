/*
 * Handles GCM push intents on the IntentService worker thread and acts only on ordinary messages
 * whose extras are non-empty. When the static isBackground flag is true it posts a system
 * notification whose intent forwards all extras to UIMain. Otherwise it posts a dialog runnable to
 * the main looper. The static getPushRunnable maps the extras' "type" field through PushType to
 * that dialog: the two result types offer a PDF download through FileDownloadHelper, and the vote
 * type opens VoteScreen through NavigationManager. isBackground is shared static state that other
 * code must keep current, because it alone picks between notification and dialog.
 */
package ru.belsania.plus;

import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.belsania.plus.domain.Order;
import ru.belsania.plus.storage.FileDownloadHelper;
import ru.belsania.plus.utils.Resources;
import ru.belsania.plus.utils.navigation.NavigationManager;
import ru.belsania.plus.view.screens.account.VoteScreen;

public class GcmIntentService extends IntentService {

	/**
	 * A fixed id, so each new push notification replaces the one still shown.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private static final String TAG = "GCM";
	/**
	 * Starts true, so pushes become notifications until other code sets this to false; it is read
	 * on the worker thread in onHandleIntent.
	 */
	public static boolean isBackground = true;

	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE_ACTION";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// It's an error.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// Deleted messages on the server.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// It's an ordinary message.
				Log.i(TAG, "Received: " + extras.toString());

				// Background pushes go to the status bar; foreground pushes become an in-app
				// dialog.
				if (isBackground) { // if app is in background send notification
					sendNotification(extras);
				} else { // else show dialog
					Runnable mRunnablePush = getPushRunnable(extras);
					// onHandleIntent runs on a worker thread, and dialogs must be built and shown
					// on the UI thread, so the runnable is posted to the main looper.
					Handler mHandlerPush = new Handler(Looper.getMainLooper());
					mHandlerPush.post(mRunnablePush);
				}
			}
		}
	}

	/**
	 * Get runnable according to 'type' field from push data
	 * 
	 * @param extras
	 *            push data
	 * @return runnable showing the matching dialog, or null for an unknown type
	 */
	public static Runnable getPushRunnable(final Bundle extras) {
        // The activity is read inside run(), so the dialog attaches to whichever activity
        // Resources holds when the runnable executes, not when it was created.
        final Resources resources = Resources.instance();
		String type = extras.getString("type");
		// A missing or unrecognized "type" gives null here, and the method returns null, so
		// callers get no runnable.
		PushType pushType = PushType.getType(type);
		if (pushType == null) {
			return null;
		}

		switch (pushType) {
		// INCOMPLETE and COMPLETED build the same dialog. For example, order_id "123" and refering
		// "abc" download ".../results/abc" and save it as "123.pdf".
		case INCOMPLETE:
			return new Runnable() {
				@Override
				public void run() {
					String message = extras.getString("message");
					final String orderId = extras.getString("order_id");
					final String refering = extras.getString("refering");
                    AlertDialog.Builder builder = new AlertDialog.Builder(resources.activity());
                    builder.setMessage(message);
					builder.setPositiveButton(R.string.push_alert_show,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url = "https://results-portal.example/results/"
											+ refering;
									String fileName = orderId + ".pdf";
									new FileDownloadHelper().downloadFile(url, fileName);
								}
							});
					builder.setNegativeButton(R.string.push_alert_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			};
		case COMPLETED:
			return new Runnable() {
				@Override
				public void run() {
					String message = extras.getString("message");
					final String orderId = extras.getString("order_id");
					final String refering = extras.getString("refering");
                    AlertDialog.Builder builder = new AlertDialog.Builder(resources.activity());
                    builder.setMessage(message);
					builder.setPositiveButton(R.string.push_alert_show,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url = "https://results-portal.example/results/"
											+ refering;
									String fileName = orderId + ".pdf";
									new FileDownloadHelper().downloadFile(url, fileName);
								}
							});
					builder.setNegativeButton(R.string.push_alert_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			};
		case VOTE:
			return new Runnable() {
				@Override
				public void run() {
					String message = extras.getString("message");
					// GCM extras are strings, as in the other cases.
					final int orderId = Integer.parseInt(extras.getString("order_id"));

                    AlertDialog.Builder builder = new AlertDialog.Builder(resources.activity());
					builder.setMessage(message);
					builder.setPositiveButton(R.string.push_alert_review_add,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    // The Order carries only its id; VoteScreen receives nothing
                                    // else about it.
                                    Order order = new Order();
                                    order.id = orderId;
                                    NavigationManager.instance().forward(new VoteScreen(order));
								}
							});
					builder.setNegativeButton(R.string.push_alert_review_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			};
		// Reached only if a PushType constant is added without its own case.
		default:
			return null;
		}
	}

	private NotificationManager mNotificationManager;

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, UIMain.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing UIMain instance is brought forward and
		// receives the new intent instead of a second copy being started.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtras(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the extras of the
		// latest push overwrite those of an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.icon_new)
				.setContentTitle("Medtest")
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(extras.getString("message")))
				.setContentText(extras.getString("message")).setAutoCancel(true);

		// DEFAULT_ALL turns on the default sound, vibration and lights.
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Maps the server's "type" strings to the three dialog kinds handled in getPushRunnable.
	 */
	public enum PushType {
		INCOMPLETE("incomplete"),
		COMPLETED("completed"),
		VOTE("vote");

		private String serverRepresentation;

		private PushType(String serverRepresentaion) {
			this.serverRepresentation = serverRepresentaion;
		}

		/**
		 * Linear, case-sensitive match against each constant. A null argument matches nothing,
		 * because equals(null) is false, and returns null.
		 */
		public static PushType getType(String serverRepresentation) {
			for (PushType curentpushType : PushType.values()) {
				if (curentpushType.serverRepresentation
						.equals(serverRepresentation)) {
					return curentpushType;
				}
			}
			return null;
		}
	}

}
