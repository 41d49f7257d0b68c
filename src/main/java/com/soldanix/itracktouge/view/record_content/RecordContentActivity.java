/*
 * Loads one saved record and shows it lap by lap with section times, and lets the user send its
 * fastest lap to the map's online ranking. Loading is a chain of callbacks: PersonalPresenter
 * gives the account and login time, RecordPresenter the record, RecordForLapsPresenter its laps
 * and SectionReportPresenter those laps' sections, which the adapter combines with the laps.
 * Uploading depends on the premium flag: premium goes straight to the confirmation, and trial
 * first asks the server for the free count. A confirmed upload posts through post, and
 * onJsonResult marks the record uploaded.
 */
package com.soldanix.itracktouge.view.record_content;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.record_for_laps.IRecordForLapsModel;
import com.soldanix.itracktouge.record_for_laps.IRecordForLapsView;
import com.soldanix.itracktouge.record_for_laps.RecordForLapsPresenter;
import com.soldanix.itracktouge.records.IRecordModel;
import com.soldanix.itracktouge.records.IRecordView;
import com.soldanix.itracktouge.records.RecordPresenter;
import com.soldanix.itracktouge.section_report.ISectionReportContentView;
import com.soldanix.itracktouge.section_report.ISectionReportModel;
import com.soldanix.itracktouge.section_report.SectionReportPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.Message3Activity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One record's laps with their sections, and the upload of its fastest lap to the map's ranking.
 * It needs the extras "recordId" (int), "brand", "carType1" and "carType2" (RecordsFragment).
 */
public class RecordContentActivity extends FragmentActivity implements View.OnClickListener, IRecordView,
        IRecordForLapsView, ISectionReportContentView, APIHandler_Post.OnJsonResultListener {

    private static final String TAG = RecordContentActivity.class.getSimpleName();

    /**
     * Request indexes passed back to onJsonResult to select the handler.
     */
    private static final int RETURN_CHECK_UPLOAD = 0;
    private static final int RETURN_UPLOAD = 1;

    /**
     * Request code of Message3Activity, the upload confirmation.
     */
    private static final int REQUEST_UPLOAD = 0;

    private TextView mTitle_txt, mDate_txt, mCar_txt, mUpload_txt;
    private ListView mList;
    /**
     * Created on the first section answer and reused after that; released in onDestroy.
     */
    private RecordContentAdapter mAdapter;

    /**
     * Each presenter is created at its own step of the loading chain, so a field stays null until
     * that step is reached.
     */
    private RecordPresenter mRecordPresenter;
    private RecordForLapsPresenter mRecordForLapsPresenter;
    private SectionReportPresenter mSectionReportPresenter;

    /**
     * From the extras: the local record id, and the car, which is both displayed and sent with an
     * upload.
     */
    private int mRecordId;
    private String mBrand, mCarType1, mCarType2;
    /**
     * Set by the PersonalPresenter callback before loadRecord starts, so every later step and
     * every post can use them.
     */
    private String mAccount, mLoginTime;
    /**
     * Null until onUpdateRecord; the upload branch reads its map id, fastest time and upload
     * flags.
     */
    private IRecordModel.Data mRecord;
    /**
     * Laps kept for the adapter, which pairs them with the section list.
     */
    private ArrayList<IRecordForLapsModel.Data> mLapsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_record_content);

        findViews();
        setListeners();
        init();
    }

    @Override
    protected void onDestroy() {
        // Only the parts the loading chain created are released; a chain that stopped early, for
        // example at a missing record, leaves the later presenters null.
        super.onDestroy();
        if (mRecordPresenter != null) {
            mRecordPresenter.destroy(this);
            mRecordPresenter = null;
        }
        if (mRecordForLapsPresenter != null) {
            mRecordForLapsPresenter.destroy(this);
            mRecordForLapsPresenter = null;
        }
        if (mSectionReportPresenter != null) {
            mSectionReportPresenter.destroy(this);
            mSectionReportPresenter = null;
        }
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
    }

    private void findViews() {
        mTitle_txt = (TextView) findViewById(R.id.record_content_title);
        mDate_txt = (TextView) findViewById(R.id.record_content_date);
        mCar_txt = (TextView) findViewById(R.id.record_content_car);
        mUpload_txt = (TextView) findViewById(R.id.record_content_upload);
        mList = (ListView) findViewById(R.id.record_content_list);
    }

    private void setListeners() {
        findViewById(R.id.back_box).setOnClickListener(this);
        mUpload_txt.setOnClickListener(this);
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 when "recordId" is absent, and the load would then ask for record 0.
        mRecordId = bundle.getInt("recordId");
        mBrand = bundle.getString("brand");
        mCarType1 = bundle.getString("carType1");
        mCarType2 = bundle.getString("carType2");

        String car = mBrand + " " + mCarType1;
        // Example: brand A, type B and an empty second type give "A B"; a second type C gives "A B
        // C".
        if (mCarType2 != null && !"".equals(mCarType2)) car += " " + mCarType2;
        mCar_txt.setText(car);

        //取得自己的帳號與登入時間，區間紀錄與上傳都需要
        new PersonalPresenter(this, new IPersonalView() {
            @Override
            public void onUpdatePersonal(IPersonalModel.Data personal) {
                // loadRecord is called only from here, so nothing loads until the Personal row
                // arrives.
                mAccount = personal.getAccount();
                mLoginTime = personal.getLoginTime();
                loadRecord();
            }
        }).load();
    }

    //紀錄 → 各圈 → 各圈區間，依序讀取
    private void loadRecord() {
        mRecordPresenter = new RecordPresenter(this, this);
        mRecordPresenter.load(mRecordId);
    }

    /**
     * Required by IRecordView; this screen loads a single record and does not use the list
     * callback.
     */
    @Override
    public void onUpdateRecordList(ArrayList<IRecordModel.Data> datas) {

    }

    @Override
    public void onUpdateRecord(IRecordModel.Data data) {
        // Without a record the chain stops here, and no laps, sections or upload state are loaded.
        if (data != null) {
            mRecord = data;
            mTitle_txt.setText(mRecord.getSpeedwayName());
            // The pattern gives the date, an AM/PM marker and a 12-hour time.
            mDate_txt.setText(MyApplication.getFormatTime("yyyy/MM/dd a hh:mm", mRecord.getDateTime()));
            // Runs before the laps load, so the upload button reflects the record as soon as it is
            // known.
            updateUploadView();

            mRecordForLapsPresenter = new RecordForLapsPresenter(this, this);
            mRecordForLapsPresenter.load(mRecordId);
        }
    }

    @Override
    public void onUpdateRecordForLaps(ArrayList<IRecordForLapsModel.Data> list) {
        // Kept for onUpdateSectionReportContentList, which needs both lists together.
        mLapsList = list;

        // loadRecordContent takes a ready-made condition; the ids are the laps' own row ids.
        StringBuilder ids = new StringBuilder();
        // Example: laps with ids 4 and 7 give recordForLapsId IN ('4','7').
        for (int i = 0; i < list.size(); ++i) {
            if (i > 0) ids.append(",");
            ids.append("'").append(list.get(i).getId()).append("'");
        }
        String condition = "recordForLapsId IN (" + ids + ")";

        mSectionReportPresenter = new SectionReportPresenter(this, this);
        // mRecord is set by now, because this callback is reached only through onUpdateRecord's
        // non-null branch; the account and the record's map id go with the condition.
        mSectionReportPresenter.loadRecordContent(condition, mAccount, mRecord.getSpeedwayId());
    }

    @Override
    public void onUpdateSectionReportContentList(List<ISectionReportModel.RecordLpasSectionData> recordDatas) {
        // Reusing the adapter means a repeated answer just swaps the data in the same adapter
        // object.
        if (mAdapter == null) {
            mAdapter = new RecordContentAdapter(this);
        }
        mAdapter.setRecordContentData(mLapsList, recordDatas);
        mList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    //尚未上傳且可上傳的紀錄才顯示上傳
    private void updateUploadView() {
        // Both flags must hold: a record that is already uploaded, or one saved as not uploadable
        // (as TimerActivity does for the custom speedway), hides the button.
        if (!mRecord.isUpload() && mRecord.canUpload()) {
            mUpload_txt.setVisibility(View.VISIBLE);
        } else {
            mUpload_txt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.back_box:
                finish();
                break;
            //上傳排行榜
            case R.id.record_content_upload:
                // 付費版直接確認；試用版先向伺服器確認免費上傳次數
                if (MyApplication.readAppVersion()) {
                    gotoUploadMessage();
                } else {
                    checkFreeUpload();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen; no result is set for the caller.
        finish();
    }

    private void gotoUploadMessage() {
        // The answer comes back to onActivityResult under REQUEST_UPLOAD.
        Intent intent = new Intent(this, Message3Activity.class);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    /**
     * Message3Activity always answers RESULT_OK; only its is_upload extra tells OK from Cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or a false is_upload means the user declined, and nothing is posted.
        if (requestCode == REQUEST_UPLOAD && data != null && data.getBooleanExtra("is_upload", false)) {
            uploadRanking();
        }
    }

    //取得免費上傳次數
    private void checkFreeUpload() {
        // The reply is handled under RETURN_CHECK_UPLOAD, which opens the confirmation only when a
        // free upload remains.
        post(RETURN_CHECK_UPLOAD, APIContainer.API_GET_UPLOAD_RANKING_FREE_COUNT);
    }

    //上傳最快一圈至排行榜
    private void uploadRanking() {
        post(RETURN_UPLOAD, APIContainer.API_UPLOAD_RANKING);
    }

    /**
     * Posts the account and login time (and, for the upload, the record's map, fastest time and
     * car) behind a progress dialog; with no connection it shows check_internet instead.
     */
    private void post(int returnType, String api) {
        //沒有網際網路
        if (!MyApplication.haveInternet()) {
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            try {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("請稍候...");

                // The check sends only loginid and logintime; the upload adds mapid, time (the
                // record's formatted fastest lap), brand, cartype and cartype2.
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("loginid", mAccount);
                jsonObject.accumulate("logintime", mLoginTime);
                if (returnType == RETURN_UPLOAD) {
                    jsonObject.accumulate("mapid", mRecord.getSpeedwayId());
                    jsonObject.accumulate("time", mRecord.getFastestTime());
                    jsonObject.accumulate("brand", mBrand);
                    jsonObject.accumulate("cartype", mCarType1);
                    jsonObject.accumulate("cartype2", mCarType2);
                }
                String postValue = jsonObject.toString();

                // returnType travels with the request and comes back as the index in onJsonResult,
                // where it picks the parser.
                APIHandler_Post apiHander_post = new APIHandler_Post(returnType, progressDialog, postValue);
                apiHander_post.setOnJsonResultListener(this);
                apiHander_post.executeOnExecutor(api);
            } catch (Exception e) {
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
            Gson gson = new Gson();
            switch (index) {
                //免費上傳次數
                case RETURN_CHECK_UPLOAD:
                    // CheckUploadReceiver decides from its own fields whether a free upload
                    // remains; if one does, the normal confirmation follows, so the trial user
                    // still confirms.
                    CheckUploadReceiver checkUploadReceiver = gson.fromJson(result, CheckUploadReceiver.class);
                    if (checkUploadReceiver.canFreeUpload()) {
                        gotoUploadMessage();
                    } else {
                        // A trial user with no free upload left gets only this message, and no
                        // confirmation opens.
                        String summary = getString(R.string.upload_free_count_message);
                        String click = getString(R.string.ok);
                        showMessage(null, summary, click, false);
                    }
                    break;
                //上傳結果
                case RETURN_UPLOAD:
                    UploadReceiver uploadReceiver = gson.fromJson(result, UploadReceiver.class);
                    String code = uploadReceiver.getCode();
                    if (APIContainer.API_RESULT_SUCCESS.equals(code)) {
                        // The flag is saved in storage first and then on the in-memory record, so
                        // updateUploadView hides the button without a reload.
                        mRecordPresenter.updateUploadStatus(mRecordId);
                        mRecord.setUpload(true);
                        updateUploadView();

                        String summary = getString(R.string.upload_ranking_success);
                        String click = getString(R.string.ok);
                        showMessage(null, summary, click, false);
                    } else {
                        // Any other code is turned into text by APIContainer; the record stays not
                        // uploaded and the button stays visible for another try.
                        String summary = APIContainer.getErrorMessage(this, code);
                        String click = getString(R.string.ok);
                        showMessage(null, summary, click, false);
                    }
                    break;
            }
        }
    }

    private void showMessage(String title, String summary, String click, boolean showProgressBar) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyApplication.showMessage(ft, title, summary, click, showProgressBar);
    }
}
