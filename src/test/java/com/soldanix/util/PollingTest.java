/*
 * Checks the background message polling end to end. A boot broadcast and MainActivity together
 * must leave exactly one hourly alarm. That alarm's saved intent is then used to start
 * PollingService by hand. The test expects one notification per message the backend holds for the
 * account, in the backend's order.
 */
package com.soldanix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.soldanix.itracktouge.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class PollingTest extends AppTest {

	@Test
	public void oneHourlyAlarmFromMainAndBootPollsTheMessagesIntoNotifications() throws Exception {
		String account = register("Toyota", "86");
		Intent signedIn = signIn(account);
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The boot broadcast comes first; the test waits for its alarm before MainActivity adds
		// its own.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
		assertEquals("the boot receiver's and MainActivity's alarm are one", 1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

		// The intent saved in the alarm's PendingIntent is what the alarm would deliver.
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.ACTION, poll.getAction());
		// The service is run directly with that intent instead of firing the alarm.
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the same messages from the backend, as push1, push2 and so on up to the first
		// missing key, to know what to expect.
		JSONObject pushes = post("016", new JSONObject().put("loginid", account));
		List<String> expected = new ArrayList<>();
		for (int i = 1; pushes.has("push" + i); i++) {
			expected.add(pushes.getString("push" + i));
		}
		assertEquals("the seeded messages", 2, expected.size());
		waitFor(() -> shadowOf(manager).size() == expected.size());
		for (int i = 0; i < expected.size(); i++) {
			// Expects notification ids 1 to n in message order.
			Notification shown = shadowOf(manager).getNotification(i + 1);
			assertEquals(expected.get(i), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
	}
}
