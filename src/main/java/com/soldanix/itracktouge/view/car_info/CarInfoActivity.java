/*
 * Shows one car's detail rows, taken from the "car_info" intent extra, in a list, lets the user
 * edit rows that are not titles, and posts the values back to the server. On creation it asks the
 * server for the choice lists used by list-type rows, and onJsonResult sends each reply to its
 * handler by request code. Tapping a row opens either a list picker fed by those choice lists or a
 * text editor. Both dialog callbacks write into the shared row list at mCurrentPosition, refresh
 * the adapter and set mIsChange. The OK button builds a JSON body from the rows and uploads it,
 * and while mIsChange is set, leaving the screen first asks for confirmation.
 */
package com.soldanix.itracktouge.view.car_info;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.view.personal.MyCarDataReceiver;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.CarInfoEditDialog;
import com.soldanix.itracktouge.widget.CarInfoListDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarInfoActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, APIHandler_Post.OnJsonResultListener {
    /**
     * Request codes given to APIHandler_Post and handed back to onJsonResult, which uses them to
     * tell the two replies apart.
     */
    private final static int RETURN_GET_CAR_INFO_COLUMN_DATA = 0, RETURN_UPLOAD_CAR_INFO = 1;
    private ListView mList;
    private CarInfoAdapter mAdapter;
    /**
     * The car passed in through the intent; its row list is the same object the adapter shows, so
     * edits appear after setData.
     */
    private MyCarDataReceiver.MyCarData mCarInfo;
    /**
     * Reply to the column-data request; it stays null until that reply is parsed, which
     * onItemClick checks before opening a list picker.
     */
    private CarInfoColumnDataReceiver mReceiver;
    /**
     * Row that the open dialog edits; onItemClick sets it before showing the dialog, and the
     * dialog callbacks write into this row.
     */
    private int mCurrentPosition;
    /**
     * Set by every edit and cleared only after a successful upload; decides whether leaving asks
     * for confirmation first.
     */
    private boolean mIsChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_car_info);
        // findViews must run first: setListeners and init both use mList.
        findViews();
        setListeners();
        init();
    }

    private void findViews() {
        mList = (ListView) findViewById(R.id.list);
    }

    private void setListeners() {
        mList.setOnItemClickListener(this);
        findViewById(R.id.back_box).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    private void init() {
        // Needs intent extras holding a Serializable "car_info"; without extras getExtras returns
        // null and this line throws.
        mCarInfo = (MyCarDataReceiver.MyCarData) getIntent().getExtras().getSerializable("car_info");
        // A second type of "0" is shown as blank, e.g. brand "A", type1 "B", type2 "0" gives the
        // title "A B " followed by the label.
        String carType2 = "0".equals(mCarInfo.getCarType2()) ? "" : mCarInfo.getCarType2();
        String carName = mCarInfo.getBrand() + " " + mCarInfo.getCarType1() + " " + carType2;
        ((TextView) findViewById(R.id.title)).setText(carName + " " + getString(R.string.car_info));
        mAdapter = new CarInfoAdapter(this);
        mList.setAdapter(mAdapter);
        mAdapter.setData(mCarInfo.getCarInfo());
        // Choice lists load in the background; list rows can't open until the reply arrives.
        getCarInfoColumnData();
    }

    private void getCarInfoColumnData() {
        // With no connection only a notice is shown, mReceiver stays null, and list rows later
        // report an error.
        if (!MyApplication.haveInternet()) {
            String title = null;
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(title, summary, click, false);
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("請稍候...");
            // The request has an empty post body, and its reply comes back to onJsonResult tagged
            // RETURN_GET_CAR_INFO_COLUMN_DATA.
            APIHandler_Post apiHandler = new APIHandler_Post(RETURN_GET_CAR_INFO_COLUMN_DATA, progressDialog, "");
            apiHandler.setOnJsonResultListener(this);
            apiHandler.executeOnExecutor(APIContainer.API_GET_CAR_INFO_COLUMN_DATA);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_box:
                // Same check as onBackPressed, so the back box and the system back key behave
                // alike.
                if (mIsChange)
                    showBackMessage();
                else
                    finish();
                break;
            case R.id.ok:
                // Uploads on every press, even when no row was edited.
                updateCarInfo();
                break;
        }
    }

    /**
     * One-button notice that can't be dismissed by tapping outside; its button callback is empty,
     * so showing it changes no state.
     */
    private void showMessage(String title, String summary, String click, boolean showProgressBar) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SingleChooseDialog singleChooseDialog = SingleChooseDialog.newInstance(title, summary, click, showProgressBar);
        singleChooseDialog.setCancelable(false);
        singleChooseDialog.setOnClickSingleChooseListener(new SingleChooseDialog.OnClickSingleChooseListener() {
            @Override
            public void onClick() {
                //DO NOTHING
            }
        });
        singleChooseDialog.show(ft, null);
    }

    private void showInternetErrorMessage() {
        String title = null;
        String summary = getString(R.string.internet_error);
        String click = getString(R.string.ok);
        showMessage(title, summary, click, false);
    }

    @Override
    public void onJsonResult(int returnType, String result) {
        // A null or empty reply to either request is reported as a network error, and mReceiver
        // and mIsChange are left as they were.
        if (result != null && !"".equals(result)) {
            switch (returnType) {
                case RETURN_GET_CAR_INFO_COLUMN_DATA:
                    handleCarInfoColumnDataResult(result);
                    break;
                case RETURN_UPLOAD_CAR_INFO:
                    handleUploadCarInfoResult(result);
                    break;
            }
        } else {
            showInternetErrorMessage();
        }
    }

    private void updateCarInfo() {
        if (!MyApplication.haveInternet()) {
            String title = null;
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(title, summary, click, false);
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("請稍候...");
            String postValue = getUploadCarInfoValue();
            APIHandler_Post apiHandler = new APIHandler_Post(RETURN_UPLOAD_CAR_INFO, progressDialog, postValue);
            apiHandler.setOnJsonResultListener(this);
            apiHandler.executeOnExecutor(APIContainer.API_UPLOAD_CAR_INFO);
        }
    }

    /**
     * Builds the upload body from the login id and time in the intent extras, the car code, and
     * one key per editable row, named by its contextE and holding its value. Title rows and rows
     * still marked "nodata" are skipped. For example, rows [title, {ftoe, "1"}, {rtoe, "nodata"}]
     * add only "ftoe":"1". accumulate turns a repeated key into an array. On any exception it logs
     * and returns null, and that null becomes the post value.
     */
    private String getUploadCarInfoValue() {
        String postValue = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("loginid", getIntent().getExtras().get("loginid"));
            jsonObject.accumulate("logintime", getIntent().getExtras().get("logintime"));
            jsonObject.accumulate("code", mCarInfo.getCode());
            for (int i = 0; i < mCarInfo.getCarInfo().size(); i++) {
                if (!mCarInfo.getCarInfo().get(i).isTitle() && !"nodata".equals(mCarInfo.getCarInfo().get(i).getValue())) {
                    jsonObject.accumulate(mCarInfo.getCarInfo().get(i).getContextE(), mCarInfo.getCarInfo().get(i).getValue());
                }
            }
            postValue = jsonObject.toString();
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return postValue;
    }

    private void handleCarInfoColumnDataResult(String result) {
        Gson gson = new Gson();
        // The parsed reply is kept even when the status is not success. onItemClick then checks
        // its nested lists before using them.
        mReceiver = gson.fromJson(result, CarInfoColumnDataReceiver.class);
        String code = mReceiver.getStatus();
        if (!APIContainer.API_RESULT_SUCCESS.equals(code)) {
            String title = null;
            String summary = APIContainer.getErrorMessage(CarInfoActivity.this, code);
            String click = getString(R.string.ok);
            showMessage(title, summary, click, false);
        }
    }

    private void handleUploadCarInfoResult(String result) {
        Gson gson = new Gson();
        UploadCarInfoReceiver receiver = gson.fromJson(result, UploadCarInfoReceiver.class);
        String code = receiver.getStatus();
        // Only success clears mIsChange, so after a failed upload, leaving still asks for
        // confirmation.
        if (APIContainer.API_RESULT_SUCCESS.equals(code)) {
            mIsChange = false;
            String title = null;
            String summary = getString(R.string.upload_car_info_success);
            String click = getString(R.string.ok);
            showMessage(title, summary, click, false);
        } else {
            String title = null;
            String summary = APIContainer.getErrorMessage(CarInfoActivity.this, code);
            String click = getString(R.string.ok);
            showMessage(title, summary, click, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title rows are section headers and ignore taps.
        if (!mCarInfo.getCarInfo().get(position).isTitle()) {
            String title = mCarInfo.getCarInfo().get(position).getContextC();
            boolean isList = mCarInfo.getCarInfo().get(position).isList();
            mCurrentPosition = position;
            if (isList) {
                // The row's contextE selects the choice list. Without the column-data reply (no
                // connection at open, or the request failed) there is no list to choose from.
                if (mReceiver == null || mReceiver.getColumnDate() == null) {
                    showInternetErrorMessage();
                    return;
                }
                // Looks up the choice list by the row's contextE key; a key unknown to
                // getColumnData yields null, which is passed to the dialog as is.
                ArrayList<String> data = mReceiver.getColumnDate().getColumnData(mCarInfo.getCarInfo().get(position).getContextE());
                showListDialog(title, data);
            } else {
                String value = mCarInfo.getCarInfo().get(position).getValue();
                // "nodata" marks an unset value, so the editor opens empty instead of showing the
                // marker.
                if ("nodata".equals(value))
                    value = "";
                showEditDialog(title, value);
            }
        }
    }

    private void showListDialog(String title, ArrayList<String> data) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CarInfoListDialog dialog = CarInfoListDialog.newInstance(title, data);
        dialog.setOnClickItemListener(new CarInfoListDialog.OnClickItemListener() {
            @Override
            public void onClickItem(String value) {
                // Writes into the row saved by onItemClick; setData with the same list re-renders
                // it and keeps the edit in mCarInfo for the upload.
                mCarInfo.getCarInfo().get(mCurrentPosition).setValue(value);
                mAdapter.setData(mCarInfo.getCarInfo());
                mIsChange = true;
            }
        });
        dialog.show(ft, null);
    }

    private void showEditDialog(String title, String value) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CarInfoEditDialog dialog = CarInfoEditDialog.newInstance(title, value);
        dialog.setOnClickOkListener(new CarInfoEditDialog.OnClickOkListener() {
            @Override
            public void onClick(String value) {
                // Same write-back as the list picker, with the typed text as the new value.
                mCarInfo.getCarInfo().get(mCurrentPosition).setValue(value);
                mAdapter.setData(mCarInfo.getCarInfo());
                mIsChange = true;
            }
        });
        dialog.show(ft, null);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, leaving waits for the confirmation dialog; otherwise normal back
        // handling runs.
        if (mIsChange)
            showBackMessage();
        else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Only the OK callback finishes the activity; no cancel listener is set, so cancel leaves the
     * screen and its edits in place.
     */
    private void showBackMessage() {
        String title = null;
        String summary = getString(R.string.back_message);
        String cancel = getString(R.string.cancel);
        String ok = getString(R.string.ok);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CancelOkDialog newFragment = CancelOkDialog.newInstance(title, summary, cancel, ok);
        newFragment.setCancelable(false);
        newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
            @Override
            public void onClickOk() {
                finish();
            }
        });
        newFragment.show(ft, null);
    }
}
