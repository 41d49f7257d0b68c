/*
 * Base activity whose back button needs two presses within two seconds to leave the app. The first
 * press shows a toast and sets mIsExit, and a Timer clears the flag after 2000 ms. A second press
 * while the flag is set finishes the activity and ends the process with System.exit(0).
 */
package com.soldanix.itracktouge.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends FragmentActivity {

    private Boolean mIsExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed(){
        exitBy2Click();
        Log.e("mainActivity", "back");

    }

    /**
     * 雙擊退出
     */
    private void exitBy2Click() {

        if (!mIsExit) {
            mIsExit = true;
            Toast.makeText(this, "再按一次回到桌面", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread. Cancelling afterwards ends that thread,
                    // since the task runs only once.
                    mIsExit = false;
                    tExit.cancel();
                }

            }, 2000);
        }
        else {
            finish();
            System.exit(0);
        }
    }
}
