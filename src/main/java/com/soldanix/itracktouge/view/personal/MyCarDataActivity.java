/*
 * Shows the signed-in user's saved cars in a list and lets them add a car, open a car's details,
 * or make one the default. Each resume reads the stored personal data, keeps the account, login
 * time and default-car fields, then posts a car-list request. Both that request and the
 * set-default request report back through onJsonResult, told apart by their request code. A list
 * reply fills the adapter with default flags worked out here. A successful set-default reply
 * writes the chosen car into the personal data and reloads the list.
 */
package com.soldanix.itracktouge.view.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.car_info.CarInfoActivity;
import com.soldanix.itracktouge.view.personal.MyCarDataReceiver.MyCarData;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog.OnClickSingleChooseListener;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;
import com.soldanix.util.APIHandler_Post.OnJsonResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCarDataActivity extends FragmentActivity implements OnClickListener, OnJsonResultListener {
	/**
	 * Upper bound on stored cars; the add button is refused when mCurrentCarCount equals it.
	 */
	private static final int MAX_CAR = 5;
	/**
	 * Request codes passed to APIHandler_Post and handed back to onJsonResult, so the one listener
	 * can pick the right parser for each reply.
	 */
	private static final int RETURN_GET_MY_CAR_DATA = 0;
	private static final int RETURN_SET_DEFAULT_CAR_DATA = 1;
	
	
	private ListView mList;
	private MyCarDataAdapter mAdapter;
	/**
	 * Code of the last car accepted from the list reply; a car added next is given this value plus
	 * one.
	 */
	private int mCurrentCarCount;

	private String mAccount, mLoginTime;
	/**
	 * Brand and both car types of the default car as held in personal data; a listed car matching
	 * all three is flagged as default.
	 */
	private String mDefaultBrand, mDefaultCarType1, mDefaultCarType2;
	
	/**
	 * Car picked for set-default, kept so updatePersonalData can store its fields once the server
	 * confirms.
	 */
	private MyCarData mDefaultCar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_my_car_data);
		findViews();
		setListeners();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume also refreshes the list when returning from the add or car-info
		// pages.
		init();
	}
	
	
	private void findViews() {
		mList = (ListView) findViewById(R.id.list);
	}

	private void setListeners() {
		findViewById(R.id.back_box).setOnClickListener(this);
		findViewById(R.id.add_car_data).setOnClickListener(this);
	}

	
	private void init() {
		// The adapter is made once and reused across resumes; later loads only replace its data.
		if(mAdapter == null) {
			mAdapter = new MyCarDataAdapter(this);
			mList.setAdapter(mAdapter);
		}
		
		// Car data is requested only inside this callback, after it has supplied the account and
		// login time that the request body needs.
		new PersonalPresenter(this, new IPersonalView() {
			@Override
			public void onUpdatePersonal(final IPersonalModel.Data data) {
				mAccount = data.getAccount();
				mLoginTime = data.getLoginTime();
				mDefaultBrand = data.getBrand();
				mDefaultCarType1 = data.getCarType1();
				mDefaultCarType2 = data.getCarType2();
				getMyCarData();
			}
		}).load();
	}

	
	private void getMyCarData() {
		if(MyApplication.haveInternet()) {
			try {
				// The non-cancelable wait dialog goes to APIHandler_Post together with a JSON body
				// holding the login id and login time.
				ProgressDialog pd = new ProgressDialog(MyCarDataActivity.this);
				pd.setCancelable(false);
				pd.setMessage("請稍候...");
				
				JSONObject myJsonObject = new JSONObject();
				myJsonObject.accumulate("loginid", mAccount);
				myJsonObject.accumulate("logintime", mLoginTime);
				String value = myJsonObject.toString();
				APIHandler_Post api_handler = new APIHandler_Post(RETURN_GET_MY_CAR_DATA, pd, value);
				api_handler.setOnJsonResultListener(MyCarDataActivity.this);
				api_handler.executeOnExecutor(APIContainer.API_GET_MY_CAR_DATA);
			} catch (Exception e) {
			}
		} else {
			showMessage(null, getString(R.string.check_internet), getString(R.string.ok), false);
		}
	}
	
	
	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
		case R.id.back_box:
			finish();
			break;
		case R.id.add_car_data:
			// Adding a car needs the purchased version first, then a free slot below MAX_CAR.
			if(!MyApplication.readAppVersion()) {
				showMessage(null, getString(R.string.purchase_message), getString(R.string.ok), false);
			} else {
				if(mCurrentCarCount == MAX_CAR) {
					showMessage(getString(R.string.add_car_data_fail_title), getString(R.string.add_car_data_fail_message), getString(R.string.ok), false);
				} else {
					gotoAddCarDataActivity();
				}
			}
			break;
		}
	}
	

	private void gotoAddCarDataActivity() {
		Bundle data = new Bundle();
		// Example: cars with codes 1 to 3 leave mCurrentCarCount at 3, so the new car is sent code
		// "4".
		int newCarCode = mCurrentCarCount + 1;
		data.putString("code", ""+newCarCode);
		data.putString("account", mAccount);
		data.putString("logintime", mLoginTime);
		MyApplication.intentPage(this, AddCarDataActivity.class, data, false);
	}
	
	
	private void showSetDefaultCarDataMessage(String message) {
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final SingleChooseDialog dialog = SingleChooseDialog.newInstance(null, message, getString(R.string.ok), false);
        dialog.setCancelable(false);
        dialog.setOnClickSingleChooseListener(new OnClickSingleChooseListener() {
			@Override
			public void onClick() {
			}
		});
        dialog.show(transaction, null);
	}
	
	private void showMessage(String title, String message, String button, boolean cancel) {
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final SingleChooseDialog dialog = SingleChooseDialog.newInstance(title, message, button, false);
        dialog.setCancelable(false);
        dialog.setOnClickSingleChooseListener(new OnClickSingleChooseListener() {
			@Override
			public void onClick() {
			}
		});
        dialog.show(transaction, null);
	}
	
	private void showInternetErrorMessage() {
		showMessage(null, getString(R.string.internet_error), getString(R.string.ok), false);
	}
	
	
	@Override
	public void onJsonResult(final int returnType, final String result) {
		// A null or empty reply is treated as a network failure for either request type.
		if(result == null || "".equals(result)) {
			showInternetErrorMessage();
		} else {
			switch(returnType) {
			case RETURN_GET_MY_CAR_DATA:
				handleMyCarDataResult(result);
				break;
			case RETURN_SET_DEFAULT_CAR_DATA:
				handleSetDefaultCarDataResult(result);
				break;
			}
		}
	}
	
	private void handleMyCarDataResult(final String result) {
		Gson gson = new Gson();
		MyCarDataReceiver receiver = gson.fromJson(result, MyCarDataReceiver.class);
		String status = receiver.getStatus();
		if(APIContainer.API_RESULT_SUCCESS.equals(status)) {
			List<MyCarData> myBrandInfos = new ArrayList<MyCarData>();
			// The loop stops at the first entry whose brand is "0", so later entries are never
			// listed. For example, brands A, B, "0", C show only A and B and leave
			// mCurrentCarCount at B's code.
			for(int i = 0; i < receiver.getCarDates().size(); i++) {
				String check_car_brand = receiver.getCarDates().get(i).getBrand();
				if("0".equals(check_car_brand)) {
					break;
				} else {
					mCurrentCarCount = receiver.getCarDates().get(i).getCode();
					// Only an exact match on brand and both car types marks a car as default.
					// Every other car is set false, so it does not keep an earlier flag.
					if(mDefaultBrand.equals(receiver.getCarDates().get(i).getBrand()) && mDefaultCarType1.equals(receiver.getCarDates().get(i).getCarType1()) && mDefaultCarType2.equals(receiver.getCarDates().get(i).getCarType2())) {
						receiver.getCarDates().get(i).setDefault(true);
					} else {
						receiver.getCarDates().get(i).setDefault(false);
					}
					myBrandInfos.add(receiver.getCarDates().get(i));
				}
			}
			mAdapter.setData(myBrandInfos);
		} else {
			// A non-success status is turned into a user message by APIContainer and shown in a
			// dialog.
			String message = APIContainer.getErrorMessage(this, status);
			showMessage(null, message, getString(R.string.ok), false);
		}
	}
	
	private void handleSetDefaultCarDataResult(final String result) {
		Gson gson = new Gson();
		SetDefaultCarDataReceiver receiver = gson.fromJson(result, SetDefaultCarDataReceiver.class);
		String status = receiver.getStatus();
		if(APIContainer.API_RESULT_SUCCESS.equals(status)) {
			updatePersonalData();
		} else {
			String message = APIContainer.getErrorMessage(this, status);
			showMessage(null, message, getString(R.string.ok), false);
		}
	}
	
	private void updatePersonalData() {
		// Saves the confirmed car as the local default; on success init reloads, so the list
		// recolours the new default.
		boolean isSuccess = new PersonalPresenter(this).update(mAccount, mDefaultCar.getBrand(), mDefaultCar.getCarType1(), mDefaultCar.getCarType2());
		if(isSuccess) {
			init();
			showSetDefaultCarDataMessage(getString(R.string.set_default_car_data_success));
		} else {
			showSetDefaultCarDataMessage(getString(R.string.set_default_car_data_fail));
		}
	}
	

	public void updateDefaultCarData(final MyCarData data) {
		if(MyApplication.haveInternet()) {
			try {
				// Stored before the request is sent so the reply handler knows which car's fields
				// to save.
				mDefaultCar = data;
				ProgressDialog pd = new ProgressDialog(MyCarDataActivity.this);
				pd.setCancelable(false);
				pd.setMessage("請稍候...");
				JSONObject myJsonObject = new JSONObject();
				myJsonObject.accumulate("loginid", mAccount);
				myJsonObject.accumulate("logintime", mLoginTime);
				// Only the chosen car's code is sent along with the login fields.
				myJsonObject.accumulate("code", mDefaultCar.getCode());
				String value = myJsonObject.toString();
				APIHandler_Post api_handler = new APIHandler_Post(RETURN_SET_DEFAULT_CAR_DATA, pd, value);
				api_handler.setOnJsonResultListener(MyCarDataActivity.this);
				api_handler.executeOnExecutor(APIContainer.API_SET_DEFAULT_CAR_DATA);
			} catch (Exception e) {
			}
		} else {
			showMessage(null, getString(R.string.check_internet), getString(R.string.ok), false);
		}
	}
	
	
	public void showCarInfo(final MyCarData data) {
		// Opening car details also requires the purchased version.
		if(!MyApplication.readAppVersion()) {
			showMessage(null, getString(R.string.purchase_message), getString(R.string.ok), false);
		} else {
			Bundle myData = new Bundle();
			// The whole car object is passed serialized under "car_info", next to the login id and
			// login time.
			myData.putSerializable("car_info", data);
			myData.putString("loginid", mAccount);
			myData.putString("logintime", mLoginTime);
			MyApplication.intentPage(this, CarInfoActivity.class, myData, false);
		}
	}
	
}
