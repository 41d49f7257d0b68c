/*
 * Runs as a started Service that, on each start, loads the user's personal data through
 * PersonalPresenter, posts the account as loginid to the server-message API and shows any returned
 * push texts as notifications. The chain is asynchronous: getAccount hands mPersonalView to the
 * presenter, its onUpdatePersonal calls getServerMessage, and the APIHandler_Post listener parses
 * the reply with Gson into a PollingReceiver for handleMessage. Each of the seven push fields maps
 * to its own notification ID, and every notification opens MainActivity. Binding is not supported,
 * as onBind returns null.
 */
package com.soldanix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.PersonalPresenter;
import com.soldanix.itracktouge.view.APIContainer;
import com.soldanix.itracktouge.view.MainActivity;
import com.soldanix.itracktouge.view.MyApplication;
import com.soldanix.itracktouge_car.R;

import org.json.JSONObject;

/**
 * <p>Description: 轮询服务</p>
 */
public class PollingService extends Service
{
	/**
	 * Action string passed with the service class to PollingUtils when the polling is scheduled.
	 */
	public static final String ACTION = "com.example.service.PollingService";

	private NotificationManager mNotificationManager;

	private final String TAG = PollingService.class.getSimpleName();

	/**
	 * One ID per push slot: notifying again with the same ID replaces that slot's earlier
	 * notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID_PSUH_1 = 1;	
	private static final int NOTIFICATION_ID_PSUH_2 = 2;
	private static final int NOTIFICATION_ID_PSUH_3 = 3;
	private static final int NOTIFICATION_ID_PSUH_4 = 4;
	private static final int NOTIFICATION_ID_PSUH_5 = 5;
	private static final int NOTIFICATION_ID_PSUH_6 = 6;
	private static final int NOTIFICATION_ID_PSUH_7 = 7;

	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		// onCreate runs before onStart, so the manager exists before any reply reaches
		// showNotification.
		initNotifiManager();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// 从服務器中獲取信息
		getAccount();
		Log.e("PollingService", "==== onStart ====");
	}	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void initNotifiManager()
	{
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private void showNotification(String message, int notificationID)
	{
		// The PendingIntent to launch our activity if the user selects this
        // notification    
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it,
		// instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent,
		// updated each time one is built.
		PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0, 
                intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
				
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		                        .setSmallIcon(R.drawable.notification_icon)
		                        .setContentTitle(getString(R.string.app_name))
		                        .setStyle(new NotificationCompat.BigTextStyle()
		                        .bigText(message))
		                        .setContentText(message)
		                        .setAutoCancel(true);
		// Only the default sound is requested, and setAutoCancel removes the notification once it
		// is tapped.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(notificationID, mBuilder.build());			
	}	
	
	private void getAccount()
	{
		new PersonalPresenter(this, mPersonalView).load();
	}
	
	private IPersonalView mPersonalView = new IPersonalView(){
		@Override
		public void onUpdatePersonal(IPersonalModel.Data personal) {
			Log.e(TAG, "personal => " + personal);
			// With no personal data no request is sent for this start.
			if (personal != null){
				String account = personal.getAccount();
				Log.e(TAG, "account => " + account);
				getServerMessage(account);				
			}
		}		
	};
	
	private void getServerMessage(String account)
	{	
		// Any exception while building or starting the request is caught below and dropped, so
		// this method never throws.
		try
		{
            // Without a connection nothing is sent and the service waits for its next start.
            if (MyApplication.haveInternet())
            {
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.accumulate("loginid", account);
    			
    			String postValue = jsonObject.toString();
    			// Return type 0 is not checked since this listener serves a single request, and no
    			// progress view is shown from a service.
    			APIHandler_Post apiHandler = new APIHandler_Post(0, postValue);
    			apiHandler.setOnJsonResultListener(new APIHandler_Post.OnJsonResultListener() {
    				@Override
    				public void onJsonResult(int returnType, String result) {
    					Log.e(TAG, "result => " + result);
    					// A null result, from a failed or non-JSON response, or an empty one is
    					// skipped; Gson or handling errors are only logged.
    					if (result != null && !"".equals(result)){
    						try{
    							Gson gson = new Gson();
    							PollingReceiver pollingReceiver = gson.fromJson(result, PollingReceiver.class); 
    							handleMessage(pollingReceiver);
        						
    						} catch (Exception e){
    							Log.e(TAG, "error message => " + e.getMessage());    							
    						}		
    					}
    				}
    			});
    			apiHandler.executeOnExecutor(APIContainer.API_GET_SERVER_MESSAGE);
            }
		} catch (Exception e){}
	}

	private void handleMessage(PollingReceiver pollingReceiver)
	{
		String push1 = pollingReceiver.getPush1();		
		Log.i(TAG, "push1 = " + push1);
		// Missing and empty fields are both skipped, so a reply only notifies for slots that carry
		// text.
		if ((push1 != null) && (!"".equals(push1))){
			showNotification(push1, NOTIFICATION_ID_PSUH_1);
		}
		
		String push2 = pollingReceiver.getPush2();		
		Log.i(TAG, "push2 = " + push2);
		if ((push2 != null) && (!"".equals(push2))){
			showNotification(push2, NOTIFICATION_ID_PSUH_2);
		}						

		String push3 = pollingReceiver.getPush3();		
		Log.i(TAG, "push3 = " + push3);
		if ((push3 != null) && (!"".equals(push3))){
			showNotification(push3, NOTIFICATION_ID_PSUH_3);
		}
		
		String push4 = pollingReceiver.getPush4();		
		Log.i(TAG, "push4 = " + push4);
		if ((push4 != null) && (!"".equals(push4))){
			showNotification(push4, NOTIFICATION_ID_PSUH_4);
		}						

		String push5 = pollingReceiver.getPush5();		
		Log.i(TAG, "push5 = " + push5);
		if ((push5 != null) && (!"".equals(push5))){
			showNotification(push5, NOTIFICATION_ID_PSUH_5);
		}

		String push6 = pollingReceiver.getPush6();		
		Log.i(TAG, "push6 = " + push6);
		if ((push6 != null) && (!"".equals(push6))){
			showNotification(push6, NOTIFICATION_ID_PSUH_6);
		}						

		String push7 = pollingReceiver.getPush7();		
		Log.i(TAG, "push7 = " + push7);
		if ((push7 != null) && (!"".equals(push7))){
			showNotification(push7, NOTIFICATION_ID_PSUH_7);
		}
	}

}
