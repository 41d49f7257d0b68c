/*
 * A full-screen list of messages. If the intent extras carry a NewMessageReceiver under "new",
 * that data is shown directly. Otherwise the account and login time from PersonalPresenter are
 * posted through APIHandler_Post, and Gson parses the reply into a NewMessageReceiver. Both paths
 * put the message list into mDatas and hand it, with the receiver's new flag, to the adapter.
 * Tapping a row opens NewMessageContentActivity with that row's link and text.
 */
package com.soldanix.itracktouge.view.new_message;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;
import com.soldanix.util.APIHandler_Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewMessageActivity extends FragmentActivity implements View.OnClickListener, APIHandler_Post.OnJsonResultListener, AdapterView.OnItemClickListener {
    /**
     * Request index passed to APIHandler_Post and matched in onJsonResult's switch.
     */
    private static final int RETURN_GET_NEW_MESSAGE = 0;

    private static final String TAG = NewMessageActivity.class.getSimpleName();

    private NewMessageAdapter mAdapter;

    /**
     * After data arrives this is the same list object the adapter holds, so positions in
     * onItemClick match the rows shown.
     */
    private List<NewMessageReceiver.MessageData> mDatas = new ArrayList<>();

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_new_message);

        findViews();
        setListeners();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        mList = (ListView) findViewById(R.id.list);
    }

    private void setListeners() {
        //返回
        findViewById(R.id.back_box).setOnClickListener(this);
        mList.setOnItemClickListener(this);
    }

    private void init() {
        mAdapter = new NewMessageAdapter(this);
        mList.setAdapter(mAdapter);

        //若沒有歷史資料，要從網路下載訊息資料
        NewMessageReceiver receiver = (NewMessageReceiver) getIntent().getExtras().get("new");
        if (receiver == null) {
            downloadNewMessage();
        } else {
            mDatas = receiver.getInfo();
            mAdapter.setData(mDatas, receiver.isNew());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.back_box:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Checks connectivity first, then waits for the personal data before building the request,
     * because the request body needs the account and login time.
     */
    private void downloadNewMessage() {
        //沒有網際網路
        if (!MyApplication.haveInternet()) {
            String summary = getString(R.string.check_internet);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            //取得自己的帳號與登入時間，用來驗證身分
            PersonalPresenter presenter = new PersonalPresenter(this, new IPersonalView() {
                @Override
                public void onUpdatePersonal(final IPersonalModel.Data personal) {
                    // Failures while building or starting the request are caught with no dialog,
                    // so the list then stays as it was.
                    try {
                        // A non-cancelable progress dialog with a wait message is given to
                        // APIHandler_Post in place of a progress bar.
                        ProgressDialog progressDialog = new ProgressDialog(NewMessageActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("請稍候...");

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.accumulate("loginid", personal.getAccount());
                        jsonObject.accumulate("logintime", personal.getLoginTime());
                        String postValue = jsonObject.toString();

                        APIHandler_Post apiHander_post = new APIHandler_Post(RETURN_GET_NEW_MESSAGE, progressDialog, postValue);
                        apiHander_post.setOnJsonResultListener(NewMessageActivity.this);
                        apiHander_post.executeOnExecutor(APIContainer.API_GET_NEW_MESSAGE);
                    } catch (Exception e) {
                    }
                }
            });
            presenter.load();
        }
    }

    /**
     * A null or empty result shows a connection-error dialog. A success code replaces the list and
     * refreshes the adapter, and any other code shows the matching error text from APIContainer.
     */
    @Override
    public void onJsonResult(int index, String result) {
        //result未回傳，表示連線有異常
        if (result == null || "".equals(result)) {
            String summary = getString(R.string.internet_error);
            String click = getString(R.string.ok);
            showMessage(null, summary, click, false);
        } else {
            switch (index) {
                //最新訊息結果
                case RETURN_GET_NEW_MESSAGE:
                    Gson gson = new Gson();
                    NewMessageReceiver receiver = gson.fromJson(result, NewMessageReceiver.class);
                    String status = receiver.getStatus();

                    //取得成功
                    if (APIContainer.API_RESULT_SUCCESS.equals(status)) {
                        // mDatas is reassigned along with setData so onItemClick indexes the same
                        // list the adapter draws.
                        mDatas = receiver.getInfo();
                        mAdapter.setData(mDatas, receiver.isNew());
                    } else {
                        String summary = APIContainer.getErrorMessage(this, status);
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String link = mDatas.get(position).getUrl();
        String content = mDatas.get(position).getInfo();

        showMessageContent(link, content);
    }

    /**
     * The link may be null or empty; the content screen hides its link row in that case.
     */
    private void showMessageContent(String link, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        bundle.putString("content", content);
        MyApplication.intentPage(this, NewMessageContentActivity.class, bundle, false);
    }
}
