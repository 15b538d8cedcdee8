/*
 * Forwards every broadcast it receives to GcmIntentService as a started service, using a copy of
 * the intent that keeps its action, data and extras but targets that service explicitly.
 */
package ru.belsania.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the messages GCM delivers to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, GcmIntentService.class));
	}
}
