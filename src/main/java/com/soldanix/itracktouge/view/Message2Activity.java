/*
 * Asks the user to confirm entering a speedway's timer: the intent supplies the title, summary and
 * speedway id, cancel closes the dialog, and OK records an analytics view and opens TimerActivity
 * with the same "speedway_id". While it is open, the stored location 7 advertisement is shown when
 * its map id matches this speedway or is "0". Outside touches and back are ignored, so one of the
 * two buttons must be pressed.
 */
package com.soldanix.itracktouge.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.IAdvertisingModel;
import com.soldanix.itracktouge.advertising.IAdvertisingView;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.timer.TimerActivity;
import com.soldanix.itracktouge_car.R;

public class Message2Activity extends Activity implements View.OnClickListener {

	private TextView mTitle, mSummary, mCancel, mOk;

	/**
	 * Read from the extras in init; used both for the timer page and for the advertisement map id
	 * check.
	 */
	private String mSpeedwayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.activity_warning_2);
		// 點擊背景不會消失
		setFinishOnTouchOutside(false);

		findViews();
		setListeners();
		init();
	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.warning_title);
		mSummary = (TextView) findViewById(R.id.warning_summary);
		mCancel = (TextView) findViewById(R.id.warning_cancel);
		mOk = (TextView) findViewById(R.id.warning_ok);
	}

	private void setListeners() {
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		// 設定內容可滑動
		mSummary.setMovementMethod(new ScrollingMovementMethod());
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// 標題
		String title = bundle.getString("title");
		// 內容
		String summary = bundle.getString("summary");

		// Must be set before showAdvertising runs, because its callback compares the
		// advertisement's map id with this value.
		mSpeedwayId = bundle.getString("speedway_id");

		mTitle.setText(title);
		mSummary.setText(summary);

		// 顯示廣告、放在init最後
		showAdvertising(AdvertisingActivity.LOCATION_7);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.warning_cancel:
			finish();
			break;
		case R.id.warning_ok:
			// 進入計時碼表賽道
			MyApplication.trackerView(MyApplication.GA_TIMER_PAGE);
			Bundle bundle = new Bundle();
			bundle.putString("speedway_id", mSpeedwayId);
			// Passes true as the final argument, as MainActivity does when it opens the login
			// page.
			MyApplication.intentPage(this, TimerActivity.class, bundle, true);
			break;
		}
	}

	@Override
	public void onBackPressed() {

	}

	// 廣告管理
	private void showAdvertising(String location) {
		if (AdvertisingActivity.isShowAdvertising(location)) {
			AdvertisingPresenter mPresenter = new AdvertisingPresenter(this,
					new IAdvertisingView() {
						@Override
						public void onUpdateAdvertising(IAdvertisingModel.Data updateAdvertising) {
							if (updateAdvertising != null) {
								String location = updateAdvertising.getLocation();
								String pic = updateAdvertising.getPic();
								String url = updateAdvertising.getUrl();
								String phone = updateAdvertising.getPhone();
								String mpdId = updateAdvertising.getMapId();
								Log.e("main", "mpdId => " + mpdId);
								// 0 => 全部的資料給與顯示，其餘則會以mapId展示
								if ("0".equals(mpdId) || mSpeedwayId.equals(mpdId)) {
									Log.e("main", "pic => " + pic);
									Log.e("main", "url => " + url);
									Log.e("main", "phone => " + phone);
									Bundle bundle = new Bundle();
									bundle.putString("location", location);
									bundle.putString("pic", pic);
									bundle.putString("url", url);
									bundle.putString("phone", phone);
									MyApplication.intentPage(Message2Activity.this,
											AdvertisingActivity.class, bundle, false);
								}
							}
						}
					});
			mPresenter.load(location);
		}
	}
}
