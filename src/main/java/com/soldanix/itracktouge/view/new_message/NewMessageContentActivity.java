/*
 * Shows one message's text and optional link, read from the "link" and "content" extras, in a
 * full-screen window with a transparent background. Touches outside the content do not close it;
 * only the close button or back does.
 */
package com.soldanix.itracktouge.view.new_message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

public class NewMessageContentActivity extends Activity implements View.OnClickListener {


    private LinearLayout mLinkContainer;

    private TextView mContent_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the previous screen show around the layout's own
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.activity_new_message_content);
        // Stops the activity from finishing when the user touches outside its window.
        setFinishOnTouchOutside(false);

        findViews();
        setListeners();
        init();
    }

    private void findViews() {
        mLinkContainer = (LinearLayout) findViewById(R.id.link_container);
        mContent_txt = (TextView) findViewById(R.id.content);
    }

    private void setListeners() {
        //關閉
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void init() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String link = bundle.getString("link");
        String content = bundle.getString("content");

        // A null or empty link hides the whole link container with GONE, so it takes no space;
        // otherwise the link text is shown.
        if (link == null || "".equals(link)) {
            mLinkContainer.setVisibility(View.GONE);
        } else {
            mLinkContainer.setVisibility(View.VISIBLE);
            TextView link_txt = (TextView) findViewById(R.id.link);
            link_txt.setText(link);
        }

        //設置內文可以滾動
        mContent_txt.setMovementMethod(ScrollingMovementMethod.getInstance());

        // With the scrolling movement method set above, long content scrolls inside the TextView
        // instead of being cut off.
        mContent_txt.setText(content);
    }

    @Override
    public void onClick(View view) {
        //關閉
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
