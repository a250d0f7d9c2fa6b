/*
 * Reacts to the unlock broadcast by sending the running AdService a start intent with type Unlock.
 * If that service is not running, it only logs, so it never starts a stopped service.
 */
package com.main.hotspot;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UserPresentBroadcastReceiver  extends BroadcastReceiver {

	String TAG= "UserPresentBroadcastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.USER_PRESENT")){
			if(isMyServiceRunning(context)) {
				Intent AdIntent = new Intent(context,AdService.class);
				AdIntent.putExtra("type", "Unlock");
				context.startService(AdIntent);
			}
			else{
				Log.e(TAG, "service is not running!! can't launch banner");
			}
		}
		
	}
	/**
	 * Scans every running service, with Integer.MAX_VALUE as the list limit, and matches AdService
	 * by its class name.
	 */
	private boolean isMyServiceRunning(Context ctx) {
	    ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (AdService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
