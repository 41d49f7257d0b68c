/*
 * Shows the signed-in user's account page and runs its actions. Every resume reloads the Personal
 * row through PersonalPresenter and refreshes the labels and the upgrade button. Clicks go to the
 * garage, the message list, the premium confirmation or logout. The upgrade takes three steps:
 * PremiumMessageActivity returns OK, StoreBilling completes the purchase, then reportUpgrade posts
 * the account and login time, and the server's answer arrives in onJsonResult. mAccount and
 * mLoginTime, filled by the presenter callback, are the values that post sends.
 */
package com.soldanix.itracktouge.view.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.section_report.SectionReportPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.PremiumMessageActivity;
import com.soldanix.itracktouge.view.login.AppVersionReceiver;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge.view.new_message.NewMessageActivity;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;
import com.soldanix.util.APIHandler_Post.OnJsonResultListener;

import org.json.JSONObject;

import standin.billing.StoreBilling;

/**
 * The signed-in user's page, opened from the main header: the profile, the garage, the new
 * messages, the upgrade for trial users and the logout.
 */
public class PersonalActivity extends FragmentActivity implements OnClickListener, OnJsonResultListener {
	/**
	 * Request code of the premium confirmation; only a RESULT_OK under it starts the store
	 * purchase.
	 */
	private static final int REQUEST_PREMIUM = 0;
	/**
	 * Return type given to APIHandler_Post and echoed back to onJsonResult; it shares the value 0
	 * with REQUEST_PREMIUM, but the two are compared in different callbacks.
	 */
	private static final int RETURN_REPORT_UPGRADE = 0;

	private TextView mName_txt, mAccount_txt, mBrand_txt, mCarType1_txt, mCarType2_txt;
	private View mUpgrade;

	/**
	 * Filled in onUpdatePersonal and null until the presenter answers; reportUpgrade posts them as
	 * loginid and logintime.
	 */
	private String mAccount, mLoginTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_personal);
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a default car chosen in the garage shows on return.
		init();
	}

	private void findViews() {
		mName_txt = (TextView) findViewById(R.id.name);
		mAccount_txt = (TextView) findViewById(R.id.account);
		mBrand_txt = (TextView) findViewById(R.id.brand);
		mCarType1_txt = (TextView) findViewById(R.id.cartype_1);
		mCarType2_txt = (TextView) findViewById(R.id.cartype_2);
		mUpgrade = findViewById(R.id.upgrade);
	}

	private void setListeners() {
		findViewById(R.id.back_box).setOnClickListener(this);
		findViewById(R.id.my_car_data).setOnClickListener(this);
		findViewById(R.id.new_message).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		mUpgrade.setOnClickListener(this);
	}

	private void init() {
		// Only a trial user is offered the upgrade.
		mUpgrade.setVisibility(MyApplication.readAppVersion() ? View.GONE : View.VISIBLE);

		new PersonalPresenter(this, new IPersonalView() {
			@Override
			public void onUpdatePersonal(IPersonalModel.Data data) {
				// A null row leaves every label and both account fields as they were.
				if (data != null) {
					mAccount = data.getAccount();
					mLoginTime = data.getLoginTime();
					mName_txt.setText(getString(R.string.personal_name) + ":" + data.getNickName());
					mAccount_txt.setText(getString(R.string.personal_account) + ":" + mAccount);
					mBrand_txt.setText(getString(R.string.personal_brand) + ":" + data.getBrand());
					mCarType1_txt.setText(getString(R.string.personal_cartype_1) + ":" + data.getCarType1());
					// The second car type is left out when it is "" or "0", as on the ranking.
					String carType2 = data.getCarType2();
					if (carType2 == null || "".equals(carType2) || "0".equals(carType2)) {
						mCarType2_txt.setVisibility(View.GONE);
					} else {
						// Visibility is set back to VISIBLE because an earlier resume may have
						// hidden the view for an empty second type.
						mCarType2_txt.setText(getString(R.string.personal_cartype_2) + ":" + carType2);
						mCarType2_txt.setVisibility(View.VISIBLE);
					}
				}
			}
		}).load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_box:
			finish();
			break;
		case R.id.my_car_data:
			MyApplication.intentPage(this, MyCarDataActivity.class, null, false);
			break;
		case R.id.new_message:
			// NewMessageActivity reads its extras, so it gets a bundle; without "new" it downloads
			// the list itself.
			MyApplication.intentPage(this, NewMessageActivity.class, new Bundle(), false);
			break;
		case R.id.upgrade:
			// The answer comes back to onActivityResult under REQUEST_PREMIUM.
			startActivityForResult(new Intent(this, PremiumMessageActivity.class), REQUEST_PREMIUM);
			break;
		case R.id.logout:
			logout();
			break;
		}
	}

	/**
	 * Clears the signed-in user's run and section rows and the sign-in flag, then opens the login
	 * screen with is_logout. The Personal row stays: the login screen's ad reads the account from
	 * it, and the next login adds its own row, which load then returns. The main screen under this
	 * page is closed too.
	 */
	private void logout() {
		new RunPresenter(this).deleteAllTableData();
		new SectionReportPresenter(this).deleteAllTableData();
		MyApplication.saveIsSignin(false);

		// mMainActivity is a static handle, so the check covers the case where no main screen
		// instance has been recorded.
		if (MainActivity.mMainActivity != null) {
			MainActivity.mMainActivity.finish();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_logout", true);
		MyApplication.intentPage(this, LoginActivity.class, bundle, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, such as a cancelled confirmation, leaves the user on
		// the trial version without contacting the store.
		if (requestCode == REQUEST_PREMIUM && resultCode == RESULT_OK) {
			purchasePremium();
		}
	}

	/**
	 * The user becomes premium only when the store answers paid.
	 */
	private void purchasePremium() {
		// The listener answers later; the sku is compared so that a result for another product is
		// not taken as the premium purchase.
		StoreBilling.purchase(this, MyApplication.SKU_PREMIUM, new StoreBilling.OnPurchaseListener() {
			@Override
			public void onPurchaseFinished(String sku, boolean paid) {
				if (paid && MyApplication.SKU_PREMIUM.equals(sku)) {
					// The premium flag is saved locally before the server is told, so the upgrade
					// holds even when the report fails or there is no connection, and later
					// resumes keep the button hidden.
					MyApplication.saveAppVersion(true);
					mUpgrade.setVisibility(View.GONE);
					reportUpgrade();
				} else {
					showMessage(null, getString(R.string.purchase_message), getString(R.string.ok), false);
				}
			}
		});
	}

	private void reportUpgrade() {
		if (MyApplication.haveInternet()) {
			try {
				// The dialog is not shown here; it is handed to APIHandler_Post together with the
				// request.
				ProgressDialog pd = new ProgressDialog(this);
				pd.setCancelable(false);
				pd.setMessage("請稍候...");

				JSONObject jsonObject = new JSONObject();
				// The body is {"loginid": account, "logintime": login time}, the same identity
				// pair the record upload sends.
				jsonObject.accumulate("loginid", mAccount);
				jsonObject.accumulate("logintime", mLoginTime);
				String postValue = jsonObject.toString();

				APIHandler_Post apiHandler = new APIHandler_Post(RETURN_REPORT_UPGRADE, pd, postValue);
				apiHandler.setOnJsonResultListener(this);
				// The reply reaches onJsonResult with returnType RETURN_REPORT_UPGRADE.
				apiHandler.executeOnExecutor(APIContainer.API_REPORT_UPGRADE);
			} catch (Exception e) {
			}
		} else {
			showMessage(null, getString(R.string.check_internet), getString(R.string.ok), false);
		}
	}

	@Override
	public void onJsonResult(int returnType, String result) {
		// A null or empty reply counts as a connection failure, whichever request it belongs to.
		if (result == null || "".equals(result)) {
			showMessage(null, getString(R.string.internet_error), getString(R.string.ok), false);
		} else {
			switch (returnType) {
			case RETURN_REPORT_UPGRADE:
				// Only the status is read, through AppVersionReceiver. Success shows nothing; any
				// other status shows its mapped error text, while the local premium flag stays
				// set.
				AppVersionReceiver receiver = new Gson().fromJson(result, AppVersionReceiver.class);
				String status = receiver.getStatus();
				if (!APIContainer.API_RESULT_SUCCESS.equals(status)) {
					showMessage(null, APIContainer.getErrorMessage(this, status), getString(R.string.ok), false);
				}
				break;
			}
		}
	}

	/**
	 * title and showProgressBar go straight to MyApplication.showMessage; every caller here passes
	 * null and false.
	 */
	private void showMessage(String title, String summary, String click, boolean showProgressBar) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MyApplication.showMessage(ft, title, summary, click, showProgressBar);
	}
}
