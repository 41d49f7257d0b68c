/*
 * Starts the periodic PollingService on any broadcast it receives, passing 3600 (60 * 60) as the
 * interval with the service's ACTION.
 */
package com.soldanix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PullingAlarmInitReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{				
		// 啟動定時輪詢服務
		PollingUtils.startPollingService(context, 60 * 60, PollingService.class, PollingService.ACTION);
	}
}
