/*
 * Tests the speedway tab. Maps are fetched into SQLite on opening, skipped while the last fetch is
 * under 12 hours old, and refetched on reload after a road report and again once 12 hours pass.
 * Further tests cover the five area buttons, the pages' next and previous buttons, an offline
 * retry and a first-run notice. Each test sets mMain, and open replaces mTab, so the helpers
 * always read the latest tab.
 */
package com.soldanix.itracktouge.view.speedway;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.Message1Activity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class SpeedwayFragmentTest extends AppTest {

	private MainActivity mMain;
	private NavigationActivity mTab;

	@Test
	public void fetchedIntoSqliteAtMostEvery12HoursOrOnReload() throws Exception {
		String account = register("Toyota", "86");
		mMain = Robolectric.buildActivity(MainActivity.class, signIn(account)).setup().get();
		openLoaded();
		// After the first fetch the stored map picture version must equal the 011 answer's
		// mappicver.
		assertEquals(post("011", new JSONObject()).getString("mappicver"), MyApplication.readSpeedwayMapVersion());
		// The test counts shown dialogs as requests, so an unchanged count on reopening means no
		// fetch ran.
		int shown = ShadowDialog.getShownDialogs().size();
		open();
		assertEquals("no request within 12 h", shown, ShadowDialog.getShownDialogs().size());

		// a road report moves the speedways' version on: the reload takes the "15" path
		String code = "3".equals(row("1001").getReportCode()) ? "4" : "3";
		// The 002 answer is reused as the 019 body with the map and code added.
		JSONObject login = post("002", new JSONObject().put("loginid", account).put("password", "secret1"));
		post("019", login.put("loginid", account).put("mapid", "1001").put("reportcode", code));
		mMain.findViewById(R.id.main_reload_map).performClick();
		waitFor(() -> code.equals(row("1001").getReportCode()));
		assertEquals(post("005", new JSONObject()).getString("ver"), MyApplication.readSpeedwayVersion());

		// a resume within the 12 h keeps the last fetch's time; 12 h on, both versions are current:
		// "00" keeps the rows, only the two requests run
		MyApplication.saveLastUpdateSpeedwyTime(System.currentTimeMillis() - MyApplication.UPDATE_TIEM + 1000);
		int before = ShadowDialog.getShownDialogs().size();
		open();
		assertEquals("no request within 12 h", before, ShadowDialog.getShownDialogs().size());
		Thread.sleep(1100);
		open();
		// Two more dialogs, the last no longer showing, mark both requests done; the rows keep the
		// reported code and the retry stays hidden.
		waitFor(() -> ShadowDialog.getShownDialogs().size() >= before + 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
		assertEquals(code, row("1001").getReportCode());
		assertEquals(GONE, visibility(R.id.speedway_retry));
	}

	@Test
	public void fiveAreasAndASpeedwaysPages() throws Exception {
		mMain = signInToMain();
		openLoaded();
		int[] areas = {R.id.area_1, R.id.area_2, R.id.area_3, R.id.area_4, R.id.area_5};
		// Areas are clicked from 5 down to 1, so the list ends on area 1, whose first row starts
		// the paging.
		String[] ids = {"[1001, 1002]", "[2001, 3001]", "[4001]", "[5001]", "[7001, 90001]"};
		for (int i = 4; i >= 0; i--) {
			click(areas[i]);
			assertEquals(ids[i], ids().toString());
		}
		JSONArray server = post("005", new JSONObject()).getJSONArray("map");
		list().performItemClick(null, 0, 0);
		// 1001 and 2001 show their route picture, 1002 (stat 2) its message, 3001 (stat 1) has no picture
		String[][] pages = {{"1001", null}, {"1002", mTab.getString(R.string.stat_2)}, {"2001", null}, {"3001", ""}};
		for (int i = 0; i < 4; i++) {
			assertEquals(server.getJSONObject(i).getString("mapname"), text(R.id.speedway_name));
			assertEquals(server.getJSONObject(i).getString("mapinfo"), text(R.id.speedway_content));
			String message = pages[i][1];
			assertEquals(pages[i][0], message == null ? VISIBLE : GONE, visibility(R.id.speedway_rout));
			assertEquals(pages[i][0], message == null ? GONE : VISIBLE, visibility(R.id.speedway_rout_message));
			assertEquals(message == null ? "" : message, text(R.id.speedway_rout_message));
			click(R.id.speedway_next);
		}
		// Four nexts reach the fifth page, and five previous steps from there wrap past the first
		// page to the last.
		for (int i = 0; i < 5; i++) {
			click(R.id.speedway_pre);
		}
		assertEquals("previous from the first is the last", "自訂模式", text(R.id.speedway_name));
		click(R.id.back);
		assertEquals(VISIBLE, visibility(R.id.speedway_1));
		assertEquals(GONE, visibility(R.id.speedway_2));
	}

	@Test
	public void offlineTheRetryFetchesOnceOnline() throws Exception {
		mMain = signInToMain();
		ConnectivityManager cm = mMain.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Fragment page = open();
		shadowOf(Looper.getMainLooper()).idle();
		SingleChooseDialog told = (SingleChooseDialog) page.getChildFragmentManager().getFragments().get(0);
		assertEquals(mTab.getString(R.string.check_internet), told.getArguments().getString("summary"));
		assertEquals(VISIBLE, visibility(R.id.speedway_retry));
		assertEquals(GONE, visibility(R.id.speedway_timer));
		assertEquals(0, ids().size());

		shadowOf(cm).setActiveNetworkInfo(online);
		click(R.id.speedway_retry);
		waitFor(() -> ids().size() == 2);
		assertEquals(GONE, visibility(R.id.speedway_retry));
		assertEquals(VISIBLE, visibility(R.id.speedway_timer));
	}

	@Test
	public void theFirstRunNoticeShowsOncePerProcess() throws Exception {
		// mIsUpdate is static, hence the null target; clearing it through reflection lets the
		// notice show again here.
		java.lang.reflect.Field shown = SpeedwayFragment.class.getDeclaredField("mIsUpdate");
		shown.setAccessible(true);
		shown.setBoolean(null, false); // as in a new process
		mMain = signInToMain();
		openLoaded(); // nothing left in flight for the next test
		// The notice carries message_1_title and the stored message 1; reopening the tab starts
		// nothing further.
		Intent notice = waitForStarted(mTab, Message1Activity.class);
		assertEquals(mTab.getString(R.string.message_1_title), notice.getStringExtra("title"));
		assertEquals(MyApplication.readMessage1(), notice.getStringExtra("summary"));
		open();
		assertNull(shadowOf(mTab).getNextStartedActivity());
	}

	/**
	 * Opens tab 1 and returns its content fragment, whose child fragment manager holds the tab's
	 * dialogs.
	 */
	private Fragment open() {
		mTab = openTab(mMain, 1);
		return mTab.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Opens the tab and waits for area 1 (1001, 1002) from the stand-in. */
	private void openLoaded() {
		open();
		waitFor(() -> ids().size() == 2);
	}

	private ListView list() {
		return (ListView) mTab.findViewById(R.id.area_list);
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			ids.add(((ISpeedwayModel.Data) list().getAdapter().getItem(i)).getSpeedwayId());
		}
		return ids;
	}

	/**
	 * Finds a row by map id through ids(), so the id must be in the current list.
	 */
	private ISpeedwayModel.Data row(String id) {
		return (ISpeedwayModel.Data) list().getAdapter().getItem(ids().indexOf(id));
	}

	private void click(int id) {
		mTab.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return mTab.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) mTab.findViewById(id)).getText().toString();
	}
}
