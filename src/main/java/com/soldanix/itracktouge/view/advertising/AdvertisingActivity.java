/*
 * Displays a full-screen ad image and decides, through static per-location counters, whether an ad
 * should be shown at all. A tap on the image posts the account and location to the advertising
 * upload API, then opens the ad's web page or offers to dial its phone number. Callers pass
 * location, pic, url and phone as intent extras, with "0" in url or phone meaning absent. The
 * latest instance sits in a static field so finishActivity can close it from anywhere, and the
 * account name is stored when the PersonalPresenter callback runs.
 */
package com.soldanix.itracktouge.view.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldanix.itracktouge.advertising.AdvertisingWebActivity;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import org.json.JSONObject;

public class AdvertisingActivity extends Activity implements View.OnClickListener, APIHandler_Post.OnJsonResultListener {
    /**
     * Set in onCreate and cleared by finishActivity; it holds only the latest instance, so a
     * second ad screen replaces the reference to the first.
     */
    public static AdvertisingActivity mInstance = null;
    private TextView mClose;
    private ImageButton mPic;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private String mAccount;

    /**
     * Divisor for the show decision: with 4, every fourth check of a counting location shows an
     * ad.
     */
    public static final int ADVERTISING_SHOW_COTROLER = 4;

    public static final String LOCATION_1 = "1";
    public static final String LOCATION_2 = "2";
    public static final String LOCATION_3 = "3";
    public static final String LOCATION_4 = "4";
    public static final String LOCATION_5 = "5";
    public static final String LOCATION_6 = "6";
    public static final String LOCATION_7 = "7";
    public static final String LOCATION_8 = "8";
    public static final String LOCATION_9 = "9";
    public static final String LOCATION_10 = "10";
    public static final String LOCATION_11 = "11";
    public static final String LOCATION_12 = "12";

    /**
     * Per-location counters, static so they last for the process lifetime and start again at 0
     * after a restart. isShowAdvertising increments only those for locations 2, 4 and 9, so the
     * others stay 0 and always pass the check.
     */
    public static int LOCATION_1_COUNT = 0;
    public static int LOCATION_2_COUNT = 0;
    public static int LOCATION_3_COUNT = 0;
    public static int LOCATION_4_COUNT = 0;
    public static int LOCATION_5_COUNT = 0;
    public static int LOCATION_6_COUNT = 0;
    public static int LOCATION_7_COUNT = 0;
    public static int LOCATION_8_COUNT = 0;
    public static int LOCATION_9_COUNT = 0;
    public static int LOCATION_10_COUNT = 0;
    public static int LOCATION_11_COUNT = 0;
    public static int LOCATION_12_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advertising);

        mInstance = this;

        findViews();
        setListeners();
        init();
    }

    private void findViews() {
        mClose = (TextView) findViewById(R.id.close);
        mPic = (ImageButton) findViewById(R.id.pic);
    }

    private void setListeners() {
        mClose.setOnClickListener(this);
        mPic.setOnClickListener(this);
    }

    private void init() {
        IPersonalView viewListener = new IPersonalView() {
            @Override
            public void onUpdatePersonal(IPersonalModel.Data data) {
                // mAccount stays null until this callback runs, and getSneakyUploadDataPostValue
                // reads whatever it holds when the image is tapped.
                mAccount = data.getAccount();
            }
        };

        PersonalPresenter presenter = new PersonalPresenter(this, viewListener);
        presenter.load();

        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the activity starts without extras, so this screen needs a
        // bundle with a pic name; the image URL is the fixed host, then that name, then .png.
        String pic = bundle.getString("pic");
        mImageLoader.displayImage("http://media-host.example:12002/" + pic + ".png", mPic);
    }

    // The ad is shown only when the location's counter is a multiple of ADVERTISING_SHOW_COTROLER
    public static boolean isShowAdvertising(String location) {
        boolean isShow = true;
        int count = 0;

        // Switching on a String throws NullPointerException for a null location. Count is read
        // before the increment: for location 2, the first call sees 0 and shows, calls two to four
        // see 1 to 3 and are skipped, and the fifth sees 4 and shows again. Unknown locations and
        // LOCATION_12 leave count at 0, so they are always shown.
        switch (location) {
            case LOCATION_1:
                count = LOCATION_1_COUNT;
                break;
            case LOCATION_2:
                count = LOCATION_2_COUNT;
                LOCATION_2_COUNT++;
                break;
            case LOCATION_3:
                count = LOCATION_3_COUNT;
                break;
            case LOCATION_4:
                count = LOCATION_4_COUNT;
                LOCATION_4_COUNT++;
                break;
            case LOCATION_5:
                count = LOCATION_5_COUNT;
                break;
            case LOCATION_6:
                count = LOCATION_6_COUNT;
                break;
            case LOCATION_7:
                count = LOCATION_7_COUNT;
                break;
            case LOCATION_8:
                count = LOCATION_8_COUNT;
                break;
            case LOCATION_9:
                count = LOCATION_9_COUNT;
                LOCATION_9_COUNT++;
                break;
            case LOCATION_10:
                count = LOCATION_10_COUNT;
                break;
            case LOCATION_11:
                count = LOCATION_11_COUNT;
                break;
            case LOCATION_12:

                break;
        }

        if (count % ADVERTISING_SHOW_COTROLER != 0) {
            isShow = false;
        }

        return isShow;
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            finishActivity();
        } else if (v == mPic) {
            handleAdvertisingType();
        }
    }

    private void handleAdvertisingType() {
        // The upload starts first, whichever action follows. A url other than "0" wins and opens
        // AdvertisingWebActivity; a phone other than "0" is used only when url is "0"; when both
        // are "0", the tap triggers just the upload.
        sneakyUploadData();
        String url = getIntent().getExtras().getString("url");
        String phone = getIntent().getExtras().getString("phone");

        if (!"0".equals(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);

            MyApplication.intentPage(this, AdvertisingWebActivity.class, bundle, false);
        } else if (!"0".equals(phone)) {
            showDialog(getString(R.string.advertising_phone_message), getString(R.string.ok), getString(R.string.cancel), phone);
        }
    }

    private void sneakyUploadData() {
        // Nothing is posted without a connection; the response arrives in onJsonResult, which only
        // logs it.
        if (MyApplication.haveInternet()) {
            Log.e("advertising", "====== sneakyUploadData ======");
            String postValue = getSneakyUploadDataPostValue();

            APIHandler_Post apiHandler = new APIHandler_Post(0, postValue);
            apiHandler.setOnJsonResultListener(this);
            apiHandler.executeOnExecutor(APIContainer.API_UPLOAD_ADVERTISING);
        }
    }

    private String getSneakyUploadDataPostValue() {
        // Stays null if building the JSON throws, and is then handed to APIHandler_Post as is.
        String postValue = null;

        try{
            String location = getIntent().getExtras().getString("location");

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("loginid", mAccount);
            jsonObject.accumulate("location", location);

            postValue = jsonObject.toString();
        } catch (Exception e){
            Log.d("InputStream", e.getLocalizedMessage());
        }

        return postValue;
    }

    public void showDialog(String message, String positiveStr, String negativeStr, final String phone){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Non-cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(myIntentDial);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Static so other screens can close the current ad; clearing mInstance makes repeat calls do
     * nothing.
     */
    public static void finishActivity() {
        if (mInstance != null) {
            mInstance.finish();
            mInstance = null;
        }
    }

    @Override
    public void onJsonResult(int returnType, String result) {
        Log.e("advertising", "result => " + result);
    }
}
