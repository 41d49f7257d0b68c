/*
 * Tests the ranking tab. It checks each area's speedway list and a speedway's ranking, first
 * filtered by the user's brand, then by all cars and by another brand chosen on the header's
 * wheel. It also checks a ranked driver's car info, which a trial user sees as a summary and a
 * paid user opens in RankingCarInfoActivity. openRanking fills the MainActivity, RankingFragment
 * and list fields, and pick and ranked then poll the fragment's child dialogs and the list rows,
 * which change after each choice.
 */
package com.soldanix.itracktouge.view.ranking;

import static com.soldanix.itracktouge.view.login.LoginActivityTest.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge.widget.WheelDialog;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kankan.wheel.widget.WheelView;
import testsupport.AppTest;

public class RankingTest extends AppTest {

	private MainActivity mMain;
	private RankingFragment mRanking;
	private ListView mList;

	@Test
	public void areasRankingBrandFilterAndAnEntrysCar() throws Exception {
		NavigationActivity tab = openRanking(register("Mazda", "MX-5"));
		ListView areas = (ListView) tab.findViewById(R.id.area_list);
		int[] buttons = {R.id.area_1, R.id.area_2, R.id.area_3, R.id.area_4, R.id.area_5};
		String[] expected = {"[1001, 1002]", "[2001, 3001]", "[4001]", "[5001]", "[7001]"};
		// Areas run from five down to one so the list ends on area 1, whose first speedway the
		// test opens next.
		for (int i = 4; i >= 0; i--) {
			tab.findViewById(buttons[i]).performClick();
			List<String> ids = new ArrayList<>();
			for (int j = 0; j < areas.getAdapter().getCount(); j++) {
				ids.add(((ISpeedwayModel.Data) areas.getAdapter().getItem(j)).getSpeedwayId());
			}
			assertEquals(expected[i], ids.toString());
		}

		// 004, then the user's own brand through 015 (other tests may have added records since the seed)
		areas.performItemClick(null, 0, 0);
		assertEquals("陽金公路 竹子湖段", ((TextView) tab.findViewById(R.id.ranking_name)).getText().toString());
		// The ranking opens filtered to the user's own brand.
		ranked("Mazda", "老王");
		pick("所有車種");
		ranked(null, "山道阿明", "小琪", "老王");
		pick("Honda");
		// The row of a seeded driver of the chosen brand; the tap goes to its position.
		int position = ranked("Honda", "小琪").indexOf("小琪");

		mList.performItemClick(null, position, position);
		waitFor(() -> last() instanceof SingleChooseDialog || last() instanceof CancelOkDialog);
		Fragment shown = last();
		assertTrue("a trial user gets no car-info offer", shown instanceof SingleChooseDialog);
		assertEquals(mMain.getString(R.string.ranking_car_info_title), shown.getArguments().getString("title"));
		assertEquals("暱稱:小琪\n車廠:Honda\n車型1:Civic\n車型2:Type R", shown.getArguments().getString("summary"));
	}

	@Test
	public void aPremiumUserOpensTheDriversCarInfo() throws Exception {
		String account = register("Toyota", "86");
		BACKEND.setPaid(account, true);
		((ListView) openRanking(account).findViewById(R.id.area_list)).performItemClick(null, 0, 0);
		// A seeded driver's row under the paid user's own brand filter.
		int position = ranked("Toyota", "山道阿明").indexOf("山道阿明");

		mList.performItemClick(null, position, position);
		waitFor(() -> last() instanceof CancelOkDialog);
		// OK on the offer opens that driver's car info for this speedway.
		last().getView().findViewById(R.id.dialog_cancel_ok_ok).performClick();
		Intent intent = waitForStarted(mMain, RankingCarInfoActivity.class);
		assertEquals("racer001", intent.getStringExtra("loginId"));
		assertEquals("1001", intent.getStringExtra("mapId"));
		RankingCarInfoActivity info = Robolectric.buildActivity(RankingCarInfoActivity.class, intent).setup().get();
		assertEquals("山道阿明 " + info.getString(R.string.car_info), ((TextView) info.findViewById(R.id.title)).getText().toString());
		ListView car = (ListView) info.findViewById(R.id.list);
		waitFor(() -> car.getAdapter().getCount() > 0);
		List<String> values = new ArrayList<>();
		for (int i = 0; i < car.getAdapter().getCount(); i++) {
			values.add(((RankingCarDataReceiver.Data) car.getAdapter().getItem(i)).getValue());
		}
		// containsAll is used because the info list may hold more fields than these three seeded
		// values.
		assertTrue(values.toString(), values.containsAll(Arrays.asList("ZN6", "Michelin", "Ohlins")));

		// an error page instead of JSON is a network error
		BACKEND.answerNextWithErrorPage("033");
		// expect polls for the message dialog showing this text.
		expect(Robolectric.buildActivity(RankingCarInfoActivity.class, intent).setup().get(), R.string.internet_error);
	}

	/**
	 * Signs in; the speedway tab, which MainActivity opens first (within its onCreate, before its
	 * onResume), fetches the speedways; then the ranking tab opens.
	 */
	private NavigationActivity openRanking(String account) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn(account)).create();
		mMain = main.get();
		// Opened on the created activity, before start and resume run.
		ListView speedways = (ListView) openTab(mMain, 1).findViewById(R.id.area_list);
		main.start().postCreate(null).resume().visible();
		waitFor(() -> speedways.getAdapter().getCount() > 0);
		NavigationActivity tab = openTab(mMain, 2);
		// The ranking fragment sits at the tab's content root; its child fragment manager holds
		// the dialogs that last() reads.
		mRanking = (RankingFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
		mList = (ListView) tab.findViewById(R.id.ranking_list);
		// The ranking tab's own area list must fill before any speedway can be tapped.
		waitFor(() -> ((ListView) tab.findViewById(R.id.area_list)).getAdapter().getCount() > 0);
		return tab;
	}

	/** The header's filter opens the wheel: all cars, then each brand of the ranking once, fastest first. */
	private void pick(String entry) {
		mMain.findViewById(R.id.main_ranking_filter).performClick();
		waitFor(() -> last() instanceof WheelDialog);
		WheelDialog wheel = (WheelDialog) last();
		List<?> entries = (List<?>) wheel.getArguments().getSerializable("data");
		assertEquals("所有車種", entries.get(0));
		// The seeded times fix the brands' order, checked here for three of them; the HashSet
		// check proves each entry appears once.
		assertTrue(entries.indexOf("Toyota") < entries.indexOf("Honda") && entries.indexOf("Honda") < entries.indexOf("Mazda"));
		assertEquals(entries.size(), new HashSet<>(entries).size());
		((WheelView) wheel.getView().findViewById(R.id.dialog_wheel)).setCurrentItem(entries.indexOf(entry));
		// The wheel was set to the entry's index in the dialog's own data list, and OK applies it.
		wheel.getView().findViewById(R.id.dialog_wheel_ok).performClick();
		// The choice is applied once the wheel fragment has been removed.
		waitFor(() -> !wheel.isAdded());
	}

	private Fragment last() {
		Fragment last = null;
		List<Fragment> shown = mRanking.getChildFragmentManager().getFragments();
		// Keeps the newest non-null child fragment, or null when there is none; the callers' waits
		// test its class.
		for (int i = 0; shown != null && i < shown.size(); i++) {
			last = shown.get(i) == null ? last : shown.get(i);
		}
		return last;
	}

	/**
	 * Waits for the rows to be of the brand only (null: any), checks them numbered fastest first with
	 * the seeded drivers in their order, and returns the drivers' names.
	 */
	private List<String> ranked(String brand, String... seeded) {
		// Rows refresh after a filter, and waiting until every row has the brand keeps the checks
		// off the previous list.
		waitFor(() -> rows().size() > 0 && rows().stream().allMatch(r -> brand == null || brand.equals(r.getBrand())));
		List<String> names = new ArrayList<>();
		String last = "";
		for (RankingReceiver.Rank r : rows()) {
			// getLaps holds the rank: 1 for the first row, 2 for the second, and so on.
			assertEquals(String.valueOf(names.size() + 1), r.getLaps());
			// Times are compared as strings, each no lower than the one before, so the list runs
			// fastest first.
			assertTrue(r.getTime().compareTo(last) >= 0);
			last = r.getTime();
			names.add(r.getName());
		}
		List<String> kept = new ArrayList<>(names);
		// retainAll keeps the list's order, so the equality checks both that each seeded driver is
		// present once and their order. For example, rows A, X, B with seeded A, B leave A, B.
		kept.retainAll(Arrays.asList(seeded));
		assertEquals(Arrays.asList(seeded), kept);
		return names;
	}

	private List<RankingReceiver.Rank> rows() {
		List<RankingReceiver.Rank> rows = new ArrayList<>();
		// A missing adapter gives an empty list, which keeps the wait in ranked polling.
		for (int i = 0; mList.getAdapter() != null && i < mList.getAdapter().getCount(); i++) {
			rows.add((RankingReceiver.Rank) mList.getAdapter().getItem(i));
		}
		return rows;
	}
}
