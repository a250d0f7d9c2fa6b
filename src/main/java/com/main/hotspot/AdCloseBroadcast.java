/*
 * Relays a broadcast to AdService, but only while that service is already running. It tags the
 * start intent with the type that AdService.onStartCommand branches on.
 */
package com.main.hotspot;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdCloseBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		 Intent i= new Intent(context, AdService.class);
		 String from =  intent.getStringExtra("from");
		 if(isMyServiceRunning(context)){
			 // A null or unrecognised from value still starts the service with no type extra,
			 // which AdService treats as its do-nothing path.
			 if (from!=null)
			 {
				if(from.equals("AdClose")) {
					i.putExtra("type", "AdClose");
				}else if(from.equals("configChange")) {
					i.putExtra("type", "configChange");
				}
			 }
			
			context.startService(i);
		 }
	}
	   
	private boolean isMyServiceRunning(Context ctx) {
	    ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for the whole running-service list, so a match is found by class
	    // name wherever it sits.
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (AdService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
