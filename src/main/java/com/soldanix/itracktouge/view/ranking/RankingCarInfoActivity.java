/*
 * Fetches one car's setup for a ranking entry and lists it. The identifying values arrive as
 * intent extras. init sets the title and attaches an empty adapter, then getCarInfoData posts the
 * values as JSON through APIHandler_Post, with this activity as the result listener. onJsonResult
 * routes the response by request id to handleRankingCarInfoDataResult, which parses it with Gson
 * and either fills the adapter or shows an error dialog. A missing connection or an empty response
 * also ends in a dialog.
 */
package com.soldanix.itracktouge.view.ranking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import org.json.JSONObject;

public class RankingCarInfoActivity extends FragmentActivity implements View.OnClickListener,APIHandler_Post.OnJsonResultListener {
    private RankingCarInfoAdapter mAdapter ;
    private ListView mList ;
    
    /**
     * Request id handed to APIHandler_Post and matched again in onJsonResult to tell which call a
     * result answers.
     */
    private static final int RETURN_GET_RANKING_CAR_INFO = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set only after the window feature request above, since requesting a feature
        // once content is added throws.
        setContentView(R.layout.activity_ranking_car_info);
        // Views are looked up before listeners and init run, because init uses mList.
        findViews();
        setListeners();
        init();
    }

    private void findViews() {
        mList = (ListView) findViewById(R.id.list);
    }

    private void setListeners() {
        findViewById(R.id.back_box).setOnClickListener(this);
    }

    private void init() {
        // The extras must be present: the name here, and loginId, mapId, brand, carType and
        // carType2 in getCarInfoData.
        String name = getIntent().getExtras().getString("name") ;
        ((TextView)findViewById(R.id.title)).setText(name+" "+getString(R.string.car_info));
        mAdapter = new RankingCarInfoAdapter(this);
        mList.setAdapter(mAdapter);
        // The adapter is attached before the request starts, so the list shows empty until the
        // response arrives.
        getCarInfoData();
    }

    private void getCarInfoData() {
        // Without a connection no request is made; only the check_internet dialog appears.
        if( !MyApplication.haveInternet() ) {
            final String message = getString(R.string.check_internet) ;
            final String okText = getString(R.string.ok) ;
            showMessage(null,message,okText,false) ;

        } else {
            // The dialog is not shown here. It goes to APIHandler_Post along with the request, and
            // the user cannot cancel it.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("請稍候...");
        
            try {
            	JSONObject jsonObject = new JSONObject();
                // Extra keys are camel-case while request keys are lower-case; each value is
                // copied as the raw extra object.
                jsonObject.accumulate("checkloginid",getIntent().getExtras().get("loginId"));
                jsonObject.accumulate("mapid",getIntent().getExtras().get("mapId"));
                jsonObject.accumulate("brand",getIntent().getExtras().get("brand"));
                jsonObject.accumulate("cartype",getIntent().getExtras().get("carType"));
                jsonObject.accumulate("cartype2",getIntent().getExtras().get("carType2"));
                
                APIHandler_Post mApiRankingCarInfo = new APIHandler_Post(
                        RETURN_GET_RANKING_CAR_INFO, progressDialog, jsonObject.toString());
                mApiRankingCarInfo.setOnJsonResultListener(this) ;
                // The result comes back through onJsonResult, through the listener set above.
                mApiRankingCarInfo.executeOnExecutor(APIContainer.API_GET_RANKING_CAR_INFO);
            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_box:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * setCancelable(false) stops back press and outside taps from closing the dialog, and the
     * empty listener means confirming does nothing more here.
     */
    private void showMessage(String title, String message,String okText,boolean showProgressBar) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SingleChooseDialog dialog = SingleChooseDialog.newInstance(title, message,okText,showProgressBar);
        dialog.setCancelable(false);
        dialog.setOnClickSingleChooseListener(new SingleChooseDialog.OnClickSingleChooseListener() {
            @Override
            public void onClick() {
            }
        });
        dialog.show(ft, null);
    }
    
    private void showInternetErrorMessage() {
        final String message = getString(R.string.internet_error) ;
        final String okText = getString(R.string.ok) ;
        showMessage(null,message,okText,false) ;
    }
    
    @Override
    public void onJsonResult(int returnType, String result) {
        // A null or empty body counts as a network failure, whichever request it answers.
        if( result == null || "".equals(result) ) {
            showInternetErrorMessage();
        } else {
            switch (returnType) {
            case RETURN_GET_RANKING_CAR_INFO:
                handleRankingCarInfoDataResult(result) ;
                break;
            default:
                break;
            }
        }    
    }
    
    private void handleRankingCarInfoDataResult(String result) {
        Log.e("RankingCarInfoActivity", "result => " + result);
        Gson  gson = new Gson();
        // APIHandler_Post hands over only JSON object bodies.
        RankingCarDataReceiver carInfoData = gson.fromJson(result,RankingCarDataReceiver.class);
        // getStatus returns the top-level code. On success the flattened car list goes to the
        // adapter; otherwise the code is mapped to a message.
        String status = carInfoData.getStatus();
        if( APIContainer.API_RESULT_SUCCESS.equals(status) ) {
            // getCarInfo builds the 42-row list on this first call.
            mAdapter.setData(carInfoData.getCarDate().getCarInfo());
            
        } else {
            final String message = APIContainer.getErrorMessage(this,status);
            final String okText = getString(R.string.ok) ;
            showMessage(null,message,okText,false) ;
        }
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
        finish();
	}
}
