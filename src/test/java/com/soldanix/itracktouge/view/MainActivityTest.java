/*
 * Signs in to the main screen and opens each tab in turn, checking that the tab's content frame
 * holds the expected page and that the main title shows the tab's name.
 */
package com.soldanix.itracktouge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.soldanix.itracktouge.view.ranking.RankingFragment;
import com.soldanix.itracktouge.view.records.RecordsFragment;
import com.soldanix.itracktouge.view.speedway.SpeedwayFragment;
import com.soldanix.itracktouge_car.R;

import org.junit.Test;

import testsupport.AppTest;

public class MainActivityTest extends AppTest {

	@Test
	public void eachTabOpensItsPageUnderItsTitle() throws Exception {
		MainActivity main = signInToMain();
		TextView title = (TextView) main.findViewById(R.id.main_title);
		Class<?>[] pages = {RecordsFragment.class, SpeedwayFragment.class, RankingFragment.class};
		int[] titles = {R.string.records, R.string.speedway, R.string.ranking};
		// pages and titles share the index passed to openTab, so index 0 is records.
		for (int i = 2; i >= 0; i--) {
			NavigationActivity tab = openTab(main, i);
			// The page is whatever fragment sits in the tab activity's content frame.
			Fragment page = tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
			assertTrue(pages[i].isInstance(page));
			assertEquals(main.getString(titles[i]), title.getText().toString());
		}
	}
}
