/*
 * Drives the sign-in screen: the user, or an intent carrying account and password extras, fills
 * two fields, and startLogin checks them, posts them as JSON and gets the reply back in
 * onJsonResult. A success code stores the profile, run map ids and premium and signed-in flags
 * locally, then opens the main page; any other code becomes a message dialog. The forget-password
 * and register links open a mail composer and a terms page, and a logout intent shows an
 * advertisement instead. Back must be pressed twice within two seconds to quit.
 */
package com.soldanix.itracktouge.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.IAdvertisingModel;
import com.soldanix.itracktouge.advertising.IAdvertisingView;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.personal.LoginReceiver;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge.view.register.RegisterStatementActivity;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Listens to its own link and button clicks, and receives the login reply through the post
 * handler's JSON callback.
 */
public class LoginActivity extends FragmentActivity implements
		View.OnClickListener, APIHandler_Post.OnJsonResultListener {
	private TextView mForgetPassword_txt, mRegister_txt;
	private EditText mAccount_edit, mPassword_edit;
	private LinearLayout mOk_layout;
	/**
	 * Request id given to the post handler and handed back to onJsonResult, which routes only this
	 * id to handleLoginResult.
	 */
	private final int RETURN_LOGIN = 0; 
	/**
	 * Two-press exit flag: the first back press sets it, and a timer clears it two seconds later.
	 */
	private Boolean mIsExit = false;  
	/**
	 * True only after autoLogin. It tells gotoMainActivity to forward the incoming "brand" extra.
	 */
	private boolean mIsAutoLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		findViews();
		setListeners();
		// init runs before the logout check; a logout intent attempts no auto-login.
		init();
		
		Bundle bundle = getIntent().getExtras();
		// A logout intent with is_logout true only shows the advertisement for the logout
		// placement.
		if (bundle != null) {
			if (bundle.getBoolean("is_logout")) {
				// ad
	            showAdvertising(AdvertisingActivity.LOCATION_11);
			}
		}
	}
	
	private void findViews() {
		mForgetPassword_txt = (TextView) findViewById(R.id.login_forget_password);
		mAccount_edit = (EditText) findViewById(R.id.login_account);	
		mPassword_edit = (EditText) findViewById(R.id.login_password);
		mRegister_txt = (TextView) findViewById(R.id.login_register);
		mOk_layout = (LinearLayout) findViewById(R.id.login_ok);
	}

	/**
	 * All three clickable views route to onClick, which dispatches on the view id.
	 */
	private void setListeners() {
		mForgetPassword_txt.setOnClickListener(this);
		mRegister_txt.setOnClickListener(this);
		mOk_layout.setOnClickListener(this);
	}
	
	/**
	 * Any non-null extras but a logout's start an automatic login with the "account" and
	 * "password" values. Missing values fall through to startLogin's empty-field check.
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();	
		if (bundle != null && !bundle.getBoolean("is_logout")) {
			String account = bundle.getString("account");
			String password = bundle.getString("password");
			autoLogin(account, password);
		}
	}
	
	/**
	 * Fills the fields before calling startLogin, because startLogin and getLoginPostValue read
	 * the fields, not these arguments; a null value leaves the field empty, so the empty check
	 * fails.
	 */
	private void autoLogin(String account, String password) {
		mIsAutoLogin = true;
		mAccount_edit.setText(account);
		mPassword_edit.setText(password);
		startLogin();
	}

	/**
	 * Ids other than the three wired in setListeners are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_password:
			handleForgetPassword();
			break;
		case R.id.login_register:
			showRegisterStatementActivity();
			break;
		case R.id.login_ok:
			startLogin();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes the title, the document text read through MyApplication and the agree label as extras
	 * to the register statement page.
	 */
	private void showRegisterStatementActivity() {
		String title = getString(R.string.register_document_title);
		String summary = MyApplication.readRegisterDocument();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("ok", getString(R.string.agree));
		
		MyApplication.intentPage(
			LoginActivity.this, RegisterStatementActivity.class, bundle, false);
	}
	
	/**
	 * Called only after a success reply. On the auto-login path the extras are non-null, because
	 * init calls autoLogin only when they are; the brand extra is copied under the key "bundle".
	 */
	private void gotoMainActivity() {
		Bundle bundle = new Bundle();
		if (mIsAutoLogin) {
			bundle.putBoolean("auto_login", true);
			bundle.putString("bundle", 
					getIntent().getExtras().getString("brand"));
		} else {
			bundle.putBoolean("auto_login", false);
		}
		
		MyApplication.intentPage(
				LoginActivity.this, MainActivity.class, bundle, true);
	}
	
	/**
	 * Checks run in order: empty account or password first, then connectivity, and only then is a
	 * request sent. For example, account "abc" with an empty password shows the login message and
	 * makes no network call.
	 */
	private void startLogin() {
		String account = mAccount_edit.getText().toString();
		String password = mPassword_edit.getText().toString();
		
		if ("".equals(account) || "".equals(password)) {
			String summary = getString(R.string.login_message);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		} else if (!MyApplication.haveInternet()) {
			String summary = getString(R.string.check_internet);
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		} else{		
			// start login
			ProgressDialog progressDialog = new ProgressDialog(this);
			// Made non-cancelable before it is handed to the post handler with the request id and
			// body.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("請稍候...");
			String postValue = getLoginPostValue();
			APIHandler_Post apiHandler = 
					new APIHandler_Post(RETURN_LOGIN, progressDialog, postValue);
			apiHandler.setOnJsonResultListener(this);
			apiHandler.executeOnExecutor(APIContainer.API_LOGIN);
		}
	}
	
	/**
	 * Needs a non-empty account, since the mail subject names it; otherwise only a hint dialog
	 * appears.
	 */
	private void handleForgetPassword() {
		String account = mAccount_edit.getText().toString();
		if ("".equals(account)) {
			String summary = getString(R.string.forget_password_message);			
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		} else {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);			
			sendIntent.setType("plain/text");
			sendIntent.setData(Uri.parse("support@mail.example"));
			// The target is set by explicit package and class name, not resolved from the intent's
			// action.
			sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "iTrackTouge 帳號：" + account + " 密碼詢問");
			startActivity(sendIntent);
		}
	}
	
	/**
	 * Gson maps the reply onto LoginReceiver. A success code saves before navigating, so the
	 * stored data and flags are written before the page changes; any other code becomes a message
	 * from APIContainer.getErrorMessage.
	 */
	private void handleLoginResult(String result) {
		Gson gson = new Gson();
		LoginReceiver loginReceiver = gson.fromJson(result, LoginReceiver.class);
		String code = loginReceiver.getCode();
		
		if (APIContainer.API_RESULT_SUCCESS.equals(code)) {
			saveLoginData(loginReceiver);		
			gotoMainActivity();
		} else {
			String summary = APIContainer.getErrorMessage(this, code);					
			String click = getString(R.string.ok);
			showMessage(null, summary, click, false);
		}
	}
	
	private void showMessage(String title, String summary, String click, boolean showProgressBar) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MyApplication.showMessage(ft, title, summary, click, showProgressBar);
	}
	
	/**
	 * Builds the body from the current field text: account "abc" and password "123" give an object
	 * with loginid "abc" and password "123". On a fresh object, accumulate acts like put. Returns
	 * null if building fails.
	 */
	private String getLoginPostValue() {
		String postValue = null;
		
		try {
			String account = mAccount_edit.getText().toString();
			String password = mPassword_edit.getText().toString();			
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("loginid",  account);
			jsonObject.accumulate("password", password);			
			postValue = jsonObject.toString();	    		
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		}
		
		return postValue;
	}
	
	/**
	 * The stored account comes from the field, not the reply; the other profile values come from
	 * the reply.
	 */
	private void saveLoginData(LoginReceiver loginReceiver) {
		// insert login info
		PersonalPresenter presenter = new PersonalPresenter(this);
		String account = mAccount_edit.getText().toString();
		String nickName = loginReceiver.getName();
		String brand = loginReceiver.getBrand();
		String carType1 = loginReceiver.getCarType1();
		String carType2 = loginReceiver.getCarType2();
		String loginTime = loginReceiver.getLoginTime();
		presenter.insert(account, nickName, brand, carType1, carType2, loginTime);
		
		// insert run data
		List<String> run = loginReceiver.getRunList();
		// A null or empty run list skips the inserts; otherwise each map id is inserted one at a
		// time, in list order.
		if (run != null && run.size() != 0) {
			RunPresenter runPresenter = new RunPresenter(this);
			for (int i = 0; i < run.size(); i++) {
				String mapId = run.get(i);
				runPresenter.insert(mapId);
			}
		}
		
		// is premium?
		MyApplication.saveAppVersion(loginReceiver.isPremium());
		// The user is marked signed in only after the profile, runs and premium flag are written.
		MyApplication.saveIsSignin(true);
	}
	
	@Override
    public void onBackPressed() {

       exitBy2Click(); 
    }
     
    /**
     * The first press sets mIsExit and shows a toast, and the timer clears the flag after 2000 ms
     * and cancels itself. A second press before that finishes the activity and ends the process
     * with System.exit(0).
     */
    private void exitBy2Click() {
        if (!mIsExit) {
        	mIsExit = true;
            Toast.makeText(this, "再按一次回到桌面", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                	mIsExit = false; 
                	tExit.cancel();
                }
            }, 2000); // 如果2秒鐘內沒有按下返回鍵，則啟動定時器取消掉剛才執行的任務
        } else {
        	finish();
        	System.exit(0);
        }
    }
    
    private void showInternetErrorMessage() {
		String summary = getString(R.string.internet_error);
		String click = getString(R.string.ok);
		MyApplication.showMessage(
				getSupportFragmentManager().beginTransaction(), 
				null, summary, click, false);
	}

	/**
	 * A null or empty result counts as a network failure for any request id. Non-empty results are
	 * routed by id, and ids other than RETURN_LOGIN are ignored.
	 */
	@Override
	public void onJsonResult(int returnType, String result) {
		if (result == null || "".equals(result)) {
			showInternetErrorMessage();
		} else {
			switch(returnType) {
			case RETURN_LOGIN:
				handleLoginResult(result);
				break;			
			}
		}
	}
	
	/**
	 * Does nothing unless AdvertisingActivity.isShowAdvertising approves the location. Then the
	 * presenter loads it, and the callback opens the ad page with its location, picture, url and
	 * phone; a null result is skipped.
	 */
	private void showAdvertising(String location) {
    	boolean isShow = AdvertisingActivity.isShowAdvertising(location);
    	if (isShow) {
	    	AdvertisingPresenter presenter = 
					new AdvertisingPresenter(this, new IAdvertisingView(){
			@Override
			public void onUpdateAdvertising(IAdvertisingModel.Data advertising) {
				if (advertising != null) {
					String location = advertising.getLocation();
					String pic = advertising.getPic();
					String url = advertising.getUrl();
					String phone = advertising.getPhone();
					Bundle bundle = new Bundle();
					bundle.putString("location", location);
					bundle.putString("pic", pic);
					bundle.putString("url", url);
					bundle.putString("phone", phone);
					MyApplication.intentPage(
							LoginActivity.this, AdvertisingActivity.class, bundle, false);		
				}
			}			
	    	});
	    	presenter.load(location);
    	}
    }
}
