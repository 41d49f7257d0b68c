/*
 * Times laps on one speedway from GPS fixes. init asks PersonalPresenter and SpeedwayPresenter for
 * the user and the track, and starts location updates. Each fix reaches gotLocation, which checks
 * the camera points, tracks the top speed, stamps section splits and ends the lap at the end
 * point, then starts a lap when the fix is at the start point. Fixes are ignored until the
 * speedway has loaded. Finished laps collect in mLaps, and endSession hands them to saveRecord,
 * which writes the record, each lap, each lap's splits and the completed map.
 */
package com.soldanix.itracktouge.view.timer;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.demo.data.MyLocation;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.record_for_laps.RecordForLapsPresenter;
import com.soldanix.itracktouge.records.RecordPresenter;
import com.soldanix.itracktouge.section_report.ISectionReportModel;
import com.soldanix.itracktouge.section_report.ISectionReportView;
import com.soldanix.itracktouge.section_report.SectionReportPresenter;
import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.speedway.ISpeedwayView;
import com.soldanix.itracktouge.speedway.SpeedwayPresenter;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge.widget.TimerAlarmDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.MyTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GPS lap timer for the speedway of the extra "speedway_id". A lap starts when a fix comes within
 * ARRIVE_DISTANCE of the start point and ends at the end point; section splits are measured from
 * the lap's start. Premium users get the section differences and the camera alerts. Ending the
 * session saves the record, its laps, their splits and the completed map.
 */
public class TimerActivity extends FragmentActivity implements View.OnClickListener,
		MyLocation.OnLocationResult, ISpeedwayView, IPersonalView, ISectionReportView {

	/**
	 * 自訂模式的賽道，沒有排行榜可上傳
	 */
	private static final String CUSTOM_SPEEDWAY_ID = "90001";
	/**
	 * Used for every shown and saved time; a lap of 83,456 ms appears as 01:23.456.
	 */
	private static final String TIME_FORMAT = "mm:ss.SSS";
	/**
	 * 到達一個點的距離(公尺)
	 */
	private static final double ARRIVE_DISTANCE = 30;
	/**
	 * 測速照相提醒的距離(公尺)
	 */
	private static final double CAMERA_DISTANCE = 300;
	/**
	 * 提醒顯示的時間(毫秒)
	 */
	private static final long ALARM_TIME = 3000;
	private static final String ALARM_TAG = "timer_alarm";
	/**
	 * Each speedway supplies at most three section points and three camera points, the W1–W3/J1–J3
	 * getters.
	 */
	private static final int SECTION_COUNT = 3;
	private static final int CAMERA_COUNT = 3;

	private TextView mSpeedwayName_txt, mLaps_txt, mTime_txt, mFastest_txt;

	private String mSpeedwayId;
	private ISpeedwayModel.Data mSpeedway;
	/**
	 * Latitude (W) and longitude (J) of sections 1 to 3 and cameras 1 to 3. 0,0 means not set.
	 */
	private double[][] mSectionPoints, mCameraPoints;
	/**
	 * Set by onUpdatePersonal; saveRecord stores them with the record.
	 */
	private String mAccount, mBrand, mCarType1, mCarType2;

	/**
	 * Splits and total of the user's fastest lap on this speedway, the ones section alerts compare
	 * with. A split of 0 means no record.
	 */
	private long[] mFastSplits = new long[SECTION_COUNT];
	/**
	 * 0 means there is no earlier lap, so the first finished lap becomes the reference.
	 */
	private long mFastTotalTime;

	private MyLocation mLocation;
	private SingleChooseDialog mGPSDialog;
	private TimerAlarmDialog mAlarmDialog;
	private MyTimer mTimer;
	/**
	 * Created on the UI thread, so the dismiss runnable runs there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * True between startLap and endLap; splits, the top speed and the end check are taken only
	 * while it holds.
	 */
	private boolean mIsRunning;
	/**
	 * Set once the running lap has been away from the end point, so a lap whose start is its end
	 * does not end at once.
	 */
	private boolean mLeftEnd;
	/**
	 * elapsedRealtime of the fix that started the lap; the splits and the lap time are measured
	 * from it.
	 */
	private long mLapStartTime;
	/**
	 * Split of each section for the running lap, 0 until its point is reached; the array goes into
	 * the Lap at the end, and the next lap gets a new one.
	 */
	private long[] mSplits;
	/**
	 * Whether each camera was within range at the previous fix; an alert fires only on the change
	 * from far to near.
	 */
	private boolean[] mCameraAlarmed = new boolean[CAMERA_COUNT];
	private List<Lap> mLaps = new ArrayList<>();
	/**
	 * km/h
	 */
	private float mFastestSpeed;
	/**
	 * Keeps a second endSession call, from back and then the button, from saving the record again.
	 */
	private boolean mIsSaved;

	/**
	 * One finished lap: its total time and its split array, which mFastSplits shares when this lap
	 * becomes the reference.
	 */
	private class Lap {
		long mTime;
		long[] mSplits;

		Lap(long time, long[] splits) {
			mTime = time;
			mSplits = splits;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 計時中保持螢幕開啟
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_timer);

		findViews();
		setListeners();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocation != null) {
			// Stops location updates, the on-screen clock and any pending alert dismissal together
			// with the activity.
			mLocation.destroy();
			mLocation = null;
		}
		if (mTimer != null) {
			mTimer.stopTimer();
		}
		mHandler.removeCallbacks(mDismissAlarm);
	}

	private void findViews() {
		mSpeedwayName_txt = (TextView) findViewById(R.id.timer_speedway_name);
		mLaps_txt = (TextView) findViewById(R.id.timer_laps);
		mTime_txt = (TextView) findViewById(R.id.timer_time);
		mFastest_txt = (TextView) findViewById(R.id.timer_fastest);
	}

	private void setListeners() {
		findViewById(R.id.timer_end).setOnClickListener(this);
	}

	private void init() {
		mSpeedwayId = getIntent().getExtras().getString("speedway_id");

		// MyTimer only drives the clock on screen; lap times come from the elapsedRealtime values
		// taken at the fixes.
		mTimer = new MyTimer(MyTimer.TimerUnit.Millisecond_2);
		mTimer.setOnUpdateTimer(new MyTimer.OnUpdateTimer() {
			@Override
			public void onUpdateTimer(String currentTimeStr, long currentTimeLong) {
				mTime_txt.setText(currentTimeStr);
			}
		});

		// The fastest splits are loaded from onUpdatePersonal, which gives the account.
		new PersonalPresenter(this, this).load();
		// The answer comes in onUpdateSpeedwayInfoList; until then gotLocation ignores every fix.
		new SpeedwayPresenter(this, this).load(mSpeedwayId);

		// Location Start
		mLocation = new MyLocation();
		// The result says whether location is on; if it is off, the dialog offers the location
		// settings and no updates are requested.
		boolean isEnabled = mLocation.getLocation(this, this, 0, 0);
		if (isEnabled) {
			// 計時需要即時的定位，不使用最後已知的位置
			mLocation.requestLocationUpdates(false);
			// The waiting dialog closes on the first usable fix in gotLocation, or its cancel ends
			// tracking.
			showGPSWaitMessage();
		} else {
			showGPSMessage();
		}
		// Location End
	}

	@Override
	public void onUpdatePersonal(IPersonalModel.Data data) {
		mAccount = data.getAccount();
		mBrand = data.getBrand();
		mCarType1 = data.getCarType1();
		mCarType2 = data.getCarType2();

		// Needs mAccount, so it is sent only from here; the answer arrives in
		// onUpdateSectionReportList.
		new SectionReportPresenter(this, this).loadFastTime(mAccount, mSpeedwayId);
	}

	@Override
	public void onUpdateSectionReportList(HashMap<Integer, ISectionReportModel.Data> datas) {
		// Keys are section numbers; anything outside 1 to 3 is skipped, and mFastTotalTime takes
		// the total of the last entry read.
		for (Map.Entry<Integer, ISectionReportModel.Data> entry : datas.entrySet()) {
			int section = entry.getKey();
			if (section >= 1 && section <= SECTION_COUNT) {
				mFastSplits[section - 1] = entry.getValue().getFastSectionTime();
				mFastTotalTime = entry.getValue().getFastTotalTime();
			}
		}
	}

	@Override
	public void onUpdateSpeedwayInfoList(List<ISpeedwayModel.Data> infoList) {
		// An empty answer leaves mSpeedway null, so timing never begins.
		if (infoList.size() == 0) {
			return;
		}

		mSpeedway = infoList.get(0);
		mSpeedwayName_txt.setText(mSpeedway.getSpeedwayName());

		// Row i holds point i+1 as latitude, then longitude.
		mSectionPoints = new double[][] {
				{mSpeedway.getSecPointW1(), mSpeedway.getSecPointJ1()},
				{mSpeedway.getSecPointW2(), mSpeedway.getSecPointJ2()},
				{mSpeedway.getSecPointW3(), mSpeedway.getSecPointJ3()}};
		mCameraPoints = new double[][] {
				{mSpeedway.getCameraW1(), mSpeedway.getCameraJ1()},
				{mSpeedway.getCameraW2(), mSpeedway.getCameraJ2()},
				{mSpeedway.getCameraW3(), mSpeedway.getCameraJ3()}};

		// 自訂模式的紀錄不能上傳至排行榜
		MyApplication.saveCanUpload(!CUSTOM_SPEEDWAY_ID.equals(mSpeedwayId));
	}

	@Override
	public void gotLocation(Location location) {
		if (location == null || mSpeedway == null) {
			return;
		}

		// The first fix after the speedway is known closes the waiting dialog; pending
		// transactions run first, so a dialog whose show is still queued can be dismissed.
		if (mGPSDialog != null) {
			getSupportFragmentManager().executePendingTransactions();
			mGPSDialog.dismissAllowingStateLoss();
			mGPSDialog = null;
		}

		// elapsedRealtime keeps counting in sleep and ignores wall-clock changes, so the
		// differences are real durations.
		long now = SystemClock.elapsedRealtime();
		double w = location.getLatitude();
		double j = location.getLongitude();

		// Cameras are checked on every fix, whether or not a lap is running.
		checkCamera(w, j);

		if (mIsRunning) {
			// getSpeed is in m/s, and times 3.6 gives km/h: 25 m/s becomes 90 km/h.
			float speed = location.getSpeed() * 3.6f;
			if (speed > mFastestSpeed) {
				mFastestSpeed = speed;
			}

			// Sections are checked before the end, so a section point near the finish is still
			// stamped on the fix that ends the lap.
			checkSection(w, j, now);

			// At least one fix outside the end radius must set mLeftEnd before arrival ends the
			// lap; on a loop the start fix is also inside the end radius and would end the lap at
			// once.
			if (!isArrived(w, j, mSpeedway.getLapWEnd(), mSpeedway.getLapJEnd())) {
				mLeftEnd = true;
			} else if (mLeftEnd) {
				endLap(now);
			}
		}

		// A speedway whose start is its end starts the next lap on the fix that ended the last.
		if (!mIsRunning && isArrived(w, j, mSpeedway.getLapWStart(), mSpeedway.getLapJStart())) {
			startLap(now);
		}
	}

	private boolean isPoint(double[] point) {
		// A point counts as set when either coordinate is nonzero, so only the exact pair 0,0 is
		// unset.
		return point[0] != 0 || point[1] != 0;
	}

	private boolean isArrived(double w, double j, double pointW, double pointJ) {
		// Within 30 m counts as arrived, the boundary included: 29.9 m arrives and 30.1 m does
		// not.
		return MyApplication.getDistance(w, j, pointW, pointJ) <= ARRIVE_DISTANCE;
	}

	private void startLap(long now) {
		mIsRunning = true;
		mLeftEnd = false;
		mLapStartTime = now;
		// A new array, so the previous Lap keeps its own splits.
		mSplits = new long[SECTION_COUNT];

		// Example: with two laps done, the label shows lap 3.
		mLaps_txt.setText(getString(R.string.timer_laps, mLaps.size() + 1));
		// Stopping and then starting resets the clock to zero for the new lap.
		mTimer.stopTimer();
		mTimer.startTimer();
	}

	private void endLap(long now) {
		mIsRunning = false;
		mTimer.stopTimer();

		// Example: started at 100,000 ms and ended at 183,456 ms gives 83,456 ms, shown as
		// 01:23.456.
		long lapTime = now - mLapStartTime;
		mLaps.add(new Lap(lapTime, mSplits));
		mTime_txt.setText(MyApplication.getFormatTimeUTC(TIME_FORMAT, lapTime));

		// The next laps' sections compare with the fastest lap so far.
		if (mFastTotalTime == 0 || lapTime < mFastTotalTime) {
			mFastTotalTime = lapTime;
			// mFastSplits now shares this lap's array; sections this lap missed stay 0 and show no
			// data on later laps.
			mFastSplits = mSplits;
		}

		// mLaps cannot be empty here, since a lap was just added.
		String fastestTime = MyApplication.getFormatTimeUTC(TIME_FORMAT, getFastestLap().mTime);
		mFastest_txt.setText(getString(R.string.timer_fastest, fastestTime));
	}

	/**
	 * The first of the laps with the shortest time.
	 */
	private Lap getFastestLap() {
		// Needs at least one lap; it is called only after endLap has added one, or when endSession
		// has found laps.
		Lap fastest = mLaps.get(0);
		// The strict < keeps the earlier lap on a tie: times 80, 75, 75 pick the second lap.
		for (int i = 1; i < mLaps.size(); i++) {
			if (mLaps.get(i).mTime < fastest.mTime) {
				fastest = mLaps.get(i);
			}
		}
		return fastest;
	}

	private void checkSection(double w, double j, long now) {
		for (int i = 0; i < SECTION_COUNT; i++) {
			double[] point = mSectionPoints[i];
			// Each section is stamped once per lap; a later pass near the same point keeps the
			// first split.
			if (mSplits[i] == 0 && isPoint(point) && isArrived(w, j, point[0], point[1])) {
				// Example: a lap started at 100,000 and the point reached at 130,500 give a split
				// of 30,500 ms.
				mSplits[i] = now - mLapStartTime;
				showSectionAlarm(i);
			}
		}
	}

	/**
	 * 區間秒差提醒為進階版功能
	 */
	private void showSectionAlarm(int index) {
		if (!MyApplication.readAppVersion()) {
			return;
		}

		// 0 means the reference lap never reached this section, so there is nothing to compare.
		if (mFastSplits[index] == 0) {
			showAlarm(TimerAlarmDialog.NO_DATA, getString(R.string.no_data), Color.WHITE);
		} else {
			// Positive means slower than the reference and shows red; zero or negative shows green
			// with a minus sign.
			long diff = mSplits[index] - mFastSplits[index];
			// For example "-00:01.234秒": characters 7 to 10, the milliseconds, are drawn at half
			// size.
			String summary = (diff > 0 ? "+" : "-")
					+ MyApplication.getFormatTimeUTC(TIME_FORMAT, Math.abs(diff)) + "秒";
			showAlarm(TimerAlarmDialog.SECTION, summary, diff > 0 ? Color.RED : Color.GREEN);
		}
	}

	/**
	 * 測速照相提醒為進階版功能；每次接近一個照相點提醒一次
	 */
	private void checkCamera(double w, double j) {
		if (!MyApplication.readAppVersion()) {
			return;
		}

		for (int i = 0; i < CAMERA_COUNT; i++) {
			double[] point = mCameraPoints[i];
			if (!isPoint(point)) {
				continue;
			}

			// Within 300 m counts as near.
			boolean isNear = MyApplication.getDistance(w, j, point[0], point[1]) <= CAMERA_DISTANCE;
			if (isNear && !mCameraAlarmed[i]) {
				showAlarm(TimerAlarmDialog.CAMERA, getString(R.string.timer_camera),
						getResources().getColor(R.color.yellow));
			}
			// Storing the current state re-arms the alert once the user leaves the 300 m circle,
			// so the next lap alerts again.
			mCameraAlarmed[i] = isNear;
		}
	}

	/**
	 * Fixes keep coming while the screen is off, so the alert is committed allowing state loss.
	 */
	private void showAlarm(int type, String summary, int textColor) {
		// Any alert on screen and its pending dismissal go first, so only one alert shows and the
		// new one gets the full time.
		dismissAlarm();

		mAlarmDialog = TimerAlarmDialog.newInstance(type, summary, textColor);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(mAlarmDialog, ALARM_TAG);
		ft.commitAllowingStateLoss();

		// After ALARM_TIME, 3 s, the runnable takes the alert down.
		mHandler.postDelayed(mDismissAlarm, ALARM_TIME);
	}

	/**
	 * Kept in a field so removeCallbacks matches the same instance that was posted.
	 */
	private Runnable mDismissAlarm = new Runnable() {
		@Override
		public void run() {
			dismissAlarm();
		}
	};

	private void dismissAlarm() {
		mHandler.removeCallbacks(mDismissAlarm);
		if (mAlarmDialog != null) {
			// Pending transactions run first, so an alert whose add is still queued is attached
			// before it is dismissed.
			getSupportFragmentManager().executePendingTransactions();
			mAlarmDialog.dismissAllowingStateLoss();
			mAlarmDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timer_end:
			endSession();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back also goes through endSession, so leaving by back keeps the finished laps.
		endSession();
	}

	/**
	 * A lap still running is dropped; without a finished lap nothing is saved.
	 */
	private void endSession() {
		if (!mIsSaved && mLaps.size() > 0) {
			// The flag is set before saving, so a repeated call cannot save twice.
			mIsSaved = true;
			saveRecord();
		}
		finish();
	}

	private void saveRecord() {
		Lap fastestLap = getFastestLap();
		String fastestTime = MyApplication.getFormatTimeUTC(TIME_FORMAT, fastestLap.mTime);
		// The top speed is rounded to whole km/h: 123.6 becomes "124".
		String fastestSpeed = String.valueOf(Math.round(mFastestSpeed));

		// The record is saved as not uploaded, with canUpload taken from the flag stored when the
		// speedway loaded; the returned row id links the laps to it.
		long recordId = new RecordPresenter(this).insert(mAccount, System.currentTimeMillis(),
				mSpeedwayId, mSpeedway.getSpeedwayName(), fastestTime, fastestSpeed, false,
				MyApplication.readCanUpload(), mBrand, mCarType1, mCarType2);

		RecordForLapsPresenter lapsPresenter = new RecordForLapsPresenter(this);
		SectionReportPresenter sectionPresenter = new SectionReportPresenter(this);
		for (int i = 0; i < mLaps.size(); i++) {
			Lap lap = mLaps.get(i);
			String time = MyApplication.getFormatTimeUTC(TIME_FORMAT, lap.mTime);
			// 與最快一圈的差距
			String extraTime = "+" + MyApplication.getFormatTimeUTC(TIME_FORMAT, lap.mTime - fastestLap.mTime);
			// Laps are numbered from 1; the fastest is marked by identity, so only one lap is
			// marked even on a tie.
			long lapId = lapsPresenter.insert((int) recordId, i + 1, time, extraTime, lap == fastestLap);

			// A section the lap missed is saved as 0, which the record content shows as no record.
			for (int section = 1; section <= SECTION_COUNT; section++) {
				// Only sections with a set point are saved, so a track with two points saves two
				// rows per lap.
				if (isPoint(mSectionPoints[section - 1])) {
					// Each row carries the lap id, the section number, that lap's split and the
					// lap's total time.
					sectionPresenter.insertFastTime(String.valueOf(lapId), mAccount, mSpeedwayId,
							String.valueOf(section), String.valueOf(lap.mSplits[section - 1]),
							String.valueOf(lap.mTime));
				}
			}
		}

		// 已達成
		new RunPresenter(this).insert(mSpeedwayId);
	}

	private void showGPSWaitMessage() {
		String summary = getString(R.string.timer_message_gps);
		String click = getString(R.string.cancel);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Kept in mGPSDialog so the first usable fix can dismiss it.
		mGPSDialog = SingleChooseDialog.newInstance(null, summary, click, true);
		mGPSDialog.setCancelable(false);
		mGPSDialog.setOnClickSingleChooseListener(new SingleChooseDialog.OnClickSingleChooseListener() {
			@Override
			public void onClick() {
				// Cancel stops location updates and shows the failure message.
				mGPSDialog = null;
				// mLocation is destroyed and nulled here, so onDestroy does not destroy it again.
				if (mLocation != null) {
					mLocation.destroy();
					mLocation = null;
				}
				showGPSFailMessage();
			}
		});
		mGPSDialog.show(ft, null);
	}

	private void showGPSFailMessage() {
		String summary = getString(R.string.timer_message_gps_fail);
		String click = getString(R.string.ok);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		SingleChooseDialog dialog = SingleChooseDialog.newInstance(null, summary, click, false);
		dialog.setCancelable(false);
		dialog.setOnClickSingleChooseListener(new SingleChooseDialog.OnClickSingleChooseListener() {
			@Override
			public void onClick() {
				// Closes without saving; this dialog only appears before any fix was used, so
				// there are no laps.
				finish();
			}
		});
		dialog.show(ft, null);
	}

	private void showGPSMessage() {
		String summary = getString(R.string.message_gps_status);
		String cancel = getString(R.string.cancel);
		String ok = getString(R.string.ok);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CancelOkDialog newFragment = CancelOkDialog.newInstance(null, summary, cancel, ok);
		newFragment.setCancelable(false);
		newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
			@Override
			public void onClickOk() {
				// go gps setting page
				Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(viewIntent);
			}
		});
		newFragment.show(ft, null);
	}
}
