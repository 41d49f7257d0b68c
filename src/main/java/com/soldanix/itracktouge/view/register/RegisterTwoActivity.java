/*
 * Runs the second registration step: the user picks a car brand, a car type and, where one exists,
 * a second car type from wheel dialogs, and the account data is then posted as JSON. A
 * CarInfoPresenter loads the lists. Each onUpdate callback stores its list, shows the first entry
 * as the default and requests the next level, so one brand load cascades down to the type-2 list.
 * mCurrentType records which selector opened the wheel, so the picked value updates the right text
 * and reloads the right level. APIHandler_Post reports back through onJsonResult, and mIsFail, set
 * before every message dialog, decides whether dismissing it closes this page or goes on to login.
 */
package com.soldanix.itracktouge.view.register;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.car_info.CarInfoPresenter;
import com.soldanix.itracktouge.car_info.ICarInfoView;
import com.soldanix.itracktouge.register.RegisterReceiver;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog.OnClickSingleChooseListener;
import com.soldanix.itracktouge.widget.WheelDialog;
import com.soldanix.itracktouge.widget.WheelDialog.OnClickWheelListener;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;
import com.soldanix.util.APIHandler_Post.OnJsonResultListener;

import java.util.List;

import org.json.JSONObject;

public class RegisterTwoActivity extends FragmentActivity implements OnClickListener, ICarInfoView, OnJsonResultListener{

//	布局
	private RelativeLayout mBack_layout;
	private TextView mBrand_txt;
	private TextView mCarType1_txt;
	private TextView mCarType2_txt;
	/**
	 * Container for the type-2 selector; it is hidden when the presenter returns no type-2 list.
	 */
	private LinearLayout mCarType2Box_layout;
	private LinearLayout mOk_layout;
//	輔助工具
	private List<String> mBrandList;
	private List<String> mCarType1List;
	private List<String> mCarType2List;
	private CarInfoPresenter mCarInfoPresenter;
//	判斷
	private ShowType mCurrentType;
	/**
	 * Read when the message dialog's button is pressed: true closes only this page, false moves on
	 * to the login page.
	 */
	private boolean mIsFail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_regiser_two);
		
		// Views must be found before listeners attach to them, and init comes last because the
		// presenter callbacks write into these views.
		findViews();
		setListeners();
		init();
	}
	
	private enum ShowType {
		Brand, CarType1, CarType2
	}
	
	private void findViews() {
		mBack_layout = (RelativeLayout) findViewById(R.id.register_back_box);
		mBrand_txt = (TextView) findViewById(R.id.register_brand);
		mCarType1_txt = (TextView) findViewById(R.id.register_cartype_1);
		mCarType2_txt = (TextView) findViewById(R.id.register_cartype_2);
		mOk_layout = (LinearLayout) findViewById(R.id.register_ok);
		mCarType2Box_layout = (LinearLayout) findViewById(R.id.register_cartype_2_box);
	}

	private void setListeners() {
		mBack_layout.setOnClickListener(this);
		mOk_layout.setOnClickListener(this);
		mBrand_txt.setOnClickListener(clickBrand);
		mCarType1_txt.setOnClickListener(clickCarType1);
		mCarType2_txt.setOnClickListener(clickCarType2);
		// The previous and next arrows open the same wheel as tapping the text; they do not step
		// through the list.
		findViewById(R.id.register_brand_pre).setOnClickListener(clickBrand);
		findViewById(R.id.register_brand_next).setOnClickListener(clickBrand);
		findViewById(R.id.register_cartype_pre_1).setOnClickListener(clickCarType1);
		findViewById(R.id.register_cartype_next_1).setOnClickListener(clickCarType1);
		findViewById(R.id.register_cartype_pre_2).setOnClickListener(clickCarType2);
		findViewById(R.id.register_cartype_next_2).setOnClickListener(clickCarType2);
	}
	
	private void init() {
		mCarInfoPresenter = new CarInfoPresenter(this, this);
		// Starts the cascade: onUpdateBrandList follows, then type 1, then type 2.
		mCarInfoPresenter.loadBrand();
	}
	
	/**
	 * The wheel is cancelable; cancelling leaves all texts unchanged, and only a pick reaches
	 * handleFilterData.
	 */
	private void showCarInfoWheel(List<String> dataList) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		WheelDialog dialogFragment = WheelDialog.newInstance(dataList);
		dialogFragment.setCancelable(true);
		dialogFragment.setOnClickWheelListener(new OnClickWheelListener() {
			@Override
			public void onClickWheel(String selectContent) {
				handleFilterData(selectContent);
			}
		});
		dialogFragment.show(ft, null);
	}
	
	private void handleFilterData(String content) {
		
		Log.e("regist", "content => " + content);		
		
		switch (mCurrentType) {
		// Picking a brand resets the levels below it: loadCarType1 leads to onUpdateCarType1List,
		// which shows the first type 1 and requests its type-2 list.
		case Brand:
//			更新汽車廠牌
			mBrand_txt.setText(content);
//			記錄當前廠牌更新對應車種
			mCarInfoPresenter.loadCarType1(content);
			break;
		// The brand is read back from its text because the type-2 lookup needs both levels.
		case CarType1:
//			取得當前廠牌
			String currentBrand = mBrand_txt.getText().toString();
//			更新車種
			mCarType1_txt.setText(content);
//			記錄當前廠牌及車種更新對應車種2
			mCarInfoPresenter.loadCarType2(currentBrand, content);
			break;
		case CarType2:
//			更新車種2
			mCarType2_txt.setText(content);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_box:
			finish();
			break;
		case R.id.register_ok:
			startRegister();
			break;
			
		default:
			break;
		}
	}
	
	private OnClickListener clickBrand =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Log.e("Register", "mBrandList => " + mBrandList);
			
			if(mBrandList == null || mBrandList.size() == 0) return;
			
			mCurrentType = ShowType.Brand;
			showCarInfoWheel(mBrandList);
		}
	};
	
	private OnClickListener clickCarType1 =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Log.e("Register", "mCarType1List => " + mCarType1List);
			
			if(mCarType1List == null || mCarType1List.size() == 0) return;
			
			String brand = mBrand_txt.getText().toString();
			// Type 1 can only be chosen once a brand is shown.
			if("".equals(brand)) return;
			
			mCurrentType = ShowType.CarType1;
			showCarInfoWheel(mCarType1List);
		}
	};

	private OnClickListener clickCarType2 =  new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mCarType2List == null || mCarType2List.size() == 0) return;
			
			String brand = mBrand_txt.getText().toString();
			String carType1 = mCarType1_txt.getText().toString();
			// Type 2 needs both the brand and type 1 to be filled in.
			if("".equals(brand) || "".equals(carType1)) return;
			
			mCurrentType = ShowType.CarType2;
			showCarInfoWheel(mCarType2List);
		}
	};
	
	
	private void startRegister() {
//		檢查廠牌與車種
		String brand = mBrand_txt.getText().toString();
		String carType1 = mCarType1_txt.getText().toString();
		// Type 2 is not checked because some brand and type pairs have no type-2 list; it is sent
		// as "0" instead.
		if("".equals(brand) || "".equals(carType1)){
			mIsFail = true;
			String summary = getString(R.string.message_confirm_brand_fail);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
			return;
		}
		
//		檢查網路
		if(!MyApplication.haveInternet()){
			mIsFail = true;
			String summary = getString(R.string.check_internet);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
			return;
		}
		
		// The dialog cannot be cancelled and is handed to the request handler, which keeps it
		// shown while the post runs.
		ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("請稍候...");
        // This is null if building the JSON threw.
        String postValue = getRegistPostValue();
        
        APIHandler_Post apiHandler = new APIHandler_Post(0, progressDialog, postValue);
        apiHandler.setOnJsonResultListener(this);
        // The result comes back through onJsonResult.
        apiHandler.executeOnExecutor(APIContainer.API_REGISTER);
	}
	
	
	/**
	 * Combines the text fields passed in the launching intent's extras with the three car
	 * selections into one JSON string, or returns null if anything throws, for example when the
	 * extras are missing.
	 */
	private String getRegistPostValue() {
		String postValue = null;
		
		try {
			Bundle bundle = getIntent().getExtras();
			String nickname = bundle.getString("nickname");
			String account = bundle.getString("account");
			String password = bundle.getString("password");
			String confirmPassword = bundle.getString("confirm_password");
			String phone = bundle.getString("phone");
			String email = bundle.getString("email");
			
			String brand = mBrand_txt.getText().toString();
			String carType1 = mCarType1_txt.getText().toString();
			String carType2 = mCarType2_txt.getText().toString();
			
			// An empty type 2, as left by onUpdateCarType2List when no list exists, is sent as
			// "0".
			carType2 = "".equals(carType2) ? "0" : carType2;
			
			String uid = MyApplication.getMacAddress();
			
			// The uid falls back to a fixed value when the MAC lookup gives null, an empty string
			// or the literal "null". The null test comes last, but "null".equals(null) and
			// "".equals(null) are both false, so a null uid reaches it without throwing.
			uid = "null".equals(uid) || "".equals(uid) || uid == null ? "1234" : uid;
			
			// Each key is added once to a fresh object, so accumulate stores a single value here,
			// not an array.
			JSONObject jsonObject= new JSONObject();
			jsonObject.accumulate("loginid", account);  
			jsonObject.accumulate("brand", brand);
			jsonObject.accumulate("cartype", carType1); 
			jsonObject.accumulate("cartype2", carType2); 
			jsonObject.accumulate("password", password);
			jsonObject.accumulate("password-repeat", confirmPassword);
			jsonObject.accumulate("name", nickname);
			jsonObject.accumulate("email", email);
			jsonObject.accumulate("mobile", phone); 
			jsonObject.accumulate("uid", uid);
			
			postValue = jsonObject.toString();
			
			
		}catch (Exception e) {
			// On failure, only the message is logged and the method returns null.
			Log.d("InputStream", e.getLocalizedMessage());
		}
		
		return postValue;
	}
	
	
	/**
	 * The dialog cannot be cancelled, so the user has to press its button, and mIsFail is read at
	 * that moment.
	 */
	private void showMessage(String title, String summary, String click, boolean showProgressBar){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		SingleChooseDialog singleChooseDialog = SingleChooseDialog.newInstance(title, summary, click, showProgressBar);
		singleChooseDialog.setCancelable(false);
		singleChooseDialog.setOnClickSingleChooseListener(new OnClickSingleChooseListener() {
			@Override
			public void onClick() {
//				關閉本頁或進入登入頁
				if(mIsFail) finish(); //失敗關閉本頁
				else{  //成功則關閉本頁與上一頁，並進入登入頁
					// The first registration step is closed through its static reference, so that
					// going back from login does not return to it.
					if(RegisterOneActivity.mRegisterOneActivity != null)
						RegisterOneActivity.mRegisterOneActivity.finish();
					
					gotoLoginActivity();
				}
			}
		});
		singleChooseDialog.show(ft, null);
	}
	
	/**
	 * Used when the post returns nothing.
	 */
	private void showInternetErrorMessage() {
		mIsFail = true;
		String summary = getString(R.string.internet_error);
		String click = getString(R.string.ok);
		showMessage(null, summary, click, false);
	}

//	---APIHandler_Post的回傳---
	@Override
	public void onJsonResult(int returnType, String result) {
		// A null or empty body is treated as a network failure.
		if(result != null && !"".equals(result))
			handleRegistResult(result);
		else 
			showInternetErrorMessage();
	}
	
//	查詢註冊結果
	private void handleRegistResult(String result) {
		Gson gson = new Gson();
		// The response is parsed into RegisterReceiver, and only its code decides between success
		// and failure.
		RegisterReceiver registerReceiver = gson.fromJson(result, RegisterReceiver.class);
		String code = registerReceiver.getCode();
		
		if(APIContainer.API_RESULT_SUCCESS.equals(code)) {
			mIsFail = false;
			String summary = getString(R.string.message_regist_success);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		}else{
			mIsFail = true;
			// The error text is looked up from the server's code.
			String summary = APIContainer.getErrorMessage(this, code);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		}
	}
	
	/**
	 * Login is opened with the account, the password and the chosen brand.
	 */
	private void gotoLoginActivity() {
		Bundle userInfo= getIntent().getExtras();
		String account = userInfo.getString("account");
		String password = userInfo.getString("password");
		String brand = mBrand_txt.getText().toString();
		
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putString("brand", brand);
		
		MyApplication.intentPage(this, LoginActivity.class, bundle, true);
	}
	
//	---CarInfoPresenter的回傳---
	@Override
	public void onUpdateBrandList(List<String> dataList) {
		// An empty brand list leaves every selector unset, so their wheels stay closed.
		if(dataList == null || dataList.size() == 0) return;
		mBrandList = dataList;
//		預設為廠牌清單第一項
		String firstBrand = mBrandList.get(0);
		mBrand_txt.setText(firstBrand);
		mCarInfoPresenter.loadCarType1(firstBrand);
	}
	
	@Override
	public void onUpdateCarType1List(List<String> dataList) {
		if(dataList == null || dataList.size() == 0) return;
		
		mCarType1List = dataList;
		
		// Falls back to the first loaded brand when the brand text is empty.
		String brand;
		if("".equals(mBrand_txt.getText()))
			brand = mBrandList.get(0);
		else
			brand = mBrand_txt.getText().toString();
		
		// The first type 1 becomes the default, and its type-2 list is requested.
		String carType1 = mCarType1List.get(0);
		mCarType1_txt.setText(carType1);
		mCarInfoPresenter.loadCarType2(brand, carType1);
	}
	
	@Override
	public void onUpdateCarType2List(List<String> dataList) {
		// With no type-2 options, the box is hidden (INVISIBLE keeps its space in the layout) and
		// the text is cleared, so the post sends "0".
		if(dataList == null || dataList.size() == 0){
			mCarType2Box_layout.setVisibility(View.INVISIBLE);
			mCarType2_txt.setText("");
			return;
		}
		
		// Shows the box again, in case an earlier type 1 had hidden it, and defaults to the first
		// entry.
		mCarType2Box_layout.setVisibility(View.VISIBLE);
		mCarType2List = dataList;
		String firstCarType2 = mCarType2List.get(0);
		mCarType2_txt.setText(firstCarType2);
	}
	
}
