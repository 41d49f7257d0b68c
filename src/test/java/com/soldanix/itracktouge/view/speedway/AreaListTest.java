/*
 * Checks the rows of area 2. The map with a road report shows the word for the backend's latest
 * report code, and shows the completed mark once RunPresenter has stored it. A map with neither
 * hides both views. It also loads RunPresenter twice through a callback and checks the completed
 * list.
 */
package com.soldanix.itracktouge.view.speedway;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge_car.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class AreaListTest extends AppTest {

	/** The words of ReportSpeedwayStatusActivity's report codes "0".."5". */
	private static final int[] WORDS = {R.string.report_status_ok, R.string.report_status_rain,
			R.string.report_status_construction, R.string.report_status_accident,
			R.string.report_status_camera, R.string.report_status_rockfall};

	@Test
	public void areaRowsShowTheReportedStatusAndTheCompletedMark() throws Exception {
		MainActivity main = signInToMain();
		// Storing 2001 as completed before the tab opens is what makes its mark visible; the list
		// loads asynchronously, hence the wait.
		new RunPresenter(main).insert("2001");
		NavigationActivity tab = openTab(main, 1);
		ListView list = (ListView) tab.findViewById(R.id.area_list);
		waitFor(() -> list.getAdapter().getCount() > 0);

		tab.findViewById(R.id.area_2).performClick();
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View hehuan = rows.getView(0, null, list), snow = rows.getView(1, null, list);
		assertEquals("合歡山 台14甲", text(hehuan, R.id.item_area_name));
		// the seeded rain report, unless another test has reported 2001 since: the backend's latest
		String code = reportCode("2001");
		assertEquals(tab.getString(WORDS[Integer.parseInt(code)]), text(hehuan, R.id.item_area_status));
		assertEquals(View.VISIBLE, hehuan.findViewById(R.id.item_area_status).getVisibility());
		assertEquals(View.VISIBLE, hehuan.findViewById(R.id.item_area_perfection).getVisibility());
		assertEquals("大雪山林道", text(snow, R.id.item_area_name));
		assertEquals(View.GONE, snow.findViewById(R.id.item_area_status).getVisibility());
		assertEquals(View.GONE, snow.findViewById(R.id.item_area_perfection).getVisibility());

		// the tab's presenter loads the completed maps again on each resume: each once
		List<List<String>> given = new ArrayList<>();
		RunPresenter run = new RunPresenter(main, given::add);
		run.load();
		run.load();
		// Each load appends one list to given, so given.get(1) is the second load's, and it still
		// holds 2001 just once.
		assertEquals("[2001]", given.get(1).toString());
	}

	/**
	 * Returns the code of the first 005 report for mapId, failing the test when there is none.
	 */
	private static String reportCode(String mapId) throws Exception {
		JSONArray reports = post("005", new JSONObject()).getJSONArray("mapreports");
		for (int i = 0; i < reports.length(); i++) {
			if (mapId.equals(reports.getJSONObject(i).getString("mapid"))) {
				return reports.getJSONObject(i).getString("reportcode");
			}
		}
		throw new AssertionError("no report on " + mapId);
	}
}
