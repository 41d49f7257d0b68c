/*
 * Shows a blocking dialog-style message with a title, a scrollable summary and one button, all
 * three texts taken from the launching intent's extras under "title", "summary" and "click".
 * Touching outside does nothing and back is ignored, so the button, which finishes the activity,
 * is the only way out.
 */
package com.soldanix.itracktouge.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

public class Message1Activity extends Activity implements View.OnClickListener {

	private TextView mTitle, mSummary, mClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The transparent background lets the screen below show around the dialog layout.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.activity_warning_1);
		// 點擊背景不會消失
		setFinishOnTouchOutside(false);

		findViews();
		setListeners();
		init();
	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.warning_title);
		mSummary = (TextView) findViewById(R.id.warning_summary);
		mClick = (TextView) findViewById(R.id.warning_click);
	}

	private void setListeners() {
		mClick.setOnClickListener(this);
		// 設定內容可滑動
		mSummary.setMovementMethod(new ScrollingMovementMethod());
	}

	private void init() {
		Intent intent = getIntent();
		// The launching intent must carry extras; there is no fallback when they are absent.
		Bundle bundle = intent.getExtras();
		// 標題
		String title = bundle.getString("title");
		// 內容
		String summary = bundle.getString("summary");
		// 按鈕
		String click = bundle.getString("click");

		mTitle.setText(title);
		mSummary.setText(summary);
		mClick.setText(click);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {

	}
}
