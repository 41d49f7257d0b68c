/*
 * Drives the timer screen through two simulated laps of speedway SPEEDWAY by feeding GPS fixes at
 * its start, three section points and end, with the main looper's clock advanced between fixes.
 * Each test first calls driveTwoLaps, which signs in a new account, opens the timer through the
 * speedway page and the Message2Activity notice, and fills mTimer and mAlerts. The tests then read
 * that shared state. The first test checks the saved record, the lap times, the fastest flag and
 * the speedway's completion mark. The second checks the alerts shown to a paying user.
 */
package com.soldanix.itracktouge.view.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.soldanix.itracktouge.record_for_laps.IRecordForLapsModel;
import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.view.Message2Activity;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.view.record_content.RecordContentActivity;
import com.soldanix.itracktouge.widget.TimerAlarmDialog;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class TimerActivityTest extends AppTest {

	/**
	 * Must be an id the backend lists in the speedway tab's area list, or positionOf fails the
	 * test.
	 */
	private static final String SPEEDWAY = "1001";

	/**
	 * Set by driveTwoLaps; the tests read the finished timer from it.
	 */
	private TimerActivity mTimer;
	/** Summaries of the alerts shown, as "type:summary". */
	private final List<String> mAlerts = new ArrayList<>();

	@Test
	public void twoLapsBecomeARecordAndTheMapIsCompleted() throws Exception {
		// With paid false the account is a trial user, so no timer_alarm fragment is expected.
		driveTwoLaps(false);
		assertEquals("a trial user gets no alert", new ArrayList<String>(), mAlerts);

		// Ending the session closes the timer, and the two laps become one record.
		mTimer.findViewById(R.id.timer_end).performClick();
		assertTrue(mTimer.isFinishing());

		// Tab 0 holds the records list; openTab does not wait for an area list on it.
		NavigationActivity records = openTab(0);
		ListView list = (ListView) records.findViewById(R.id.records_list);
		assertEquals(1, list.getAdapter().getCount());
		// The click starts RecordContentActivity, which is built here from the intent that was
		// started.
		list.performItemClick(null, 0, 0);
		RecordContentActivity content = Robolectric.buildActivity(RecordContentActivity.class,
				waitForStarted(records, RecordContentActivity.class)).setup().get();
		ListView laps = (ListView) content.findViewById(R.id.record_content_list);
		assertEquals(2, laps.getAdapter().getCount());
		IRecordForLapsModel.Data lap1 = (IRecordForLapsModel.Data) laps.getAdapter().getItem(0);
		// A lap is four legs (start, sections 1 to 3, end): 4 × 30 s = 120 s gives 02:00.0, and 4
		// × 25 s = 100 s gives 01:40.0.
		IRecordForLapsModel.Data lap2 = (IRecordForLapsModel.Data) laps.getAdapter().getItem(1);
		// the legs' 30 s and 25 s, plus the few ms that Robolectric's frames add to the clock
		assertTrue(lap1.getTime(), lap1.getTime().startsWith("02:00.0"));
		assertTrue(lap2.getTime(), lap2.getTime().startsWith("01:40.0"));
		// Only the shorter second lap is flagged fastest.
		assertFalse(lap1.isFastest());
		assertTrue(lap2.isFastest());

		ListView areas = (ListView) openTab(1).findViewById(R.id.area_list);
		int position = positionOf(areas, SPEEDWAY);
		// A row built with a null convertView reflects the adapter's current data for the
		// speedway.
		View row = areas.getAdapter().getView(position, null, areas);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_area_perfection).getVisibility());
	}

	@Test
	public void premiumUserSeesTheSectionDifferences() throws Exception {
		// The same two laps as above, but on a paying account, so the timer shows alerts.
		driveTwoLaps(true);
		// lap 1 has nothing to compare with; lap 2 is 5 s faster at the first section
		assertTrue(mAlerts.toString(), mAlerts.contains(TimerAlarmDialog.NO_DATA + ":" + mTimer.getString(R.string.no_data)));
		// At section 1 the second lap is at 25 s against the first lap's 30 s, so the difference
		// is -5 s, shown as -00:05.0.
		assertTrue(mAlerts.toString(), mAlerts.stream().anyMatch(a -> a.startsWith(TimerAlarmDialog.SECTION + ":-00:05.0")));
		// The whole list is the failure message, so a miss shows every alert that was recorded.
		assertTrue(mAlerts.toString(), mAlerts.contains(TimerAlarmDialog.CAMERA + ":" + mTimer.getString(R.string.timer_camera)));
	}

	/**
	 * Signs a new user in, opens the speedway's timer from its page through Message2Activity and
	 * drives start, sections 1 to 3 and end twice: 30 s a leg, then 25 s a leg.
	 */
	private void driveTwoLaps(boolean paid) throws Exception {
		// A fresh account per call, so records from other tests never count here.
		String account = register("Toyota", "86");
		// The paid state is set on the backend before signIn.
		BACKEND.setPaid(account, paid);
		signIn(account);

		// openTab(1) waits until the area list has rows, so positionOf can find the speedway.
		NavigationActivity speedways = openTab(1);
		ListView areas = (ListView) speedways.findViewById(R.id.area_list);
		int position = positionOf(areas, SPEEDWAY);
		ISpeedwayModel.Data s = (ISpeedwayModel.Data) areas.getAdapter().getItem(position);
		// Index 0 of each point is the latitude (W getters) and index 1 the longitude (J getters),
		// in the order the lap passes them.
		double[][] route = {{s.getLapWStart(), s.getLapJStart()}, {s.getSecPointW1(), s.getSecPointJ1()},
				{s.getSecPointW2(), s.getSecPointJ2()}, {s.getSecPointW3(), s.getSecPointJ3()},
				{s.getLapWEnd(), s.getLapJEnd()}};
		// The speedway is selected first; the timer button is then clicked on the same page.
		areas.performItemClick(null, position, position);
		speedways.findViewById(R.id.speedway_timer).performClick();

		// The notice's OK is what starts TimerActivity; its intent is taken from the notice.
		Message2Activity notice = Robolectric.buildActivity(Message2Activity.class,
				waitForStarted(speedways, Message2Activity.class)).setup().get();
		notice.findViewById(R.id.warning_ok).performClick();

		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(manager);
		// Both providers are turned on before TimerActivity is built, so they are already on when
		// it starts.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		mTimer = Robolectric.buildActivity(TimerActivity.class, waitForStarted(notice, TimerActivity.class)).setup().get();

		// Every point is followed by idleFor(leg), the end point included, so lap 2 starts one leg
		// after lap 1 ends.
		for (int leg : new int[] {30, 25}) {
			for (double[] point : route) {
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(point[0]);
				fix.setLongitude(point[1]);
				// Accuracy is 5 m; the fix time is the shadow clock at the moment of delivery.
				fix.setAccuracy(5);
				fix.setTime(SystemClock.elapsedRealtime());
				gps.simulateLocation(fix);
				// Runs the main-looper work that the fix caused before checking for an alert.
				shadowOf(Looper.getMainLooper()).idle();

				// An alert that is still showing at the next fix is recorded again, so mAlerts may
				// hold duplicates.
				Fragment alert = mTimer.getSupportFragmentManager().findFragmentByTag("timer_alarm");
				if (alert != null) {
					mAlerts.add(alert.getArguments().getInt("type") + ":" + alert.getArguments().getString("summary"));
				}
				// Advances Robolectric's clock by the leg, running any main-looper tasks that fall
				// due on the way.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(leg));
			}
		}
	}
}
