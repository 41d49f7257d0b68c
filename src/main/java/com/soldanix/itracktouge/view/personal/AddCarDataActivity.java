/*
 * Lets the user pick a car brand and up to two model levels from cascading wheel dialogs, then
 * posts the choice to the server. onCreate calls updateCarInfo, which posts the locally saved car
 * version, and onJsonResult routes each reply by its request code. On success a CarInfoPresenter
 * loads brands. On a version mismatch, UpdateCarInfoAsyncTask rewrites the presenter's table from
 * the reply, saves the new version and then loads brands. Each presenter callback shows the first
 * entry of its level and requests the next level, and the OK button confirms before addCarData
 * posts the selection with values from the launching intent.
 */
package com.soldanix.itracktouge.view.personal;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.car_info.CarInfoPresenter;
import com.soldanix.itracktouge.car_info.CarReceiver;
import com.soldanix.itracktouge.car_info.ICarInfoView;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge.widget.CancelOkDialog;
import com.soldanix.itracktouge.widget.SingleChooseDialog;
import com.soldanix.itracktouge.widget.WheelDialog;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.List;

import org.json.JSONObject;

public class AddCarDataActivity extends FragmentActivity implements View.OnClickListener,
        ICarInfoView,
        APIHandler_Post.OnJsonResultListener {
    /**
     * Request codes handed to APIHandler_Post and passed back to onJsonResult to tell which
     * request finished.
     */
    private static final int RETURN_ADD_MY_CAR_DATA = 1;
    private static final int RETURN_GET_BRAND = 0;

    private TextView mBrand_txt;
    private TextView mCarType1_txt;
    private TextView mCarType2_txt;

    private CarInfoPresenter mCarInfoPresenter;

    /**
     * Set by a click listener just before its wheel opens, so handleFilterData knows which field
     * the chosen entry belongs to.
     */
    private ShowType mCurrentType;
    private enum ShowType {
        Brand,
        CarType1,
        CarType2
    };

    /**
     * These stay null until the presenter callbacks fill them; the click listeners ignore taps
     * while a list is null or empty.
     */
    private List<String> mBrandList;
    private List<String> mCarType1List;
    private List<String> mCarType2List;
    /**
     * Shown only while the second model level has entries; onUpdateCarType2List toggles it.
     */
    private LinearLayout mCarType2Box_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why this precedes
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_add_car_data);

        // Views must be found before listeners are attached, and init starts the request whose
        // replies write into these views.
        findViews();
        setListeners();
        init();
    }

    private void findViews() {
        mBrand_txt = (TextView)findViewById(R.id.brand);
        mCarType1_txt = (TextView)findViewById(R.id.cartype_1);
        mCarType2_txt = (TextView)findViewById(R.id.cartype_2);
        mCarType2Box_layout = (LinearLayout)findViewById(R.id.cartype_2_box);
    }

    private void setListeners() {
        mBrand_txt.setOnClickListener(clickBrand);
        mCarType1_txt.setOnClickListener(clickCarType1);
        mCarType2_txt.setOnClickListener(clickCarType2);

        findViewById(R.id.back_box).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        findViewById(R.id.brand_pre).setOnClickListener(clickBrand);
        findViewById(R.id.brand_next).setOnClickListener(clickBrand);
        findViewById(R.id.cartype_pre_1).setOnClickListener(clickCarType1);
        findViewById(R.id.cartype_next_1).setOnClickListener(clickCarType1);
        findViewById(R.id.cartype_pre_2).setOnClickListener(clickCarType2);
        findViewById(R.id.cartype_next_2).setOnClickListener(clickCarType2);
    }

    private void init() {
        updateCarInfo();
    }

    private void updateCarInfo() {
        // Without a connection the message dialog is shown, and its button finishes the activity
        // because showMessage always attaches finish.
        if(!MyApplication.haveInternet()) {
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            try {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("請稍候...");

                JSONObject jsonObject = new JSONObject();
                // The stored version lets the server answer either success or an
                // inconsistent-version code carrying a fresh car list.
                jsonObject.accumulate("carver", MyApplication.readCarVersion());

                APIHandler_Post apiHandler = new APIHandler_Post(RETURN_GET_BRAND, progressDialog, jsonObject.toString());
                apiHandler.setOnJsonResultListener(this);
                apiHandler.executeOnExecutor(APIContainer.API_GET_BRAND);
            } catch (Exception e) {

            }
        }
    }

    //listeners

    private View.OnClickListener clickBrand = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("Register", "mBrandList => "+String.valueOf(mBrandList));
            // Taps before the brand list arrives do nothing.
            if(mBrandList == null || mBrandList.size() == 0) {
                return;
            } else {
                mCurrentType = ShowType.Brand;
                showCarInfoWheel(mBrandList);
            }
        }
    };

    private View.OnClickListener clickCarType1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("Register", "mCarType1List => "+String.valueOf(mCarType1List));
            if(mCarType1List == null || mCarType1List.size() == 0) {
                return;
            } else {
                String brand = mBrand_txt.getText().toString();
                // The first model wheel opens only once a brand is displayed.
                if("".equals(brand))
                    return;
                mCurrentType = ShowType.CarType1;
                showCarInfoWheel(mCarType1List);
            }
        }
    };

    private View.OnClickListener clickCarType2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mCarType2List == null || mCarType2List.size() == 0) {
                return;
            } else {
                String brand = mBrand_txt.getText().toString();
                String carType1 = mCarType1_txt.getText().toString();
                // The second model wheel needs both a brand and a first-level model on screen.
                if("".equals(brand) || "".equals(carType1))
                    return;
                mCurrentType = ShowType.CarType2;
                showCarInfoWheel(mCarType2List);
            }
        }
    };

    /**
     * The chosen entry goes to handleFilterData, which uses mCurrentType to decide which field and
     * which follow-up load apply.
     */
    private void showCarInfoWheel(final List<String> dataList) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        final WheelDialog dialogFragment = WheelDialog.newInstance(dataList);
        dialogFragment.setCancelable(true);
        dialogFragment.setOnClickWheelListener(new WheelDialog.OnClickWheelListener() {
            @Override
            public void onClickWheel(String selectContent) {
                handleFilterData(selectContent);
            }
        });
        dialogFragment.show(ft, null);
    }

    private void handleFilterData(String content) {
        // Picking a brand reloads level one; its callback then selects the first level-one entry
        // and loads level two, so lower levels reset to their first entries. Picking a level-one
        // model reloads only level two.
        switch (mCurrentType) {
            case Brand:
                mBrand_txt.setText(content);
                mCarInfoPresenter.loadCarType1(content);
                break;
            case CarType1:
                // The level-two lookup needs both levels, so the brand is read back from its text
                // view.
                String currentBrand = mBrand_txt.getText().toString();
                mCarType1_txt.setText(content);
                mCarInfoPresenter.loadCarType2(currentBrand, content);
                break;
            case CarType2:
                mCarType2_txt.setText(content);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_box:
                finish();
                break;
            case R.id.ok:
                showAddCarMessage();
                break;
        }
    }

    /**
     * Only the OK listener calls addCarData; nothing is posted unless the user confirms.
     */
    private void showAddCarMessage() {
        String summary = getString(R.string.add_car_data_message);
        String cancel = getString(R.string.cancel);
        String ok = getString(R.string.ok);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final CancelOkDialog newFragment = CancelOkDialog.newInstance(null, summary, cancel, ok);
        newFragment.setCancelable(false);
        newFragment.setOnClickOkListener(new CancelOkDialog.OnClickOkListener() {
            @Override
            public void onClickOk() {
                addCarData();
            }
        });
        newFragment.show(ft, null);
    }

    private void addCarData() {
        if(!MyApplication.haveInternet()) {
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            try {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("請稍候...");

                JSONObject jsonObject = new JSONObject();
                // The login values come from the launching intent's extras; if it has no extras,
                // the exception is caught below and no request is sent.
                jsonObject.accumulate("loginid", getIntent().getExtras().get("account"));
                jsonObject.accumulate("logintime", getIntent().getExtras().get("logintime"));
                jsonObject.accumulate("code", getIntent().getExtras().get("code"));
                jsonObject.accumulate("brand", mBrand_txt.getText().toString());
                jsonObject.accumulate("cartype", mCarType1_txt.getText().toString());
                String carType2 = mCarType2_txt.getText().toString();
                // An empty second model, as left by onUpdateCarType2List when no level-two entries
                // exist, is sent as "0".
                if("".equals(carType2))
                    carType2 = "0";
                jsonObject.accumulate("cartype2", carType2);
                String postValue = jsonObject.toString();

                APIHandler_Post apiHandler = new APIHandler_Post(RETURN_ADD_MY_CAR_DATA, progressDialog, postValue);
                apiHandler.setOnJsonResultListener(this);
                apiHandler.executeOnExecutor(APIContainer.API_ADD_MY_CAR_DATA);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every dialog built here finishes the activity on click, so no-network, error and success
     * messages all close this screen.
     */
    private void showMessage(String title, String summary, String click, boolean showProgressBar) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SingleChooseDialog singleChooseDialog = SingleChooseDialog.newInstance(title, summary, click, showProgressBar);
        singleChooseDialog.setCancelable(false);
        singleChooseDialog.setOnClickSingleChooseListener(new SingleChooseDialog.OnClickSingleChooseListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        singleChooseDialog.show(ft, null);
    }

    private void showInternetErrorMessage() {
        String summary = getString(R.string.internet_error);
        String click = getString(R.string.ok);
        showMessage(null, summary, click, false);
    }

    @Override
    public void onJsonResult(int returnType, String result) {
        // A null or empty reply is treated as a network error for either request.
        if (result != null && !"".equals(result)) {
            switch (returnType) {
                case RETURN_GET_BRAND:
                    handleCarInfoResult(result);
                    break;
                case RETURN_ADD_MY_CAR_DATA:
                    handleAddCarResult(result);
                    break;
            }
        } else {
            showInternetErrorMessage();
        }
    }


    /**
     * The reply code selects one of three paths: load brands from the stored data, rebuild the
     * stored data asynchronously, or show the mapped error message.
     */
    private void handleCarInfoResult(String result) {
        Gson gson = new Gson();
        CarReceiver carReceiver = gson.fromJson(result, CarReceiver.class);
        String code = carReceiver.getCode();
        if(APIContainer.API_RESULT_SUCCESS.equals(code)) {
            // The presenter is created only here or in onPostExecute; handleFilterData and the
            // onUpdate callbacks use it, so they can run only after one of these.
            mCarInfoPresenter = new CarInfoPresenter(this, this);
            mCarInfoPresenter.loadBrand();
        } else if(APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(code)) {
            // The task's constructor calls execute itself, so creating it starts the update.
            new UpdateCarInfoAsyncTask(carReceiver);
        } else {
            String summary = APIContainer.getErrorMessage(this, code);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        }
    }

    /**
     * The server's code field is read through getStatus and compared with the success code.
     */
    private void handleAddCarResult(String result) {
        Gson gson = new Gson();
        AddCarDataReceiver receiver = gson.fromJson(result, AddCarDataReceiver.class);
        String code = receiver.getStatus();
        if(APIContainer.API_RESULT_SUCCESS.equals(code)) {
            String summary = getString(R.string.add_car_success);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            String summary = APIContainer.getErrorMessage(this, code);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        }
    }



    @Override
    public void onUpdateBrandList(final List<String> dataList) {

        // An empty brand list leaves every field blank, so all wheels stay disabled.
        if(dataList == null || dataList.size() == 0){
            return;
        } else {
            mBrandList = dataList;
            String firstBrand = mBrandList.get(0);
            mBrand_txt.setText(firstBrand);
            mCarInfoPresenter.loadCarType1(firstBrand);
        }
    }

    @Override
    public void onUpdateCarType1List(final List<String> dataList) {
        if(dataList == null || dataList.size() == 0) {
            return;
        } else {
            mCarType1List = dataList;
            String brand;
            if("".equals(mBrand_txt.getText())) {
                brand = mBrandList.get(0);
            } else {
                brand = mBrand_txt.getText().toString();
            }

            // The first level-one entry is selected automatically, and its level-two list is
            // requested right away.
            String carType1 = mCarType1List.get(0);
            mCarType1_txt.setText(carType1);
            mCarInfoPresenter.loadCarType2(brand, carType1);
        }
    }

    @Override
    public void onUpdateCarType2List(final List<String> dataList) {
        // With no level-two entries the box is hidden and the text cleared, which makes addCarData
        // send "0".
        if(dataList == null || dataList.size() == 0) {
            mCarType2Box_layout.setVisibility(View.INVISIBLE);
            mCarType2_txt.setText("");
        } else {
            mCarType2Box_layout.setVisibility(View.VISIBLE);
            mCarType2List = dataList;
            String firstCarType2 = mCarType2List.get(0);
            mCarType2_txt.setText(firstCarType2);
        }
    }


    /**
     * Runs the version-mismatch update: onPreExecute shows a horizontal bar sized to the car list,
     * doInBackground clears and refills the table row by row, and onPostExecute saves the new
     * version and reloads brands.
     */
    private class UpdateCarInfoAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private CarReceiver mCarReceiver;
        ProgressDialog mProgressDialog;


        public UpdateCarInfoAsyncTask(CarReceiver carReceiver) {
            mCarReceiver = carReceiver;
            execute();
        }


        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog exists
            // before any progress update arrives.
            mProgressDialog = new ProgressDialog(AddCarDataActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(mCarReceiver.getCarList().size());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("車廠資料更新中…");
            mProgressDialog.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            // This presenter is built without the view, since it only writes data off the UI
            // thread.
            CarInfoPresenter presenter = new CarInfoPresenter(AddCarDataActivity.this);
            presenter.deleteAllTableData();

            int progress = 0;
            List<CarReceiver.CarInfoData> carInfoList = mCarReceiver.getCarList();
            for (int i=0; i<carInfoList.size(); i++) {
                CarReceiver.CarInfoData carInfo = carInfoList.get(i);
                String brand = carInfo.getBrand();
                String carType1 = carInfo.getCarType1();
                String carType2 = carInfo.getCarType2();
                presenter.insert(brand, carType1, carType2);

                // Progress is published before incrementing, so three rows show 0, 1 and 2 against
                // a maximum of 3.
                publishProgress(progress);
                progress ++;
            }

            if (progress != carInfoList.size()) {

            }
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgressDialog.setProgress(progress[0]);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            // The version is saved only after every row is inserted, so the next updateCarInfo
            // sends the version matching the stored data.
            String newVersion = mCarReceiver.getVer();
            MyApplication.saveCarVersion(newVersion);
            mCarInfoPresenter = new CarInfoPresenter(AddCarDataActivity.this, AddCarDataActivity.this);
            mCarInfoPresenter.loadBrand();
        }
    }


}
