/*
 * Fullscreen splash screen. If the device is online, it posts two requests, one for messages and
 * one for advertising. It also swaps the background after one second and opens MainActivity two
 * seconds after that. Both replies arrive in onJsonResult, tagged by the request type given to
 * APIHandler_Post. Only a reply whose code is API_RESULT_INCONSISTENT_VERSION leads to storage:
 * messages go to MyApplication, and advertising rows go to the database through
 * AdvertisingPresenter.
 */
package com.soldanix.itracktouge.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.advertising.AdvertisingReceiver;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LandingActivity extends Activity implements APIHandler_Post.OnJsonResultListener {
    /**
     * Request type ids handed to APIHandler_Post and passed back as returnType, so onJsonResult
     * can tell the two replies apart.
     */
    private static final int RETURN_MESSAGE = 0;

    private static final int RETRUN_ADVERTISING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so this must stay above the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_landing);
        updateMessage();
        updateAdvertising();
        final RelativeLayout background = (RelativeLayout) findViewById(R.id.background);


        // 建立一個計時器
        Timer timer1 = new Timer();
        // 啟動定時器：一秒後切換背景圖片
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a timer thread, and view changes must be posted to the UI
                // thread.
                LandingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        background.setBackgroundResource(R.drawable.landing_page2);
                    }
                });
                // Cancelling ends the timer thread once its single task has run.
                timer1.cancel();
                // 建立一個計時器
                Timer timer2 = new Timer();
                // 啟動定時器：兩秒後切換至主畫面
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("auto_login",false);
                        // Runs 2000 ms after the background swap, about 3 s after onCreate.
                        // auto_login is passed as false.
                        MyApplication.intentPage(LandingActivity.this,MainActivity.class,bundle,true);
                        timer2.cancel();
                    }
                }, 2000);
            }
        }, 1000);

    }

    /**
     * Left empty so the back button does nothing during the splash.
     */
    @Override
    public void onBackPressed(){

    }

    private void updateMessage(){
        if (MyApplication.haveInternet()) {
            // The message request is posted with an empty body.
            String jsonStr = "";
            APIHandler_Post messageRequest = new APIHandler_Post(RETURN_MESSAGE, jsonStr);
            messageRequest.setOnJsonResultListener(this);
            messageRequest.executeOnExecutor(APIContainer.API_GET_MESSAGE);
        }
    }

    private void updateAdvertising(){
        if (MyApplication.haveInternet()) {
            String jsonStr = "";
            try {
                JSONObject json = new JSONObject();
                json.accumulate("ggver", 0);
                jsonStr = json.toString();
            } catch (Exception e) {
                // If building the JSON fails, jsonStr stays empty and the request is still sent.
                Log.d("InputStream", e.getLocalizedMessage());
            }
            APIHandler_Post advertisingRequest = new APIHandler_Post(RETRUN_ADVERTISING, jsonStr);
            advertisingRequest.setOnJsonResultListener(this);
            advertisingRequest.executeOnExecutor(APIContainer.API_GET_ADVERTISING);
        }
    }

    @Override
    public void onJsonResult(int returnType, String result) {
        // An empty or null reply is ignored, so stored data is left as it was.
        if(result==null || "".equals(result)){
            return;
        }
        if (returnType == RETURN_MESSAGE) {
            Gson gson = new Gson();
            MessageReceiver messageReceiver = gson.fromJson(result, MessageReceiver.class);
            String status = messageReceiver.getCode();
            // Other codes, including API_RESULT_SUCCESS ("00"), leave the saved messages
            // unchanged.
            if(APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(status)) {
                updateMessageData(messageReceiver);
            }
        } else if(returnType == RETRUN_ADVERTISING){
            Gson gson = new Gson();
            AdvertisingReceiver advertisingReceiver = gson.fromJson(result, AdvertisingReceiver.class);
            String status = advertisingReceiver.getCode();
            if(APIContainer.API_RESULT_INCONSISTENT_VERSION.equals(status)) {
                updateAdvertising(advertisingReceiver);
            }
        }
    }

    /**
     * The three reply lists are joined and saved in order, each to its matching saveMessage slot.
     */
    private void updateMessageData(MessageReceiver messageReceiver) {
        String message;
        List<String> messagelist1 = messageReceiver.getMessage1();
        message=messageContent(messagelist1);
        MyApplication.saveMessage1(message);
        List<String> messagelist2 = messageReceiver.getMessage2();
        message=messageContent(messagelist2);
        MyApplication.saveMessage2(message);
        List<String> messagelist3 = messageReceiver.getMessage3();
        message=messageContent(messagelist3);
        MyApplication.saveMessage3(message);
    }

    /**
     * Each entry is followed by two newlines, e.g. ["a","b"] gives "a\n\nb\n\n". An empty list
     * gives "".
     */
    private String messageContent(List<String> messagelist){
        String message = "";
        for(String m : messagelist){
            message+= m +"\n\n";
        }
        return message;
    }

    /**
     * Deletes every row first and then inserts each received entry, so the table ends up holding
     * exactly this reply's rows. The presenter is then destroyed with this activity as its
     * context.
     */
    private void updateAdvertising(AdvertisingReceiver advertisingReceiver){
        AdvertisingPresenter advertisingPresenter = new AdvertisingPresenter(this);
        advertisingPresenter.deleteAllTableData();
        List<AdvertisingReceiver.AdvertisingData> advertisingList = advertisingReceiver.getAdvertisingList();
        for(int i=0;i<advertisingList.size();i++){
            String location = advertisingList.get(i).getLocation();
            String pic = advertisingList.get(i).getAdPic();
            String ver = advertisingList.get(i).getAdVer();
            String url = advertisingList.get(i).getAdUrl();
            String phone = advertisingList.get(i).getAdPhone();
            String mapId = advertisingList.get(i).getMapId();
            String brand = advertisingList.get(i).getBrand();
            advertisingPresenter.insert(location,pic,ver,url,phone,mapId,brand);
        }
        advertisingPresenter.destroy(this);
    }
}
