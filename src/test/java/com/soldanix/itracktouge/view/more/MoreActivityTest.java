/*
 * Tests the More screen that a paid user opens from a speedway. Roadside assistance offers a dial
 * and reports the call, which the backend's 026 count shows. A road-status report appears on the
 * speedway list after a reload, and the GPS button waits for a location and then opens map
 * directions from it. Every test reaches More through more(), which signs in once per test and
 * keeps MainActivity, the speedway tab and its area list in fields. Later calls only tap an area,
 * its first speedway and the More icon.
 */
package com.soldanix.itracktouge.view.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;
import testsupport.AppTest;

public class MoreActivityTest extends AppTest {

	/**
	 * Set by the first more() call of a test and reused by later calls; JUnit builds a new
	 * instance for each test, so nothing carries over between tests.
	 */
	private String mAccount;
	private MainActivity mMain;
	private NavigationActivity mSpeedways;
	private ListView mAreas;

	@Test
	public void roadsideAssistanceByMapAndTheCallReport() throws Exception {
		MoreActivity more = more(R.id.area_1, true);
		// The baseline count, held in an array so the polling lambda can raise it.
		int[] calls = {calls()};
		more.findViewById(R.id.roadside_assistance).performClick();
		CancelOkDialog offer = (CancelOkDialog) shown(more, CancelOkDialog.class);
		assertEquals("陽明山道路救援", offer.getArguments().getString("title"));
		assertEquals(more.getString(R.string.roadside_assistance_tel_message) + "0800-000-201", summary(offer));
		offer.getView().findViewById(R.id.dialog_cancel_ok_ok).performClick();
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:0800-000-201", dial.getDataString());
		// 026 counts each call of the map; the test's own look-ups count too
		waitFor(() -> calls() == ++calls[0] + 1);
		finishRequests();
		// Runs the reply's callbacks queued on the main thread before the stored list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the report's reply leaves the stored list", MyApplication.readRoadsideAssistance().contains("0800-000-201"));

		// a second look-up after the call report still finds the number
		more.findViewById(R.id.roadside_assistance).performClick();
		Fragment again = shown(more, CancelOkDialog.class);
		// A new dialog instance with the same summary shows that the stored number survives the
		// report's reply.
		assertTrue(again != offer);
		assertEquals(summary(offer), summary(again));

		more.findViewById(R.id.cancel).performClick();
		assertTrue(more.isFinishing());
		// The tab's back button is pressed before each further more() call, which taps an area and
		// a speedway again.
		mSpeedways.findViewById(R.id.back).performClick();
		// Area 5's first speedway has no roadside number, so the tap gives a plain message instead
		// of an offer.
		MoreActivity none = more(R.id.area_5, true);
		none.findViewById(R.id.roadside_assistance).performClick();
		assertEquals(none.getString(R.string.roadside_assistance_message), summary(shown(none, SingleChooseDialog.class)));
	}

	@Test
	public void aRoadStatusReportShowsInTheNextSpeedwayList() throws Exception {
		MoreActivity more = more(R.id.area_1, true);
		more.findViewById(R.id.report_speedway_status).performClick();
		Intent intent = waitForStarted(more, ReportSpeedwayStatusActivity.class);
		// Starting the report closes More.
		assertTrue(more.isFinishing());
		ReportSpeedwayStatusActivity report = Robolectric.buildActivity(ReportSpeedwayStatusActivity.class, intent).setup().get();
		report.findViewById(R.id.rockfall).performClick();
		assertEquals(report.getString(R.string.report_speedway_status_success), summary(shown(report, SingleChooseDialog.class)));

		mSpeedways.findViewById(R.id.back).performClick();
		// The reload fetches the speedways again; the wait lasts until the first one carries the
		// rockfall report code.
		mMain.findViewById(R.id.main_reload_map).performClick();
		waitFor(() -> mAreas.getAdapter().getCount() > 0 && ReportSpeedwayStatusActivity.REPORT_ROCKFALL
				.equals(((ISpeedwayModel.Data) mAreas.getAdapter().getItem(0)).getReportCode()));
		// A fresh row view from the adapter shows the report as text.
		View row = mAreas.getAdapter().getView(0, null, mAreas);
		assertEquals(more.getString(R.string.report_status_rockfall), ((TextView) row.findViewById(R.id.item_area_status)).getText().toString());
	}

	@Test
	public void navigationToTheStartPointFromAGpsFix() throws Exception {
		// location on when the page opens; then off until it is turned on in the settings
		for (boolean on : new boolean[] {true, false}) {
			MoreActivity more = more(R.id.area_3, on);
			// With location off, More asks at once for it to be turned on; the test then enables
			// both providers itself, as the settings screen would.
			if (!on) {
				assertEquals(more.getString(R.string.message_gps_status), summary(shown(more, CancelOkDialog.class)));
				gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
				gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			}
			more.findViewById(R.id.gps).performClick();
			shown(more, CancelOkDialog.class).getView().findViewById(R.id.dialog_cancel_ok_ok).performClick();
			// After the confirmation, a timer message shows while More waits for a location.
			assertEquals(more.getString(R.string.timer_message_gps), summary(shown(more, SingleChooseDialog.class)));

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(22.5);
			fix.setLongitude(120.5);
			gps().simulateLocation(fix);
			// Lets the looper deliver the simulated location and run any task delayed by up to a
			// second before the intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent navigation = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, navigation.getAction());
			// saddr carries the simulated location, and daddr is the start point of area 3's first
			// speedway.
			assertEquals("https://maps.google.com/maps?f=d&saddr=22.5,120.5&daddr=22.127,120.79&hl=tw", navigation.getDataString());
			assertTrue(more.isFinishing());
			mSpeedways.findViewById(R.id.back).performClick();
		}
	}

	/** A premium user's first speedway of the area, and its More from the intent its icon starts, location on or off. */
	private MoreActivity more(int area, boolean location) throws Exception {
		// Setup runs once per test: a registered account marked paid, and a MainActivity taken
		// only through create, so the speedway tab can be opened before start and resume.
		if (mMain == null) {
			mAccount = register("Toyota", "86");
			BACKEND.setPaid(mAccount, true);
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn(mAccount)).create();
			mMain = main.get();
			mSpeedways = openTab(mMain, 1); // MainActivity's onCreate opens this tab before its onResume
			main.start().postCreate(null).resume().visible();
			mAreas = (ListView) mSpeedways.findViewById(R.id.area_list);
			waitFor(() -> mAreas.getAdapter().getCount() > 0);
		}
		mSpeedways.findViewById(area).performClick();
		// Always taps the area's first speedway; the More icon must be visible to this paid user.
		mAreas.performItemClick(null, 0, 0);
		View icon = mSpeedways.findViewById(R.id.more);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		// The providers are set after the tap but before MoreActivity is built, so its setup sees
		// the chosen location state.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, location);
		gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
		return Robolectric.buildActivity(MoreActivity.class, waitForStarted(mSpeedways, MoreActivity.class)).setup().get();
	}

	private static ShadowLocationManager gps() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The activity's newest dialog, once it is of that class. */
	private static Fragment shown(FragmentActivity activity, Class<? extends Fragment> cls) {
		Fragment[] last = new Fragment[1];
		waitFor(() -> {
			// Reset on each poll. Only the last non-null fragment now in the list counts, and the
			// wait ends once that fragment is of the class and has a view.
			last[0] = null;
			List<Fragment> all = activity.getSupportFragmentManager().getFragments();
			for (int i = 0; all != null && i < all.size(); i++) {
				last[0] = all.get(i) == null ? last[0] : all.get(i);
			}
			return cls.isInstance(last[0]) && last[0].getView() != null;
		});
		return last[0];
	}

	private static String summary(Fragment dialog) {
		return dialog.getArguments().getString("summary");
	}

	/** One more roadside call of 1001 (026) by the user; the map's count. */
	private int calls() {
		try {
			// A fresh login on each call supplies the logintime that 026 needs, using the password
			// the registered accounts use in these tests.
			JSONObject login = post("002", new JSONObject().put("loginid", mAccount).put("password", "secret1"));
			return post("026", new JSONObject().put("loginid", mAccount).put("logintime", login.getString("logintime"))
					.put("mapid", "1001")).getInt("count");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
