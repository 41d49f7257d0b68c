/*
 * Exercises the custom map 90001 in area 5 of the speedway tab. Opening it shows four coordinate
 * fields, and a simulated GPS fix fills them. The timer button rejects out-of-range, non-numeric
 * and blank values with one dialog each, and accepts valid ones by saving them and starting
 * Message2Activity. The swap button exchanges start and end. mTab is set by the test before the
 * fields helper reads it.
 */
package com.soldanix.itracktouge.view.speedway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.speedway.SpeedwayPresenter;
import com.soldanix.itracktouge.view.Message2Activity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppTest;

public class CustomSpeedwayTest extends AppTest {

	/**
	 * Start longitude, start latitude, end longitude, end latitude, as the saved row's getters
	 * confirm below.
	 */
	private static final int[] FIELDS = {R.id.test_edit_1, R.id.test_edit_2, R.id.test_edit_3, R.id.test_edit_4};
	private NavigationActivity mTab;

	@Test
	public void itsCoordinatesAreCheckedSavedAndSwapped() throws Exception {
		mTab = openTab(signInToMain(), 1);
		ListView areas = (ListView) mTab.findViewById(R.id.area_list);
		waitFor(() -> areas.getAdapter().getCount() > 0);
		mTab.findViewById(R.id.area_5).performClick();
		assertEquals("90001", ((ISpeedwayModel.Data) areas.getAdapter().getItem(1)).getSpeedwayId());
		ShadowLocationManager gps = shadowOf((LocationManager) mTab.getSystemService(Context.LOCATION_SERVICE));
		// Both providers are enabled before the custom map is clicked, so the page can take the
		// simulated fix below.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		areas.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, mTab.findViewById(R.id.test_content).getVisibility());
		assertEquals("[0.0, 0.0, 0.0, 0.0]", fields().toString());

		// while the custom page shows, a GPS fix fills the four fields
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.25);
		fix.setLongitude(121.125);
		gps.simulateLocation(fix);
		// Latitude 24.25 and longitude 121.125 land in both start and end, longitude first.
		waitFor(() -> fields().toString().equals("[121.125, 24.25, 121.125, 24.25]"));

		// longitudes within -180..180, latitudes within -90..90, numbers, none blank
		String[][] wrong = {{"180.5", "0", "0", "0"}, {"0", "-90.5", "0", "0"}, {"0", "0", "0", "91"}, {"0", "-", "0", "0"},
				{"", "0", "0", "0"}};
		// Each wrong set is submitted with the looper idled, so one dialog per attempt collects in
		// the page's child fragments. The four range and format cases share one message, while the
		// blank one gets another.
		for (String[] values : wrong) {
			fields(values);
			mTab.findViewById(R.id.speedway_timer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> messages = new ArrayList<>();
		Fragment page = mTab.getSupportFragmentManager().findFragmentById(android.R.id.content);
		for (Fragment f : page.getChildFragmentManager().getFragments()) {
			if (f instanceof SingleChooseDialog) {
				messages.add(f.getArguments().getString("summary"));
			}
		}
		String range = "經緯度設定錯誤，請重新設定";
		assertEquals(Arrays.asList(range, range, range, range, "gps定位中，請稍等，開始計時前請確保四個欄位都已輸入數值"), messages);
		// None of the rejected attempts was saved, so the stored start longitude is still 0.0.
		assertEquals("0.0", MyApplication.readSpeedwayCustomStartLongitude());

		// Accepting -180 and 90 shows the bounds are inclusive.
		fields("121.5", "25.0", "-180", "90");
		mTab.findViewById(R.id.speedway_timer).performClick();
		assertEquals("90001", waitForStarted(mTab, Message2Activity.class).getStringExtra("speedway_id"));
		List<ISpeedwayModel.Data> saved = new ArrayList<>();
		new SpeedwayPresenter(mTab, saved::addAll).load("90001");
		ISpeedwayModel.Data row = saved.get(0);
		assertEquals("[121.5, 25.0, -180.0, 90.0]", Arrays.toString(new double[] {row.getLapJStart(), row.getLapWStart(), row.getLapJEnd(), row.getLapWEnd()}));

		// Swapping puts the end pair first and saves it: start longitude becomes -180 and end
		// latitude 25.0.
		mTab.findViewById(R.id.swap_start_end).performClick();
		assertEquals("[-180, 90, 121.5, 25.0]", fields().toString());
		assertEquals("-180", MyApplication.readSpeedwayCustomStartLongitude());
		assertEquals("25.0", MyApplication.readSpeedwayCustomEndLatitude());
	}

	/** Sets the four coordinate fields (when given) and returns their texts. */
	private List<String> fields(String... values) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < FIELDS.length; i++) {
			TextView field = (TextView) mTab.findViewById(FIELDS[i]);
			if (values.length > 0) {
				field.setText(values[i]);
			}
			texts.add(field.getText().toString());
		}
		return texts;
	}
}
