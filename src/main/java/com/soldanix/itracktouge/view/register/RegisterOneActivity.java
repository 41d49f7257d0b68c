/*
 * Shows the first registration form and, on creation, asks the server whether the locally stored
 * car brand list is current. updateCarInfo posts the stored version through APIHandler_Post, and
 * the reply comes back in onJsonResult. When the reply code reports a version mismatch,
 * UpdateCarInfoAsyncTask clears the local car tables, inserts every received entry behind a
 * progress bar, and then saves the new version. Continue checks nickname, account, password and
 * confirmation in that order, stopping at the first failure, and passes all six fields to
 * RegisterTwoActivity. Cancel and Back both return to LoginActivity and finish this screen.
 */
package com.soldanix.itracktouge.view.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.car_info.CarInfoPresenter;
import com.soldanix.itracktouge.car_info.CarReceiver;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.login.LoginActivity;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.List;

import org.json.JSONObject;

public class RegisterOneActivity extends FragmentActivity implements View.OnClickListener, APIHandler_Post.OnJsonResultListener{
	/**
	 * Holds the most recently created instance, assigned at the end of onCreate; nothing in this
	 * class clears it.
	 */
	public static RegisterOneActivity mRegisterOneActivity;
	private TextView mCancel_txt;
	private LinearLayout mContinue_layout;
	
	private EditText mNickname_edit;
	private EditText mAccount_edit;
	private EditText mPassword_edit;
	private EditText mConfirmPassword_edit;
	private EditText mPhone_edit;
	private EditText mEmail_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The no-title feature must be requested before setContentView, which Android enforces by
        // throwing; the fullscreen flags hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_register_one);
		// Views are looked up before listeners are attached to them, and init runs last because it
		// may show a dialog or start a request that calls back into this activity.
		findViews();
		setListeners();
		init();
		
		mRegisterOneActivity = this;
	}


	private void findViews()
	{
		mCancel_txt = (TextView) findViewById(R.id.register_cancel);
		mContinue_layout = (LinearLayout) findViewById(R.id.register_continue);
		
		mNickname_edit = (EditText) findViewById(R.id.register_nickname);
		mAccount_edit = (EditText) findViewById(R.id.register_account);
		mPassword_edit = (EditText) findViewById(R.id.register_password);
		mConfirmPassword_edit = (EditText) findViewById(R.id.register_confirm_password);
		mPhone_edit = (EditText) findViewById(R.id.register_phone);
		mEmail_edit = (EditText) findViewById(R.id.register_email);
	}
	
	private void setListeners()
	{
		mCancel_txt.setOnClickListener(this);
		mContinue_layout.setOnClickListener(this);
	}
	
	private void init()
	{
		updateCarInfo();
	}
	
	/**
	 * 更新車廠資料
	 */
	private void updateCarInfo() {
		
		// Without a connection only a message is shown, and the list is not fetched later because
		// init runs only from onCreate.
		if(!MyApplication.haveInternet())
		{
			String message = getString(R.string.check_internet);
			String okButton = getString(R.string.ok);
			this.showMessage(null, message, okButton, false);			
		}
		else
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("請稍候...");
			String mPostValue = this.getCarInfoPostValue();
			// The progress dialog is handed to the handler instead of being shown here, and the
			// result returns through onJsonResult because this activity is registered as the
			// listener.
			APIHandler_Post mAPIHandlerPost = new APIHandler_Post(0, progressDialog, mPostValue);
			mAPIHandlerPost.setOnJsonResultListener(this);
			mAPIHandlerPost.executeOnExecutor(APIContainer.API_GET_BRAND);
		}
	}

	
	/**
	 * 取得車廠資料繳交 API 所需要的資訊
	 */
	private String getCarInfoPostValue() {
		
		// Stays null if building the JSON throws, and updateCarInfo then passes null to the
		// handler.
		String postValue = null;

		try {	
			String oldVersion = MyApplication.readCarVersion();
			Log.e("login", "oldVersion => " + oldVersion);
			
			JSONObject jsonObject = new JSONObject();
			// accumulate on a fresh object acts like put: a stored version of "3" gives
			// {"carver":"3"}.
			jsonObject.accumulate("carver", oldVersion);			
			
			postValue = jsonObject.toString();	
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}
		
		return postValue;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_cancel:
			gotoSigninActivity();
			break;
		case R.id.register_continue:
			handleRegisterContent();
			break;
		default:
			break;
		}
	}

	/**
	 * The first failing check clears only its own field or fields and shows its message. Phone and
	 * email are forwarded without any check.
	 */
	private void handleRegisterContent()
	{
		String nickname = mNickname_edit.getText().toString();
		if(!checkNicknameFormat(nickname))
		{
			mNickname_edit.setText("");
			showMessage(getString(R.string.message_nickname_fail));
			return;
		}
		
		String account = mAccount_edit.getText().toString();
		if(!checkAccountFormat(account))
		{
			mAccount_edit.setText("");
			showMessage(getString(R.string.message_account_fail));
			return;
		}
		
		String password = mPassword_edit.getText().toString();
		if(!checkPasswordFormat(password))
		{
			// Both password fields are cleared so the user retypes them together.
			mPassword_edit.setText("");
			mConfirmPassword_edit.setText("");
			showMessage(getString(R.string.message_password_fail));
			return;
		}
		
		String confirmPassword = mConfirmPassword_edit.getText().toString();
		// Reached only once password has passed checkContentFormat, so the confirmation just has
		// to equal it exactly, case included.
		if(!checkPassword(password, confirmPassword))
		{
			mPassword_edit.setText("");
			mConfirmPassword_edit.setText("");
			showMessage(getString(R.string.message_confirm_password_fail));
			return;
		}
		
		String phone = mPhone_edit.getText().toString();
		String email = mEmail_edit.getText().toString();
		
		gotoRegisterTwoActivity(nickname, account, password, confirmPassword, phone, email);
	}
	
	
	/**
	 * These bundle keys are the names RegisterTwoActivity reads, and this activity stays on the
	 * back stack beneath it.
	 */
	private void gotoRegisterTwoActivity(String nickname, String account, String password, String confirmPassword, String phone, String email)
	{
		Intent intent = new Intent();
		intent.setClass(this, RegisterTwoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("nickname", nickname);
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putString("confirm_password", confirmPassword);
		bundle.putString("phone", phone);
		bundle.putString("email", email);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void gotoSigninActivity()
	{
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// finish removes this form so that Back from the login screen does not return here.
		finish();
	}
	
	private void showMessage(String content) {
		
		String okButton = getString(R.string.ok);
		showMessage(null, content, okButton, false);
	}
	
	
	/**
	 * showProgressBar is passed straight to MyApplication.showMessage, and every caller in this
	 * class passes false.
	 */
	private void showMessage(String title, String content, String okButton, boolean showProgressBar) {
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		MyApplication.showMessage(ft, title, content, okButton, showProgressBar);
	}
	
	private boolean checkPassword(String password, String confirmPassword)
	{
		return password.equals(confirmPassword);
	}
	
	private boolean checkAccountFormat(String account)
	{
		return checkContentFormat(account);
	}
	
	private boolean checkPasswordFormat(String password)
	{
		return checkContentFormat(password);
	}
	
	private boolean checkNicknameFormat(String nickname)
	{
		// Accepts any non-empty nickname without [ ] , or a backslash, with no length or other
		// character limit. For example, "Tom,2" fails on the comma and "小明" passes.
		if(nickname.indexOf("[") == -1 && nickname.indexOf("]") == -1 && nickname.indexOf(",") == -1 && nickname.indexOf("\\") == -1 && !"".equals(nickname))
			return true;
		else
			return false;
	}
	
	private boolean checkContentFormat(String content)
	{
		// matches must cover the whole string, so it allows only 6 to 12 ASCII letters or digits.
		// "abc123" passes, while "abc12" (five characters) and "abc_123" fail.
		return content.matches("^[a-zA-Z0-9]{6,12}$");
	}


	@Override
	public void onBackPressed() {
		// Back behaves exactly like Cancel.
		gotoSigninActivity();
	}
	
	/**
	 * Handling Internet Error Message
	 */
	private void showInternetErrorMessage() {
		String message = getString(R.string.internet_error);
		String okButton = getString(R.string.ok);
		showMessage(null, message, okButton, false);			
	}
	
	@Override
	public void onJsonResult(int returnType, String data) {
		
		// Null or empty data is treated as a network failure, and anything else is parsed as a car
		// list reply.
		if(data != null && !"".equals(data))
		{
			handleCarInfoReslut(data);
		}
		else
			showInternetErrorMessage();
	}

	private void handleCarInfoReslut(String data)
	{
		Gson gson = new Gson();
		CarReceiver carReceiver = gson.fromJson(data, CarReceiver.class);
		String code = carReceiver.getCode();
		
		// A success code means the stored list is current and nothing happens. The mismatch code
		// starts the local rebuild, and any other code is mapped to an error message.
		if(!APIContainer.API_RESULT_SUCCESS.equals(code))
		{
    		if(APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(code))
    		{
    			// The task starts itself in its constructor, so no reference needs to be kept.
    			new UpdateCarInfoAsyncTask(carReceiver);
    		}	
    		else
    		{
    			String message = APIContainer.getErrorMessage(this, code);
    			String okButton = getString(R.string.ok);
    			showMessage(null, message, okButton, false);
    		}
		}	
	}
	/**
	 * 更新車行資料的 AsyncTask
	 * @category Inner Class
	 *
	 */
	private class UpdateCarInfoAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		
		/**
		 * The parsed reply whose list and version are applied. It is set once, in the constructor.
		 */
		private CarReceiver mCarReceiver;
		ProgressDialog mProgressDialog;
		
		/**
		 * Constructor
		 * @category Constructor
		 * 
		 * @param carReceiver : 車行 JSON 資料整理類別	 	
		 */
		public UpdateCarInfoAsyncTask(CarReceiver carReceiver)
		{
			mCarReceiver = carReceiver;
			// execute runs from the constructor, after mCarReceiver is assigned, so onPreExecute
			// can already read the list size.
			execute();
		}
		
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(RegisterOneActivity.this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The bar's maximum is the number of entries to insert.
			mProgressDialog.setMax(mCarReceiver.getCarList().size());
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("車廠資料更新中…");
			mProgressDialog.show();
		}


		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs on a background thread, so deleting and inserting rows stays off the UI thread.
			CarInfoPresenter presenter = new CarInfoPresenter(RegisterOneActivity.this);
			
			// 清除原本的車廠資料
			presenter.deleteAllTableData();
			
			
			List<CarReceiver.CarInfoData> carInfoData = mCarReceiver.getCarList();
			
			int progress = 0;
			for(int i = 0; i < carInfoData.size(); i++) {
				CarReceiver.CarInfoData carInfo = carInfoData.get(i);
				String brand = carInfo.getBrand();
				String carType1 = carInfo.getCarType1();
				String carType2 = carInfo.getCarType2();
				
				presenter.insert(brand, carType1, carType2);
				// progress++ posts the value before incrementing: with 3 entries the bar is set to
				// 0, 1 and 2, and progress ends at 3.
				this.publishProgress(progress++);
			}
			
			if(progress != carInfoData.size()) {
			}
			
			return true;
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog.setProgress(values[0]);
		}


		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread after the loop. The version is saved only here, so if the task
			// stops early the stored version stays old.
			mProgressDialog.dismiss();
			
			String newVersion = mCarReceiver.getVer();
			Log.e("login", "oldVersion => " + newVersion);
			MyApplication.saveCarVersion(newVersion);
			Log.e("login", "newVersion => " + newVersion);
		}
	}
}
