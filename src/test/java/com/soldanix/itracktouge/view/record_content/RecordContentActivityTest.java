/*
 * Drives RecordContentActivity end to end for a registered, signed-in account. One test opens a
 * freshly timed lap from the records tab, checks its lap time and four section times, and confirms
 * the upload through Message3Activity. It then finds that lap on the ranking tab. The other test
 * posts 003 uploads directly before saving a record, then shows the upload button refusing, first
 * offline and then with the free-count message. Both read the record back through RecordPresenter,
 * so the upload flag is checked in the database rather than on screen.
 */
package com.soldanix.itracktouge.view.record_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.records.IRecordModel;
import com.soldanix.itracktouge.records.RecordPresenter;
import com.soldanix.itracktouge.records.IRecordView;
import com.soldanix.itracktouge.view.Message3Activity;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.view.ranking.RankingReceiver;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.AppTest;

public class RecordContentActivityTest extends AppTest {

	/**
	 * Used both to drive the lap and to find its area and ranking, so the uploaded time lands
	 * under the area that is clicked.
	 */
	private static final String SPEEDWAY = "1001";

	@Test
	public void aTimedRecordShowsItsSectionsAndIsUploadedToItsMapsRanking() throws Exception {
		String account = register("Toyota", "86");
		signIn(account);
		driveOneLap(SPEEDWAY, new int[] {20, 30, 40, 50});

		NavigationActivity records = openTab(0);
		ListView list = (ListView) records.findViewById(R.id.records_list);
		int recordId = ((IRecordModel.Data) list.getAdapter().getItem(0)).getId();
		list.performItemClick(null, 0, 0);
		// The item click only records a started intent; building the activity from that intent is
		// what runs it with the record's extras.
		RecordContentActivity content = Robolectric.buildActivity(RecordContentActivity.class,
				waitForStarted(records, RecordContentActivity.class)).setup().get();

		ListView laps = (ListView) content.findViewById(R.id.record_content_list);
		assertEquals(1, laps.getAdapter().getCount());
		View row = laps.getAdapter().getView(0, null, laps);
		// The sections 20 + 30 + 40 + 50 seconds add up to 140 s, shown as 02:20.000.
		assertEquals("02:20.000", text(row, R.id.item_record_content_time));
		assertEquals("區間 (1)00:20.000 (2)00:30.000    (3)00:40.000 (4)00:50.000", text(row, R.id.section_1)
				+ text(row, R.id.section_2) + text(row, R.id.section_3) + text(row, R.id.section_4));

		// a trial user with free uploads left gets the confirmation, and its OK uploads
		content.findViewById(R.id.record_content_upload).performClick();
		Intent confirm = waitForStarted(content, Message3Activity.class);
		Message3Activity message = Robolectric.buildActivity(Message3Activity.class, confirm).setup().get();
		message.findViewById(R.id.warning_ok).performClick();
		// Robolectric does not deliver the result by itself, so the confirmation's result code and
		// intent are handed back to the content activity here, after which the upload runs.
		shadowOf(content).receiveResult(confirm, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
		waitFor(() -> content.getString(R.string.upload_ranking_success).equals(dialogSummary(content)));
		assertEquals(View.GONE, content.findViewById(R.id.record_content_upload).getVisibility());
		assertTrue(loadRecord(recordId).isUpload());

		NavigationActivity ranking = openTab(2);
		ListView areas = (ListView) ranking.findViewById(R.id.area_list);
		int position = positionOf(areas, SPEEDWAY);
		areas.performItemClick(null, position, position);
		ListView ranks = (ListView) ranking.findViewById(R.id.ranking_list);
		// The ranking list fills asynchronously, so the test waits for the account's row before
		// comparing its time with the record's 02:20.000.
		waitFor(() -> timeOf(ranks, account) != null);
		assertEquals("02:20.000", timeOf(ranks, account));
	}

	@Test
	public void aTrialUserWithNoFreeUploadLeftIsRefused() throws Exception {
		String account = register("Toyota", "86");
		signIn(account);
		Context app = RuntimeEnvironment.getApplication();
		String[] loginTime = new String[1];
		// The one-element array lets the callback hand the login time out of the lambda; it is
		// read when the JSON is built, so the callback must have run by then.
		new PersonalPresenter(app, personal -> loginTime[0] = personal.getLoginTime()).load();
		JSONObject upload = new JSONObject().put("loginid", account).put("logintime", loginTime[0])
				.put("mapid", SPEEDWAY).put("time", "02:00.000").put("brand", "Toyota").put("cartype", "86");
		// Three direct uploads, each answered with code 00, come before the activity's own
		// attempt; the later free-count refusal rests on them.
		for (int i = 0; i < 3; i++) {
			assertEquals("00", post("003", upload).getString("code"));
		}
		// the record as TimerActivity saves it (its laps do not matter here)
		long recordId = new RecordPresenter(app).insert(account, System.currentTimeMillis(), SPEEDWAY, "賽道",
				"01:50.000", "120", false, true, "Toyota", "86", "");
		Intent intent = new Intent(app, RecordContentActivity.class).putExtra("recordId", (int) recordId)
				.putExtra("brand", "Toyota").putExtra("carType1", "86").putExtra("carType2", "");
		RecordContentActivity content = Robolectric.buildActivity(RecordContentActivity.class, intent).setup().get();
		View uploadButton = content.findViewById(R.id.record_content_upload);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The active network is kept so it can be restored; with none, the click must show
		// check_internet.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		uploadButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(content.getString(R.string.check_internet), dialogSummary(content));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		uploadButton.performClick();
		waitFor(() -> content.getString(R.string.upload_free_count_message).equals(dialogSummary(content)));
		assertNull(shadowOf(content).getNextStartedActivity());
		assertFalse(loadRecord((int) recordId).isUpload());
	}

	/**
	 * Returns the account's ranking time, or null while the list has no adapter yet or lacks the
	 * account; that null keeps the wait above going.
	 */
	private static String timeOf(ListView ranks, String account) {
		for (int i = 0; ranks.getAdapter() != null && i < ranks.getAdapter().getCount(); i++) {
			RankingReceiver.Rank rank = (RankingReceiver.Rank) ranks.getAdapter().getItem(i);
			if (account.equals(rank.getLoginId())) {
				return rank.getTime();
			}
		}
		return null;
	}

	private static IRecordModel.Data loadRecord(int id) {
		IRecordModel.Data[] record = new IRecordModel.Data[1];
		// Only onUpdateRecord captures. The result is read right after load(id), so a record
		// delivered later would be missed and null returned.
		new RecordPresenter(RuntimeEnvironment.getApplication(), new IRecordView() {
			public void onUpdateRecordList(ArrayList<IRecordModel.Data> datas) {
			}

			public void onUpdateRecord(IRecordModel.Data data) {
				record[0] = data;
			}
		}).load(id);
		return record[0];
	}

	/** The summary of the last message dialog the activity shows, or null. */
	private static String dialogSummary(FragmentActivity activity) {
		String summary = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof SingleChooseDialog) {
				summary = f.getArguments().getString("summary");
			}
		}
		return summary;
	}
}
