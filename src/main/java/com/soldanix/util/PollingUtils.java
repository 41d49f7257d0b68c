/*
 * Schedules a service to be started repeatedly by the system alarm clock.
 */
package com.soldanix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts the polling alarm.
 */
public class PollingUtils {

	/**
	 * Sets a repeating alarm that starts the service cls with the given action now and then every
	 * given number of seconds. The same service and action give the same PendingIntent, so a later
	 * call replaces the earlier alarm instead of adding a second one.
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// FLAG_IMMUTABLE meets newer Android's rule that a PendingIntent declare its mutability.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// ELAPSED_REALTIME counts from boot and, lacking WAKEUP, does not wake a sleeping device;
		// a trigger time of now makes the first start happen at once.
		long triggerAtTime = SystemClock.elapsedRealtime();
		// The long multiplier keeps large periods from overflowing int: 3,000,000 s gives
		// 3,000,000,000 ms.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L, pendingIntent);
	}
}
