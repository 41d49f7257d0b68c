/*
 * Asks whether a record should be uploaded, reusing the two-button warning layout with a title
 * from resources and a summary read through MyApplication.readMessage3. Either button finishes
 * with RESULT_OK and an "is_upload" extra, false for cancel and true for OK, for the activity that
 * started it. On opening it also shows the stored location 5 advertisement, with no brand or map
 * filter.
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
import com.soldanix.itracktouge.view.record_content.RecordContentActivity;
import com.soldanix.itracktouge_car.R;

public class Message3Activity extends Activity implements View.OnClickListener {

	private TextView mTitle, mSummary, mCancel, mOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Shares the layout of Message2Activity, so the same view ids are looked up.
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
		String title = getString(R.string.message_3_title);
		// 內容
		String summary = MyApplication.readMessage3();

		mTitle.setText(title);
		mSummary.setText(summary);

		// 顯示廣告
		showAdvertising(AdvertisingActivity.LOCATION_5);
	}

	@Override
	public void onClick(View v) {
		// Starts as false, so a click from any other view would also report no upload.
		boolean isUpload = false;
		switch (v.getId()) {
		case R.id.warning_cancel:
			isUpload = false;
			break;
		case R.id.warning_ok:
			isUpload = true;
			break;
		}

		// The intent only carries the result extra back to the caller; the activity it names is
		// not started.
		Intent intent = new Intent(Message3Activity.this,
				RecordContentActivity.class);
		intent.putExtra("is_upload", isUpload);
		// Cancel also returns RESULT_OK, so the caller must read "is_upload" to tell the two
		// buttons apart.
		setResult(RESULT_OK, intent);
		finish();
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
							// Any stored advertisement for this location is shown; unlike
							// Message2Activity there is no map id check.
							if (updateAdvertising != null) {
								String location = updateAdvertising.getLocation();
								String pic = updateAdvertising.getPic();
								String url = updateAdvertising.getUrl();
								String phone = updateAdvertising.getPhone();

								Log.e("main", "pic => " + pic);
								Log.e("main", "url => " + url);
								Log.e("main", "phone => " + phone);

								Bundle bundle = new Bundle();
								bundle.putString("location", location);
								bundle.putString("pic", pic);
								bundle.putString("url", url);
								bundle.putString("phone", phone);
								MyApplication.intentPage(Message3Activity.this,
										AdvertisingActivity.class, bundle, false);
							}
						}
					});
			mPresenter.load(location);
		}
	}
}
