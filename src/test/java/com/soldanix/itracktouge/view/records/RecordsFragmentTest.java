/*
 * Checks the records tab. Rows saved straight through RecordPresenter must list only the signed-in
 * account's records, newest first. A long press must delete a row only once its CancelOkDialog is
 * answered OK. It then times a lap, deletes it, times another on the same map and opens it in
 * RecordContentActivity, showing that the second record's sections are its own.
 */
package com.soldanix.itracktouge.view.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanix.itracktouge.records.IRecordModel;
import com.soldanix.itracktouge.records.RecordPresenter;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.NavigationActivity;
import com.soldanix.itracktouge.view.record_content.RecordContentActivity;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class RecordsFragmentTest extends AppTest {

	/**
	 * Milliseconds in a day; each saved record's day offset is multiplied by it to spread the
	 * timestamps.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void ownRecordsNewestFirstAndALongPressDeletesAfterConfirmation() throws Exception {
		String account = register("Honda", "Civic");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(account)).setup().get();
		long now = System.currentTimeMillis();
		// saved as TimerActivity saves a record
		RecordPresenter records = new RecordPresenter(main);
		// Each row is account, map id, day offset: 2001 two days back, 1001 today, 4001 yesterday,
		// and 5001 tomorrow under another account. The expected 1001, 4001, 2001 is therefore
		// newest first and leaves out the other account's record even though it is newest.
		String[][] saved = {{account, "2001", "-2"}, {account, "1001", "0"}, {account, "4001", "-1"}, {"someone", "5001", "1"}};
		for (String[] r : saved) {
			records.insert(r[0], now + Long.parseLong(r[2]) * DAY, r[1], "S" + r[1], "01:52.340", "88", false, false,
					"Honda", "Civic", "");
		}

		NavigationActivity tab = openTab(main, 0);
		Fragment page = tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) tab.findViewById(R.id.records_list);
		assertEquals("[1001, 4001, 2001]", ids(list).toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("S1001", ((TextView) row.findViewById(R.id.item_records_speedway)).getText().toString());

		// Position 1 is 4001: cancel leaves three rows, OK removes it, and the two OK presses at
		// position 0 then empty the list, which swaps the list for the no-data view.
		confirmDelete(page, list, 1, R.id.dialog_cancel_ok_cancel);
		assertEquals("cancel keeps it", "[1001, 4001, 2001]", ids(list).toString());
		confirmDelete(page, list, 1, R.id.dialog_cancel_ok_ok);
		assertEquals("[1001, 2001]", ids(list).toString());
		confirmDelete(page, list, 0, R.id.dialog_cancel_ok_ok);
		confirmDelete(page, list, 0, R.id.dialog_cancel_ok_ok);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.records_no_data).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// a timed record's deleted laps leave no sections behind for the next record's laps
		driveOneLap("1001", new int[] {20, 30, 40, 50});
		tab = openTab(0);
		list = (ListView) tab.findViewById(R.id.records_list);
		confirmDelete(tab.getSupportFragmentManager().findFragmentById(android.R.id.content), list, 0, R.id.dialog_cancel_ok_ok);
		// Section times differ from the first lap's, so any section rows left from the deleted
		// record would show as wrong values here.
		driveOneLap("1001", new int[] {10, 15, 25, 35});
		tab = openTab(0);
		list = (ListView) tab.findViewById(R.id.records_list);
		list.performItemClick(null, 0, 0);
		ListView laps = (ListView) Robolectric.buildActivity(RecordContentActivity.class,
				waitForStarted(tab, RecordContentActivity.class)).setup().get().findViewById(R.id.record_content_list);
		row = laps.getAdapter().getView(0, null, laps);
		assertEquals("區間 (1)00:10.000 (2)00:15.000    (3)00:25.000 (4)00:35.000", text(row, R.id.section_1)
				+ text(row, R.id.section_2) + text(row, R.id.section_3) + text(row, R.id.section_4));
	}

	/** Long-presses the row and answers the confirmation with the given button. */
	private static void confirmDelete(Fragment page, ListView list, int position, int button) {
		// The listener is called directly with a null view. The dialog is searched in the page's
		// child fragment manager, keeping the last added CancelOkDialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		CancelOkDialog dialog = null;
		for (Fragment f : page.getChildFragmentManager().getFragments()) {
			dialog = f instanceof CancelOkDialog && f.isAdded() ? (CancelOkDialog) f : dialog;
		}
		assertEquals(page.getString(R.string.records_delete_message),
				((TextView) dialog.getView().findViewById(R.id.dialog_cancel_ok_summary)).getText().toString());
		dialog.getView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Map ids in adapter order, the form in which order and deletions are compared.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((IRecordModel.Data) list.getAdapter().getItem(i)).getSpeedwayId());
		}
		return ids;
	}
}
