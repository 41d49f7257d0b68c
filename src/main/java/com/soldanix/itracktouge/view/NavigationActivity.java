/*
 * Opens one of three top-level screens chosen by an integer intent extra, placing the matching
 * fragment directly in the activity's content view.
 */
package com.soldanix.itracktouge.view;

import android.os.Bundle;

import com.soldanix.itracktouge.view.ranking.RankingFragment;
import com.soldanix.itracktouge.view.records.RecordsFragment;
import com.soldanix.itracktouge.view.speedway.SpeedwayFragment;

public class NavigationActivity extends BaseActivity {

	public static final String TAB_INDEX = "TAB_INDEX";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra reads as 0, the records screen; values other than 0, 1 or 2 match no
		// branch and leave the content empty.
		int index = getIntent().getIntExtra(TAB_INDEX, 0);
		// After a configuration change the fragment manager restores the tab's fragment itself.
		if (savedInstanceState != null) return;
		if (index == 0) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RecordsFragment(), "").commit();
		} else if (index == 1) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SpeedwayFragment(), "").commit();
		} else if (index == 2) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RankingFragment(), "").commit();
		}
	}
}
