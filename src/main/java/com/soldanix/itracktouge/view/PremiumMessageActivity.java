/*
 * Shows a full-screen dialog with a transparent background that presents a fixed upgrade offer
 * listing premium features, and reports the user's choice to the caller through the activity
 * result. onCreate sets up the window, then runs findViews, setListeners and init in that order,
 * because the last two use the fields findViews fills. A private helper can also ask
 * AdvertisingActivity's per-location counter whether an ad is due, load it through
 * AdvertisingPresenter and open AdvertisingActivity.
 */
package com.soldanix.itracktouge.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.IAdvertisingModel;
import com.soldanix.itracktouge.advertising.IAdvertisingView;
import com.soldanix.itracktouge.view.advertising.AdvertisingActivity;
import com.soldanix.itracktouge_car.R;

public class PremiumMessageActivity extends Activity implements View.OnClickListener {
    private TextView mTitle;
    private TextView mSummary;
    private TextView mCancel;
    private TextView mOk;
    /**
     * Speedway id that an ad's map id must equal for the ad to open, unless the ad's map id is
     * "0".
     */
    private String mSpeedwayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws, so the window
        // setup comes before the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_warning_2);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the screen.
        setFinishOnTouchOutside(false);

        findViews();
        setListeners();
        init();
    }

    private void findViews() {
        mTitle = (TextView) findViewById(R.id.warning_title);
        mSummary = (TextView) findViewById(R.id.warning_summary);
        mCancel = (TextView) findViewById(R.id.warning_cancel);
        mOk = (TextView) findViewById(R.id.warning_ok);
    }

    private void setListeners() {
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        // ScrollingMovementMethod lets the long feature list scroll inside the TextView instead of
        // being cut off.
        mSummary.setMovementMethod(new ScrollingMovementMethod());
    }

    private void init() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Title and body are fixed Chinese text: an upgrade offer followed by a numbered list of
        // seven premium features.
        String title = "升級進階版";
        String summary = "升級進階版並享有永久更新,目前有:\n\n"
                        + "1.新增區間秒差提醒:在有設定區間紀錄點的路段,用戶在更新升級後\n\n"
                        + ",需先行記錄第一次的區間時間,而第二次之後將會額外顯示與用戶\n\n"
                        + "本身最快時間的區間秒差提醒\n\n"
                        + "2.新增車庫:單一帳號至多可綁定五台車輛,並可隨意切換\n\n"
                        + "3.新增車輛改裝資訊:用戶可填寫愛車相關改裝內容,並可於排行榜上觀看其他用戶資訊\n\n"
                        + "4.新增導航功能:可協助導航至路段起點附近\n\n"
                        + "5.新增成就功能:用戶於成功完成計時後,顯使該路段\"已達成\"字樣\n\n"
                        + "6.新增互動式路況回報功能:用戶出發前可知悉路況狀況,或是完成評量後回報路況給其他用戶\n\n"
                        + "7.新增固定式測速提醒功能:於某些特定路段提示測速提醒之功能";

        mTitle.setText(title);
        mSummary.setText(summary);
    }

    @Override
    public void onClick(View v) {
        // Only OK sets RESULT_OK; Cancel falls through to finish() with no result set, so the
        // caller sees the default RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.warning_ok:
                setResult(RESULT_OK);
                break;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // 勿按鍵返回
    }

    /**
     * The gate check may also advance the location's counter. The callback opens
     * AdvertisingActivity with location, pic, url and phone extras only for non-null data whose
     * map id is "0" or equals mSpeedwayId.
     */
    private void showAdvertising(String location) {
        if (AdvertisingActivity.isShowAdvertising(location)) {
            IAdvertisingView viewListener = new IAdvertisingView() {
                @Override
                public void onUpdateAdvertising(IAdvertisingModel.Data data) {
                    if (data != null) {
                        String location = data.getLocation();
                        String pic = data.getPic();
                        String url = data.getUrl();
                        String phone = data.getPhone();
                        String mapId = data.getMapId();

                        if ("0".equals(mapId) || mSpeedwayId.equals(mapId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("location", location);
                            bundle.putString("pic", pic);
                            bundle.putString("url", url);
                            bundle.putString("phone", phone);

                            MyApplication.intentPage(PremiumMessageActivity.this, AdvertisingActivity.class, bundle, false);
                        }
                    }
                }
            };

            AdvertisingPresenter presenter = new AdvertisingPresenter(this, viewListener);
            presenter.load(location);
        }
    }
}
