/*
 * Shows a dialog-style screen whose title, summary and OK label come from the launching intent's
 * extras "title", "summary" and "ok". OK records a view of the register page with
 * MyApplication.trackerView and opens RegisterOneActivity through MyApplication.intentPage. Cancel
 * just finishes, while outside touches and the Back key leave the screen open.
 */
package com.soldanix.itracktouge.view.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;

public class RegisterStatementActivity extends Activity implements View.OnClickListener{
	
	private TextView mTitle;
	private TextView mSummary;
	private TextView mCancel;
	private TextView mOk;
	      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The transparent window background leaves the previous screen visible around the layout.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		setContentView(R.layout.activity_warning_2);
		// Touches outside the content do not close the screen, so only the two buttons leave it.
		setFinishOnTouchOutside(false); 
		
		findViews();
		setListeners();
		init();
	}
	
	private void findViews()
	{
		mTitle = (TextView) findViewById(R.id.warning_title);
		mSummary = (TextView) findViewById(R.id.warning_summary);
		mCancel = (TextView) findViewById(R.id.warning_cancel);
		mOk = (TextView) findViewById(R.id.warning_ok);
	}
	
	private void setListeners()
	{
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        // ScrollingMovementMethod lets a long summary scroll inside its TextView.
        mSummary.setMovementMethod(new ScrollingMovementMethod());
	}
	
	private void init()
	{
		Intent intent = getIntent();
		// Reads the three strings the launching intent has to supply as extras.
		Bundle bundle = intent.getExtras();
		String title = bundle.getString("title");
		String summary = bundle.getString("summary");
		String okText = bundle.getString("ok");
		
		mTitle.setText(title);
		mSummary.setText(summary);
		mOk.setText(okText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.warning_cancel:
			finish();
			break;
		case R.id.warning_ok:
			MyApplication.trackerView(MyApplication.GA_REGISTER_PAGE);
			MyApplication.intentPage(this, RegisterOneActivity.class, null, true);
			break;	
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key is ignored on this screen
	}
}
