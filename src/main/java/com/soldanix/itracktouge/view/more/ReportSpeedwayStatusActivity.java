/*
 * A full-screen activity that sends one road-condition report for the map id given in the
 * launching intent's "mapid" extra. In onCreate a PersonalPresenter callback fills the account and
 * login time. Each of the six report buttons then posts those two values, the map id and the
 * button's code through APIHandler_Post. The reply comes back to onJsonResult tagged with the
 * request index. It is parsed by Gson into SpeedwayStatusReceiver, and its status decides whether
 * a success dialog or an error dialog is shown. Without internet only a dialog appears, and cancel
 * closes the screen without sending anything.
 */
package com.soldanix.itracktouge.view.more;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import org.json.JSONObject;

public class ReportSpeedwayStatusActivity extends FragmentActivity implements APIHandler_Post.OnJsonResultListener {
    /**
     * Request index handed to APIHandler_Post and echoed back in onJsonResult, where the switch
     * uses it to route the reply to handleSpeedwayStatusReslut.
     */
    private static final int RETURN_SPEEDWAY_STATUS = 0;

    private static final String TAG = ReportSpeedwayStatusActivity.class.getSimpleName();

    //路況類型
    public static final String REPORT_OK = "0";
    /**
     * Together with REPORT_OK these are the values sent as "reportcode"; each button in onCreate
     * is bound to exactly one of them.
     */
    public static final String REPORT_RAIN = "1";
    public static final String REPORT_CONSTRUCTION = "2";
    public static final String REPORT_ACCIDENT = "3";
    public static final String REPORT_CAMERA = "4";
    public static final String REPORT_ROCKFALL = "5";

    /**
     * Handed to APIHandler_Post with every request so it can show progress while a report is
     * posting.
     */
    private ProgressBar mProgressBar;

    /**
     * Identity of the signed-in user, written by the PersonalPresenter callback and sent with
     * every report; both are null until that callback runs.
     */
    private String mAccount;
    private String mLoginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_report_speedway_status);

        findViewById(R.id.camera).setOnClickListener(clickCamera);
        findViewById(R.id.rain).setOnClickListener(clickRain);
        findViewById(R.id.construction).setOnClickListener(clickConstruction);
        findViewById(R.id.accident).setOnClickListener(clickAccident);
        findViewById(R.id.rockfall).setOnClickListener(clickRockfall);
        findViewById(R.id.ok).setOnClickListener(clickOk);
        findViewById(R.id.cancel).setOnClickListener(clickCancel);

        //取得自己的帳號與登入時間，用來驗證身分
        PersonalPresenter presenter = new PersonalPresenter(this, new IPersonalView() {
            @Override
            public void onUpdatePersonal(final IPersonalModel.Data personal) {
                mAccount = personal.getAccount();
                mLoginTime = personal.getLoginTime();
            }
        });
        // load() delivers the personal data through onUpdatePersonal, which is where mAccount and
        // mLoginTime get their values.
        presenter.load();

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Each listener below maps one button to its report code; only clickCancel leaves without
     * sending.
     */
    private View.OnClickListener clickCamera = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendReportMessage(REPORT_CAMERA);
        }
    };
    private View.OnClickListener clickRain = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendReportMessage(REPORT_RAIN);
        }
    };
    private View.OnClickListener clickConstruction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendReportMessage(REPORT_CONSTRUCTION);
        }
    };
    private View.OnClickListener clickAccident = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendReportMessage(REPORT_ACCIDENT);
        }
    };
    private View.OnClickListener clickRockfall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendReportMessage(REPORT_ROCKFALL);
        }
    };
    private View.OnClickListener clickOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendReportMessage(REPORT_OK);
        }
    };
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Builds and posts one report for the given code. For example, tapping rain on map "A" posts
     * {"loginid":account,"logintime":time,"mapid":"A","reportcode":"1"}.
     */
    private void sendReportMessage(String reportMessage) {
        //沒有網際網路
        if (!MyApplication.haveInternet()) {
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            // getExtras() is dereferenced directly, so the activity must be started with an extras
            // bundle.
            String mapId = getIntent().getExtras().getString("mapid");

            try {
                JSONObject jsonObject = new JSONObject();
                // On a fresh JSONObject each key is new, so accumulate stores the value just as
                // put would.
                jsonObject.accumulate("loginid", mAccount);
                jsonObject.accumulate("logintime", mLoginTime);
                jsonObject.accumulate("mapid", mapId);
                jsonObject.accumulate("reportcode", reportMessage);

                String postValue = jsonObject.toString();
                Log.e(TAG, "loginid => " + mAccount);
                Log.e(TAG, "mapid => " + mapId);
                Log.e(TAG, "reportcode => " + reportMessage);

                // The answer arrives in this activity's onJsonResult, tagged with
                // RETURN_SPEEDWAY_STATUS.
                APIHandler_Post apiHander_post = new APIHandler_Post(RETURN_SPEEDWAY_STATUS, mProgressBar, postValue);
                apiHander_post.setOnJsonResultListener(this);
                apiHander_post.executeOnExecutor(APIContainer.API_REPORT_SPEEDWAY_STATUS);
            } catch (Exception e) {
                // Any exception from building the JSON or starting the request is only logged, and
                // the user sees no dialog.
                Log.d(TAG, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onJsonResult(int index, String result) {
        //result未回傳，表示連線有異常
        if (result == null || "".equals(result)) {
            String summary = getString(R.string.internet_error);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            switch (index) {
                //路況回報結果
                case RETURN_SPEEDWAY_STATUS:
                    handleSpeedwayStatusReslut(result);
                    break;
            }
        }
    }

    //處理投報結果
    private void handleSpeedwayStatusReslut(String result) {
        // The reply's "code" field is compared with APIContainer.API_RESULT_SUCCESS. On a match
        // the success text is shown; otherwise APIContainer.getErrorMessage turns the code into
        // the dialog text.
        Gson gson = new Gson();
        SpeedwayStatusReceiver speedwayStatusReceiver = gson.fromJson(result, SpeedwayStatusReceiver.class);
        String status = speedwayStatusReceiver.getStatus();

        //回報成功
        if (APIContainer.API_RESULT_SUCCESS.equals(status)) {
            String summary = getString(R.string.report_speedway_status_success);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            String summary = APIContainer.getErrorMessage(this, status);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        }
    }


    /**
     * Opens a new fragment transaction on each call and passes it to MyApplication.showMessage;
     * every caller here passes a null title and false for the progress bar.
     */
    private void showMessage(String title, String summary, String click, boolean showProgressBar) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyApplication.showMessage(ft, title, summary, click, showProgressBar);
    }
}
