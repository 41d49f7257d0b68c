/*
 * Offers three actions for the map in the mapid extra: roadside assistance, a speedway status
 * report and GPS navigation. Roadside assistance posts a list request, caches the reply through
 * MyApplication, finds the entry whose mapid matches and offers to dial it; dialing also posts a
 * report built from the stored login data. Navigation waits for the first location fix, which
 * gotLocation stores and flags in mGetLocation, while mNavigationTimer polls that flag once a
 * second before opening a directions URL. onDestroy releases the location helper and removes the
 * pending poll.
 */
package com.soldanix.itracktouge.view.more;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.demo.data.MyLocation;
import com.google.gson.Gson;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives location fixes through gotLocation and both post replies through onJsonResult, which
 * tells them apart by request id.
 */
public class MoreActivity extends FragmentActivity implements
		MyLocation.OnLocationResult, APIHandler_Post.OnJsonResultListener {
	private final String TAG = MoreActivity.class.getSimpleName();
	private MyLocation mLocation;
	private ProgressBar mProgressBar;
	/**
	 * Request ids echoed back to onJsonResult: 0 for the list fetch, 1 for the call report.
	 */
	private final int RETURN_GET_ROADSIDE_ASSISTANCE = 0,
			RETURN_REPORT_ROADSIDE_ASSISTANCE = 1;
	/**
	 * Waiting dialog for the navigation fix; mNavigationTimer dismisses it once a fix exists.
	 */
	private SingleChooseDialog mNavigationDialog;
	/**
	 * Created on the first navigation request and null until then, which onDestroy checks.
	 */
	private Handler mNavigationHandler;
	/**
	 * mNavigationStartW holds the latitude and mNavigationStartJ the longitude of the first fix,
	 * as text; only gotLocation sets them.
	 */
	private String mNavigationStartJ, mNavigationStartW;
	/**
	 * Set once a non-null fix arrives; startNavigation is reached only while it is true.
	 */
	private boolean mGetLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_more);

		// The intent needs extras with a mapid, or this throws. For one fixed map id, the
		// assistance and report buttons are hidden and get no listeners; GPS and cancel are wired
		// for every map.
		if (getIntent().getExtras().getString("mapid").equals("90001")) {
			findViewById(R.id.roadside_assistance).setVisibility(View.INVISIBLE);
			findViewById(R.id.report_speedway_status).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.roadside_assistance).setOnClickListener(clickRoadsideAssistance);
			findViewById(R.id.report_speedway_status).setOnClickListener(clickReportSpeedwayStatus);
		}
		findViewById(R.id.gps).setOnClickListener(clickGPS);
		findViewById(R.id.cancel).setOnClickListener(clickCancel);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		       
		// Location Start
		mLocation = new MyLocation();
		// getLocation reports whether location is enabled; when it is not, the user is offered the
		// settings page instead of updates.
		boolean isEnabled = mLocation.getLocation(
				MoreActivity.this, MoreActivity.this, 0, 0);
		if (isEnabled) {
			mLocation.requestLocationUpdates(true);		
		} else {
			showGPSMessage();
		}
		// Location End
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing any pending poll keeps mNavigationTimer from calling startNavigation after
		// destruction.
		if (mLocation != null) {
			mLocation.destroy();
			mLocation = null;
		}
		if (mNavigationHandler != null) mNavigationHandler.removeCallbacks(mNavigationTimer);
	}
	
	private View.OnClickListener clickRoadsideAssistance = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getRoadsideAssistanceData();
		}		
	};
	
	/**
	 * Opens the report page with the same mapid.
	 */
	private View.OnClickListener clickReportSpeedwayStatus = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("mapid", 
					getIntent().getExtras().getString("mapid"));
			MyApplication.intentPage(MoreActivity.this, ReportSpeedwayStatusActivity.class, 
					bundle, true);
		}
	};
	
	private View.OnClickListener clickGPS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			showStartGPSMessage();
		}
	};
	
	/**
	 * Sends the list request when online or when a cached list is non-empty; otherwise it only
	 * shows the check-internet message. The body always carries towver "0".
	 */
	private void getRoadsideAssistanceData() {
		if (MyApplication.haveInternet() || !"".equals(MyApplication.readRoadsideAssistance())) {
			// fetch roadside assistance list
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.accumulate("towver",  "0");		
				APIHandler_Post apiHandler = new APIHandler_Post(
						RETURN_GET_ROADSIDE_ASSISTANCE, mProgressBar, jsonObject.toString());
				apiHandler.setOnJsonResultListener(this);
				apiHandler.executeOnExecutor(APIContainer.API_ROADSIDE_ASSISTANCE);
				
			} catch (Exception e) {
				Log.d(TAG, e.getLocalizedMessage());
			}
		} else {
			String summary = getString(R.string.check_internet);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		}
	}
	
	/**
	 * Polls once a second: while no fix exists, it reposts itself with a 1000 ms delay. Once
	 * mGetLocation is true, it stops location updates, closes the waiting dialog and navigates,
	 * which ends the loop.
	 */
	private Runnable mNavigationTimer = new Runnable() {	
		@Override
		public void run() {
			if (mGetLocation) {
				if (mLocation != null) { mLocation.destroy(); mLocation = null; }
	    		if (mNavigationDialog != null) mNavigationDialog.dismiss();
				
				startNavigation();
			} else {
				mNavigationHandler.postDelayed(mNavigationTimer, 1000);
			}
		}
	};
	
	/**
	 * The start comes from the stored fix and the end from the navigationEndW and navigationEndJ
	 * extras, which Bundle.getDouble reads as 0.0 when absent. For example, start 10.5,20.25 and
	 * end 11.0,21.0 give saddr=10.5,20.25 and daddr=11.0,21.0. The activity finishes after handing
	 * the URL to a viewer.
	 */
	private void startNavigation() {	
		double navigationEndW = getIntent().getExtras().getDouble("navigationEndW");
		double navigationEndJ = getIntent().getExtras().getDouble("navigationEndJ");
		String directionUrl = "https://maps.google.com/maps?f=d" 
			+ "&saddr=" + mNavigationStartW + "," + mNavigationStartJ
			+ "&daddr=" + navigationEndW + "," + navigationEndJ
			+ "&hl=tw";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directionUrl));
		startActivity(intent);
		finish();
	}
	
	private View.OnClickListener clickCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();			
		}	
	};
	
	/**
	 * Only the first non-null fix matters: it stops and clears the helper, then stores the
	 * coordinates and sets the flag read by mNavigationTimer and the GPS dialog.
	 */
	@Override
	public void gotLocation(Location location) {
		Log.e(TAG, "location => " + location);
		if (location != null) {
			if (mLocation != null) { mLocation.destroy(); mLocation = null; }
			
			mNavigationStartJ = String.valueOf(location.getLongitude());
			mNavigationStartW = String.valueOf(location.getLatitude());
			mGetLocation = true;
		}
	}

	@Override
	public void onJsonResult(int returnType, String result) {
		// Any non-null response to the list request is cached before the checks, so an empty
		// string also replaces the stored list. The call report's response is not cached.
		if (result != null && returnType == RETURN_GET_ROADSIDE_ASSISTANCE) {
			MyApplication.saveRoadsideAssistance(result);
		}
		
		// The error branch is also taken when the cache is empty, and it covers the report reply
		// too: a null report reply shows the network error, while a non-empty one passes through
		// the switch unhandled.
		if (result == null || "".equals(result) ||
			"".equals(MyApplication.readRoadsideAssistance())) {
			String summary = getString(R.string.internet_error);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		} else {
			switch(returnType) {
			case RETURN_GET_ROADSIDE_ASSISTANCE:
				handleRoadsideAssistanceResult(result);
				break;
			}
		}
	}
	
	/**
	 * Reads the list from the cache, not from the result argument; onJsonResult has just stored
	 * that result there. The first entry whose mapid equals this page's mapid is shown; with no
	 * match, the roadside message appears instead.
	 */
	private void handleRoadsideAssistanceResult(String result) {
		String mapId = getIntent().getExtras().getString("mapid");
		Gson gson = new Gson();
		RoadsideAssistanceReceiver roadsideAssistanceReceiver = gson.fromJson(
				MyApplication.readRoadsideAssistance(), RoadsideAssistanceReceiver.class);
		List<RoadsideAssistanceReceiver.TowData> towDatas = roadsideAssistanceReceiver.getTowdatas();
		
		RoadsideAssistanceReceiver.TowData data = null;
		for (int i = 0; i < towDatas.size(); i++) {
			String id = towDatas.get(i).getMapid();
			if (mapId.equals(id)) {
				data = towDatas.get(i);
				break;
			}
		}
		
		if (data != null) {
			showRoadsideAssistanceDialog(data);
		} else {
			String summary = getString(R.string.roadside_assistance_message);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		}	
	}
	
	/**
	 * Confirming opens the dialer with the entry's number. Then, only when online, it loads the
	 * stored login data and posts loginid, logintime and mapid to the report API, with no progress
	 * view; errors while building the report are swallowed.
	 */
	private void showRoadsideAssistanceDialog(final RoadsideAssistanceReceiver.TowData data) {
		String title = data.getName();
		String summary = getString(R.string.roadside_assistance_tel_message) 
			+ data.getTel();
		String ok = getString(R.string.roadside_assistance_tel);
		String cancel = getString(R.string.cancel);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CancelOkDialog newFragment = CancelOkDialog.newInstance(title, summary, cancel, ok);
		newFragment.setCancelable(false);
		newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
			@Override
			public void onClickOk() {
				// call tel
				Intent myIntentDial = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:" + data.getTel()));
				startActivity(myIntentDial);
				
				if (MyApplication.haveInternet()) {
					// report the call with the stored login info
					PersonalPresenter presenter = new PersonalPresenter(
							MoreActivity.this, new IPersonalView() {
						@Override
						public void onUpdatePersonal(IPersonalModel.Data personal) {
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.accumulate("loginid",  personal.getAccount());
								jsonObject.accumulate("logintime", personal.getLoginTime());
								jsonObject.accumulate("mapid", getIntent().getExtras().getString("mapid"));
								
								String postValue = jsonObject.toString();
								APIHandler_Post apiHandler = new APIHandler_Post(
										RETURN_REPORT_ROADSIDE_ASSISTANCE, postValue);
								apiHandler.setOnJsonResultListener(MoreActivity.this);
								apiHandler.executeOnExecutor(APIContainer.API_REPORT_ROADSIDE_ASSISTANCE);
							} catch (Exception e) {
								// do nothing.
							}
						}				
					});
					presenter.load();
				}
			}	
		});
		newFragment.show(ft,  null);
	}
	
	private void showMessage(String title, String summary, String click, boolean showProgressBar) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MyApplication.showMessage(ft, title, summary, click, showProgressBar);
	}
	
	/**
	 * If a fix is already held, confirming navigates at once; otherwise it restarts location
	 * updates if location is on, shows the waiting dialog and starts the poll.
	 */
	private void showStartGPSMessage() {
		String summary = getString(R.string.gps_message);
		String cancel = getString(R.string.cancel);
		String ok = getString(R.string.agree);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CancelOkDialog newFragment = CancelOkDialog.newInstance(null, summary, cancel, ok);
		newFragment.setCancelable(false);
		newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
			@Override
			public void onClickOk() {
				if (mGetLocation) {
					startNavigation();
				} else {
					// Location may have been turned on in the settings since the page opened, or
					// updates stopped by a cancel: ask for updates again.
					if (mLocation == null) mLocation = new MyLocation();
					if (mLocation.getLocation(MoreActivity.this, MoreActivity.this, 0, 0)) {
						mLocation.requestLocationUpdates(false);
					}
					showNavigationMessage();
					
					// timer for gps
					mNavigationHandler = new Handler();
					mNavigationHandler.postAtTime(mNavigationTimer, 1000);
				}
			}	
		});
		newFragment.show(ft,  null);
	}
	
	/**
	 * The dialog's single button cancels the wait: it releases the location helper and clears the
	 * field, so a later GPS press builds a new one, then shows the failure message.
	 */
	private void showNavigationMessage() {
		String summary = getString(R.string.timer_message_gps);
		String click = getString(R.string.cancel);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mNavigationDialog = SingleChooseDialog.newInstance(null, summary, click, true);
		mNavigationDialog.setCancelable(false);
		mNavigationDialog.setOnClickSingleChooseListener(new SingleChooseDialog.OnClickSingleChooseListener() {
			@Override
			public void onClick() {
				if (mLocation != null) { mLocation.destroy(); mLocation = null; }
				
				String summary = getString(R.string.timer_message_gps_fail);
				String click = getString(R.string.ok);
				showMessage(null, summary, click, false);
			}		
		});
		mNavigationDialog.show(ft, null);
	}
	
	/**
	 * Shown from onCreate when location is off; confirming opens the system location settings
	 * page.
	 */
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
		newFragment.show(ft,  null);
	}
}
