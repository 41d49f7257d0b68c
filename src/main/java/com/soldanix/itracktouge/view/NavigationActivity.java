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

		// 0 (the default) shows records, 1 speedway and 2 ranking. Any other value leaves the
		// content area empty.
		int index = getIntent().getIntExtra(TAB_INDEX, 0);
		if (index == 0) {
			// This runs on every creation, including recreation after a configuration change.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RecordsFragment(), "").commit();
		} else if (index == 1) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SpeedwayFragment(), "").commit();
		} else if (index == 2) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RankingFragment(), "").commit();
		}
	}
}
